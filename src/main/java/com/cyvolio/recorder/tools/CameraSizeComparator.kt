/*
 * Orders RecorderSize values by width alone, ascending, so sizes with equal widths compare as
 * equal whatever their heights.
 */
package com.cyvolio.recorder.tools

/**
 * 比较器
 */
internal class CameraSizeComparator : Comparator<RecorderSize> {
    override fun compare(lhs: RecorderSize, rhs: RecorderSize): Int {
        // 按照宽度比较
        return if (lhs.width == rhs.width) {
            0
        } else if (lhs.width > rhs.width) {
            1
        } else {
            -1
        }
    }
}
