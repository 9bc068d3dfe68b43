package com.zxy.video.danmuku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer the player's AI danmu is drawn on; the danmu switch shows or hides it.
 */
public class DanmakuView extends View {

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
