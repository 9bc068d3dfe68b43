package com.zxy.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of the parts of the course already watched: parseData takes them as "start-end" pairs
 * separated by commas, in the unit of setTotalLength; malformed pairs are skipped.
 */
public class CourseCompleteProgressView extends View {

    private final Paint paint = new Paint();
    private long totalLength;
    /** start and end of each finished part */
    final List<long[]> segments = new ArrayList<>();

    public CourseCompleteProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#42D2AD"));
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
        invalidate();
    }

    public void parseData(String data) {
        segments.clear();
        if (data != null) {
            for (String part : data.split(",")) {
                String[] ends = part.trim().split("-");
                try {
                    long start = Long.parseLong(ends[0].trim());
                    long end = Long.parseLong(ends[1].trim());
                    if (ends.length == 2 && 0 <= start && start < end) {
                        segments.add(new long[]{start, end});
                    }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    // not a pair of numbers
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalLength <= 0) return;
        for (long[] s : segments) {
            canvas.drawRect(getWidth() * Math.min(s[0], totalLength) / (float) totalLength, 0,
                    getWidth() * Math.min(s[1], totalLength) / (float) totalLength, getHeight(), paint);
        }
    }
}
