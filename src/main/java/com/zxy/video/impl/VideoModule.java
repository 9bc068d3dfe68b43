package com.zxy.video.impl;

/**
 * What a subtitle engine reads from the player.
 */
public interface VideoModule {

    /** The playback position in milliseconds. */
    long getCurrentPosition();
}
