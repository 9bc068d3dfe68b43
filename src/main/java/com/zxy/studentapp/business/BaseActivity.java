package com.zxy.studentapp.business;

import android.app.Activity;
import android.os.Bundle;

import com.zxy.studentapp.R;
import com.zxy.studentapp.common.view.TitleView;

import butterknife.ButterKnife;

/**
 * A screen with the app's title bar: shows getLayout(), binds its views, then initContent().
 */
public abstract class BaseActivity extends Activity {

    protected TitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        titleView = findViewById(R.id.title_view);
        ButterKnife.bind(this);
        initContent();
    }

    protected abstract int getLayout();

    protected abstract void initContent();
}
