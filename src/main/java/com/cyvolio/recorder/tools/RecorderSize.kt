package com.cyvolio.recorder.tools

/**
 * 宽高尺寸
 */
data class RecorderSize(var height: Int, var width: Int)
