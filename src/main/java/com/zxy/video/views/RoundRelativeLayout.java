/*
 * Clips drawing, including children and background, to a rounded rectangle whose corners are set
 * by setRadius; the radii start at zero, so corners stay square until then.
 */
package com.zxy.video.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with rounded corners.
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final float[] radii = new float[8];
    private final Path path = new Path();

    public RoundRelativeLayout(Context context) {
        super(context);
    }

    /** Corner radii in px: top left, top right, bottom right, bottom left. */
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // Path.addRoundRect takes an x and a y radius per corner, so each corner value fills
            // two slots, e.g. topLeft goes to indices 0 and 1.
            radii[2 * i] = radii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        // Saving and restoring to the saved count ensures the clip only affects this view's own
        // drawing.
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
