/*
 * Bundles recorder settings (camera choice, flip, time limits, abort flag, message) into one
 * immutable value that can be serialized as a whole.
 */
package com.cyvolio.recorder.bean

import java.io.Serializable

/**
 * Being a data class gives value equality and copy() for changing single settings.
 */
data class ConfigBean(
    /**
     * if use face front camera
     */
    val isFrontCamera: Boolean,
    /**
     * if front camera should be horizontally flipped
     */
    val flipCamera: Boolean,
    /**
     * the lower record time limit
     */
    val lowerRecordTimeLimit: Int,

    /**
     * the upper record time limit
     */
    val upperRecordTimeLimit: Int,

    /**
     * if abort record
     */
    val abortRecord: Boolean,
    /**
     * config info
     */
    val message: String
): Serializable
