/*
 * Draws the text twice per frame to give it an outline: first as a stroke in strokeColor, then
 * filled in the normal text colors on top.
 */
package com.zxy.video.subtitle.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * <p/> 自定义文字描边效果控件
 */
public class StrokeTextView extends AppCompatTextView {
    /**
     * Outline color, black by default from setup; a change takes effect at the next draw, because
     * the setter does not invalidate the view.
     */
    private int strokeColor;
    /**
     * Outline width in pixels, 3 by default.
     */
    private float strokeWidth;
    TextPaint paint = new TextPaint();


    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    StrokeTextView(Context context) {
        super(context);
        setup();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        //描边宽度
        strokeWidth = 3;
        strokeColor = Color.BLACK;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The normal colors are saved here because setTextColor replaces them for the outline
        // pass, and they are restored before the fill pass.
        ColorStateList mColorStateList = getTextColors();
        // getPaint returns the paint that super.onDraw uses, so the style and width set here
        // affect both passes.
        paint = getPaint();
        //设置画笔样式为描边
        paint.setStyle(Paint.Style.STROKE);
        //设置拐角
        paint.setStrokeJoin(Paint.Join.ROUND);
        //设置斜接限制
        paint.setStrokeMiter(10);
        setTextColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        super.onDraw(canvas);
        // Switching back to FILL draws the normal glyphs over the outline, so only the part of the
        // stroke outside the glyphs stays visible.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(mColorStateList);
        super.onDraw(canvas);
    }
}
