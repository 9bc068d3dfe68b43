package com.cyvolio.recorder

/**
 * Recording length limits in whole seconds; the recorder activity takes them from its ConfigBean.
 */
object Recorder {
    const val DEFAULT_MAX_LIMIT = 15
    const val DEFAULT_MIN_LIMIT = 3

    @JvmField
    var DURATION_MAX_LIMIT = DEFAULT_MAX_LIMIT

    @JvmField
    var DURATION_MIN_LIMIT = DEFAULT_MIN_LIMIT
}
