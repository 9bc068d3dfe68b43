/*
 * Shows a white label on a translucent black background; its text is read from LightCache under
 * "zxy.quick_note", with the quick_note_notice string passed as the default.
 */
package com.zxy.video.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.zhixueyun.commonlib.utils.LightCache;
import com.zxy.videolib.R;

/**
 * The notice by the title bar's note button.
 */
public class QuickNoteNoticeView extends TextView {

    public QuickNoteNoticeView(Context context) {
        super(context);
        setText(LightCache.getInstance(context).get("zxy.quick_note", context.getString(R.string.quick_note_notice)));
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#CC000000"));
        setPadding(16, 8, 16, 8);
    }
}
