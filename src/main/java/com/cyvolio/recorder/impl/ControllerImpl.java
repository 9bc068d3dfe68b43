package com.cyvolio.recorder.impl;

import android.util.DisplayMetrics;

import kotlin.Pair;

/**
 * What the recording screen asks of its host fragment.
 */
public interface ControllerImpl {

    void back();

    DisplayMetrics getDisplayMetrix();

    /**
     * @param duration the recorded length in 100 ms ticks
     * @param size     the video's width and height
     */
    void previewVideo(int duration, Pair<Integer, Integer> size);
}
