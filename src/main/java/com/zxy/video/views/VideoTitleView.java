/*
 * Builds the player's title bar overlay: it inflates a layout, wires the back, audio-switch,
 * completion, note and share controls to callbacks on the owning VideoView, and adds the result to
 * that view. After init(), the other methods switch control visibility based on the VideoInitBean
 * that VideoView returns, a full-screen flag, or the options inside that bean. A
 * QuickNoteNoticeView is created inside the title container and is repositioned by setOrientation
 * before showQuickNoticeView reveals it. Every method except the constructor uses views found in
 * init(), so init() must run first.
 */
package com.zxy.video.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhixueyun.commonlib.view.CustomClickListener;
import com.zxy.video.bean.VideoInitBean;
import com.zxy.videolib.R;

public class VideoTitleView {
    private ImageView videochangeaudio;
    private TextView videoCompleteView;
    private TextView note_btn;
    private ImageView share_btn;

    private ImageView videoback;
    private QuickNoteNoticeView mQuickNoteNoticeView;
    private String mNotice;
    private TextView mNoticeText;
    private View mInflate;
    private VideoView root;
    private Context mContext;
    private float scale;
    private ImageView mCloseBtn;

    private RelativeLayout mVideo_title;

    private RelativeLayout mVideo_title_container;

    /***
     * 视频播放器标题、titlebar视图
     ***/
    public VideoTitleView(VideoView videoView, Context context) {
        this.root = videoView;
        this.mContext = context;
        scale = context.getResources().getDisplayMetrics().density;
    }

