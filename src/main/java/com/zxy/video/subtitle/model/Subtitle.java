package com.zxy.video.subtitle.model;

/**
 * One subtitle cue: shown from start to end (ms); content keeps the cue's lines joined by "<br>".
 */
public class Subtitle {
    public long start;
    public long end;
    public String content;

    @Override
    public String toString() {
        return start + "-" + end + " " + content;
    }
}
