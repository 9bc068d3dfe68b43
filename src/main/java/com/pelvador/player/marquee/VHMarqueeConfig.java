package com.pelvador.player.marquee;

import android.graphics.Color;

/**
 * What a marquee shows and how: its text, colour and size, where it runs (position 1 random
 * height, 2 top, 3 middle, 4 bottom), whether each message gets its own view or one view is reused
 * (display type 2), and the seconds between messages.
 */
public class VHMarqueeConfig {

    /** Seconds between two messages */
    public int interval = 20;

    private final String text;
    private final int color;
    private final int size;
    private final int position;
    private final int displayType;

    public VHMarqueeConfig(String text, int color, int size, int position, int displayType) {
        this.text = text;
        this.color = color;
        this.size = size;
        this.position = position;
        this.displayType = displayType;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color == 0 ? Color.WHITE : color;
    }

    /** Text size in pixels */
    public int getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public int getDisplayType() {
        return displayType;
    }
}
