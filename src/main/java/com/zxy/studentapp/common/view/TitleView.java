/*
 * A compound title bar that inflates view_title into itself when constructed. Its back, title and
 * more children are looked up by id on each getter call, so the getters return null if the layout
 * lacks those ids.
 */
package com.zxy.studentapp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zxy.studentapp.R;

/**
 * The app's title bar: a back button, the title and a more button.
 */
public class TitleView extends RelativeLayout {

    /**
     * This is the constructor that XML inflation uses, so the bar can be declared in layouts.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
    }

    public View getBackView() {
        return findViewById(R.id.title_back);
    }

    public View getMoreView() {
        return findViewById(R.id.title_more);
    }

    public TextView getTitleTv() {
        return findViewById(R.id.title_text);
    }
}
