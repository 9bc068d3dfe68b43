/*
 * Shows the PDF named by the intent's "path" extra inside a PDFViewPager, with the "title" extra
 * in the title bar and a page counter below. Before the pager is built, Util.checkoutFileWriteOn
 * sorts the file into one of three cases: still being written, normal, or missing. The first and
 * last cases show a toast and close the activity. Tapping the pager hides or shows the counter and
 * title together. The back key and the title's back button both pass through backBusiness, which
 * calls the static pdfImpl hook before finishing. On destroy the same path is handed back to
 * FileEncryptUtils.
 */
package com.zxy.studentapp.business.pdf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cordova.utils.AndUtilPlugin;
import com.zhixueyun.commonlib.utils.FileEncryptUtils;
import com.zhixueyun.commonlib.utils.LightCache;
import com.zhixueyun.commonlib.utils.ToastUtils;
import com.zhixueyun.commonlib.utils.Util;
import com.zhixueyun.commonlib.utils.WindowManagerUtils;
import com.zhixueyun.commonlib.view.share.Constants;
import com.zxy.studentapp.R;
import com.zxy.studentapp.business.BaseActivity;
import com.zxy.studentapp.business.share.SharePopupWindow;
import com.zxy.studentapp.common.view.TitleView;

import es.voghdev.pdfviewpager.library.PDFViewPager;

/**
 * 用来显示PDF文件的activity
 */
public class SimplePDFActivity extends BaseActivity {
    /**
     * Container that receives the pager view once the file check reports a normal file.
     */
    @BindView(R.id.pdf_content)
    LinearLayout mPdfContent;
    @BindView(R.id.title_view)
    TitleView mTitleView;
    /**
     * Holds the "path" extra after it passes through FileEncryptUtils.handlerUrl. The same value
     * is given to encryptOption in onDestroy, so it must stay unchanged after initContent.
     */
    private String path;
    /**
     * Created only in the normalFilr callback, so it stays null when the file is missing or still
     * being written.
     */
    private PDFViewPager pdfViewPager;
    /**
     * True while the page counter and title view are hidden; only mOnClickListener flips it.
     */
    private boolean isHide;
    @BindView(R.id.page_tv)
    TextView pageTv;
    /**
     * Null until the title's more button is tapped, and replaced by a new window on every tap; the
     * forwarding methods below skip it while it is null.
     */
    private SharePopupWindow popwindow;

    @Override
    protected int getLayout() {
        return R.layout.activity_simple_pdf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 切换横竖屏时
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape goes full screen; every other orientation value, including undefined, takes
        // the small-screen branch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManagerUtils.fullScreen(this);
        } else {
            WindowManagerUtils.smallScreen(this);
        }
    }

    @Override
    protected void initContent() {
        // Each click builds a fresh SharePopupWindow and keeps only the latest one for result and
        // intent forwarding.
        titleView.getMoreView().setOnClickListener(view -> popwindow = new SharePopupWindow(this, getWindow().getDecorView(),false));
        // INVISIBLE rather than GONE keeps the button's space in the title layout when sharing is
        // off.
        titleView.getMoreView().setVisibility(Constants.needShare ? View.VISIBLE : View.INVISIBLE);
        titleView.getBackView().setOnClickListener(view -> backBusiness());
        // Placeholder until the pager's page callback reports the real position and count.
        pageTv.setText("1" + "/" + "1");
        Intent intent = getIntent();
        if (intent != null) {
            path = FileEncryptUtils.handlerUrl(this, intent.getStringExtra("path"));
            String title = intent.getStringExtra("title");
            titleView.getTitleTv().setText(title);
            // With an empty or null resolved path nothing is checked or loaded, and the activity
            // stays open with an empty container.
            if (!TextUtils.isEmpty(path)) {
                Util.checkoutFileWriteOn(path, new Util.CheckFileCallBack() {
                    @Override
                    public void onWrite() {
                        // Prefers a text cached under this key and falls back to the file_writing
                        // resource when that text is empty, then closes the activity.
                        String text = LightCache.getInstance(getApplicationContext()).get("zxy.202756");
                        ToastUtils.showInMainThread(TextUtils.isEmpty(text) ? getResources().getString(R.string.file_writing) : text, SimplePDFActivity.this);
                        finish();
                    }

                    @Override
                    public void normalFilr() {
                        // The page callback's position is zero-based, so position 2 of 5 pages
                        // shows "3/5". The int addition runs before the string concatenation.
                        pdfViewPager = new PDFViewPager(SimplePDFActivity.this, path, mOnClickListener,(position,pageCount) -> pageTv.setText(position + 1 + "/" + pageCount));
                        mPdfContent.addView(pdfViewPager);
                    }

                    @Override
                    public void noFile() {
                        // Same fallback pattern as onWrite, using the no_file resource.
                        String text = LightCache.getInstance(getApplicationContext()).get("zxy.1067738");
                        ToastUtils.showInMainThread(TextUtils.isEmpty(text) ? getResources().getString(R.string.no_file) : text, SimplePDFActivity.this);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause through AndUtilPlugin; onResume sends the matching resumeToJs.
        AndUtilPlugin.pauseToJs("");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndUtilPlugin.resumeToJs("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is routed through backBusiness, so the pdfImpl hook runs before the
        // activity finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            backBusiness();
        }
        return false;
    }

    /**
     * Shared by the back key and the title back button. It calls pdfImpl.playBack when a hook is
     * set, then always finishes.
     */
    private void backBusiness() {
        if(pdfImpl != null) {
            pdfImpl.playBack(this);
        }
        finish();
    }

    /**
     * Static, so one hook is shared by every instance of this activity and outlives any single
     * one. It is assigned outside this class.
     */
    public static PDFImpl pdfImpl;

    /**
     * Passed to the pager as its click listener. Each tap toggles the counter and the title view
     * together, keeping them in step with isHide.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isHide) {
                isHide = true;
                pageTv.setVisibility(View.GONE);
                mTitleView.setVisibility(View.GONE);
            } else {
                isHide = false;
                pageTv.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a share window has been opened, since the window may
        // have started the request.
        if (popwindow != null){
            popwindow.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (popwindow != null) {
            popwindow.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Path is still null here if initContent found no intent.
        FileEncryptUtils.encryptOption(this,path);
    }
}
