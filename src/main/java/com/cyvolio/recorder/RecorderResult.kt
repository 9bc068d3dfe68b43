package com.cyvolio.recorder

import java.io.Serializable

/**
 * A finished recording: its file, length in seconds and video size.
 */
data class RecorderResult(
    val filepath: String,
    val duration: Int,
    val width: Int,
    val height: Int
) : Serializable
