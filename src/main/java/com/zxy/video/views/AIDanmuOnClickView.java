package com.zxy.video.views;

import android.content.Context;
import android.view.View;

/**
 * The touch area over the AI danmu layer.
 */
public class AIDanmuOnClickView extends View {

    public AIDanmuOnClickView(Context context) {
        super(context);
    }
}
