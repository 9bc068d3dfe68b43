package com.zxy.video.impl;

/**
 * What a drag across the player means.
 */
public interface TouchListenerImpl {

    /** A horizontal drag by this share of the player's width (negative: backwards). */
    void onTouchSeek(float fraction);
}