    public void init() {

        // container
        mInflate = LayoutInflater.from(mContext).inflate(R.layout.video_title_layout, null);

        // btn
        videochangeaudio = mInflate.findViewById(R.id.video_change_audio);
        note_btn = mInflate.findViewById(R.id.note_btn);
        share_btn = mInflate.findViewById(R.id.share_btn);
        videoCompleteView = mInflate.findViewById(R.id.video_complete_view);
        videoback = mInflate.findViewById(R.id.video_back);
        mVideo_title_container = mInflate.findViewById(R.id.video_title_container);

        // Note and share forward every tap at once, while the controls below use
        // CustomClickListener, whose onFastClick is empty here, so only taps it reports through
        // onSingleClick reach the VideoView.
        note_btn.setOnClickListener(view -> root.onQuickNote());
        share_btn.setOnClickListener(view -> root.onShare());

        mVideo_title = mInflate.findViewById(R.id.video_title);
        videoback.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick(View v) {

            }

            @Override
            public void onSingleClick(View v) {
                root.onTitleBack();
            }

        });

        videochangeaudio.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick(View v) {

            }

            @Override
            public void onSingleClick(View v) {
                root.onTitleAudioChange();
            }
        });
        videoCompleteView.setOnClickListener(new CustomClickListener() {
            @Override
            public void onFastClick(View v) {

            }

            @Override
            public void onSingleClick(View v) {
                root.onCompleteViewDisplay();
            }
        });
        // The notice view is only created on the first init(); later calls keep the existing
        // instance rather than adding another one.
        if (mQuickNoteNoticeView == null) {
            mQuickNoteNoticeView = new QuickNoteNoticeView(mContext);
            RelativeLayout title_container = mInflate.findViewById(R.id.video_title_container);
            title_container.addView(mQuickNoteNoticeView);
            // It starts hidden; showQuickNoticeView positions it and makes it visible.
            mQuickNoteNoticeView.setVisibility(View.GONE);
        }

        root.addView(mInflate);
    }

    public QuickNoteNoticeView getQuickNoteNoticeView() {
      return mQuickNoteNoticeView;
    }
    /**
     * 显示或隐藏播放器titlebar
     *
     * @param show
     */
    public void showOrHide(boolean show, int isFullScreen) {
        // Unlike videoTitleViewChange, there is no null check, so getVideoInitBean() must return a
        // bean when this is called.
        VideoInitBean bean = root.getVideoInitBean();
        boolean flag = bean.isCourseRouteFlag();

        if (mVideo_title_container != null) {
            // The container shows only when both show and the course-route flag are true; for
            // example show=true with flag=false gives GONE.
            mVideo_title_container.setVisibility(flag && show ? View.VISIBLE : View.GONE);
        }

        // This early return sets VISIBLE, the same value the assignment below would give, so the
        // back button depends only on show and the route flag, whatever isFullScreen is.
        if (isFullScreen == 1 && flag && show) {
            videoback.setVisibility(View.VISIBLE);
            return;
        }
        videoback.setVisibility(show && flag ? View.VISIBLE : View.GONE);
    }

    /***
     * 横竖屏切换title带文字
     */
    public void videoTitleViewChange(boolean isFullVideo) {
        VideoInitBean videoInitBean = root.getVideoInitBean();
        // With no bean, no view is touched and the current visibilities stay.
        if (videoInitBean == null) return;

        // Both views are reset to INVISIBLE first, so the route-flag block only has to turn things
        // on.
        if (videoback != null)
            videoback.setVisibility(View.INVISIBLE);
        videochangeaudio.setVisibility(View.INVISIBLE);

        if (videoInitBean.isCourseRouteFlag()) {

            if (videoback != null)
                videoback.setVisibility(View.VISIBLE);
            videochangeaudio.setVisibility(View.INVISIBLE);

            if (videoInitBean.isContainAudio() && isFullVideo) {
                videochangeaudio.setVisibility(View.VISIBLE);
            }
            if (videoInitBean.getOptions() != null && videoInitBean.getOptions().isShowAudioIcon() && isFullVideo) {
                videochangeaudio.setVisibility(View.VISIBLE);
            }
        }

        // This block sets back and audio in every branch, so it decides their final state. Full
        // screen with the route flag shows share and back and shows audio when the bean has audio
        // or the options ask for the icon. Full screen without the flag hides all three. Portrait
        // always shows back and hides audio and share, even when the route flag is false.
        if (isFullVideo ) {
            if (videoInitBean.isCourseRouteFlag()) {
                share_btn.setVisibility(View.VISIBLE);
                videoback.setVisibility(View.VISIBLE);
                if (videoInitBean.isContainAudio()) {
                    videochangeaudio.setVisibility(View.VISIBLE);
                }else{
                    if (videoInitBean.getOptions() != null && videoInitBean.getOptions().isShowAudioIcon()) {
                        videochangeaudio.setVisibility(View.VISIBLE);
                    }else{
                        videochangeaudio.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                videoback.setVisibility(View.INVISIBLE);
                share_btn.setVisibility(View.INVISIBLE);
                videochangeaudio.setVisibility(View.INVISIBLE);
            }
        } else {
            videoback.setVisibility(View.VISIBLE);
            videochangeaudio.setVisibility(View.INVISIBLE);
            share_btn.setVisibility(View.INVISIBLE);
        }
    }

    public void setOrientation(int isFullScreen) {
        // The cast holds because init() added the notice view to a RelativeLayout container. Rules
        // from the previous call stay on these params, so each branch removes the other branch's
        // rules before adding its own.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mQuickNoteNoticeView.getLayoutParams();
        if (isFullScreen == 1) {
            lp.removeRule(RelativeLayout.ALIGN_TOP);
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.video_change_audio);
            lp.addRule(RelativeLayout.BELOW, R.id.note_btn);
            // The 10 is raw pixels and is not scaled by density.
            lp.topMargin = 10;
        } else {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.ALIGN_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.note_btn);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = 0;
        }
        // Setting the params again is what makes the changed rules take effect on the next layout
        // pass.
        mQuickNoteNoticeView.setLayoutParams(lp);
    }
    public void showQuickNoticeView(int isFullScreen){
        // The notice view is positioned before it is shown, so it never appears with the previous
        // orientation's rules.
        setOrientation(isFullScreen);
        mQuickNoteNoticeView.setVisibility(View.VISIBLE);
    }
    public void setOrientation(boolean isFullScreen) {

    }

    public void portFullScreen(boolean ratioMode) {
        // This ignores the bean options; INVISIBLE keeps each view's space, so the neighbouring
        // controls do not move.
        share_btn.setVisibility(ratioMode ? View.INVISIBLE : View.VISIBLE);
        videochangeaudio.setVisibility(ratioMode ? View.INVISIBLE : View.VISIBLE);

    }


    public void setVideoCompleteViewDisplay(boolean flag) {

    }

    /**
     * 设置显示或隐藏--设置按钮
     *
     * @param initBean
     */
    public void setBtnShowOrHide(VideoInitBean initBean) {
        // The note button follows the isShowSetBtn option. A null bean or null options leaves both
        // buttons as they were, and INVISIBLE keeps the layout from shifting.
        if (initBean != null) {
            if (initBean.getOptions() != null) {
                boolean showSetBtn = initBean.getOptions().isShowSetBtn();
                boolean showShareBtn = initBean.getOptions().isShowShareBtn();
                if (note_btn != null) {
                    note_btn.setVisibility(showSetBtn ? View.VISIBLE : View.INVISIBLE);
                }

                if (share_btn != null) {
                    share_btn.setVisibility(showShareBtn ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }
}
