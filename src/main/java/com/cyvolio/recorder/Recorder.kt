package com.cyvolio.recorder

/**
 * Recording length limits in whole seconds; the recorder activity takes them from its ConfigBean.
 */
object Recorder {
    @JvmField
    var DURATION_MAX_LIMIT = 15

    @JvmField
    var DURATION_MIN_LIMIT = 3
}
