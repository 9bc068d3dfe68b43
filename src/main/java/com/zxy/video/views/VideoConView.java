/*
 * Builds and drives the on-screen controls of a video player that sit over the `VideoView` passed
 * in as `root`. `init` inflates the layouts, adds them to `root` and caches their child views. It
 * also wires every button, the seek bar and the touch areas so that user actions are forwarded to
 * `root` callbacks. The playback-phase methods (`initState`, `prepareState`, `preparedState`,
 * `playState`, `pauseState`, `releaseState`) then only switch visibility and icons on those cached
 * views. The constructor must run first and `init` before any other method, because almost every
 * field stays null until `init` assigns it.
 */
package com.zxy.video.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.utils.DisplayUtils;
import com.zhixueyun.commonlib.utils.LanguageUtil;
import com.zhixueyun.commonlib.utils.LightCache;
import com.zhixueyun.commonlib.view.CustomClickListener;
import com.zxy.video.danmuku.ui.widget.DanmakuView;
import com.zxy.video.impl.TouchListenerImpl;
import com.zxy.videolib.R;

public class VideoConView {

    private VideoView root;
    /**
     * Two layouts for the chapter container. The normal one is the container's own params, edited
     * in place. The full-screen one is a copy that re-anchors the container next to the total-time
     * label.
     */
    private RelativeLayout.LayoutParams mNormalParams;
    private RelativeLayout.LayoutParams mScreenParams;

    private ImageView startImg;
    private ImageView playBtn;
    private TextView ratioBtn;
    private TextView speedBtn;
    private ImageView big_play_btn;
    private ImageView maskView;
    private TextView maskTextView;
    /**
     * Set to true only at the end of `init`, so callers can tell whether the view fields have been
     * filled.
     */
    public boolean isInit;
    private ImageView thumbView;
    private TextView curText;
    private TextView totalText;
    private ImageView fullscreen;
    private ImageView setting;
    private AppCompatSeekBar seekBar;
    private TextView completeview;
    private CourseCompleteProgressView courseCompleteProgressView;
    private ProgressBar loadingBar;
    private View mLockView;
    private ImageView mLockBtn;
    private TouchViews controllerWrapper;
    private ImageView mControlLockBtn;
    private TextView mDirectory;
    public LinearLayout chapterContainer;
    public TextView chapterSublevel;
    public TextView mChapterTitle;
    private LinearLayout topLayou;
    private ImageView volumebtn;
    private Context mContext;
    private ImageView pip;
    private TextView mPipTips;
    /**
     * When true, `pauseState` leaves the controller's visibility alone instead of showing it
     * again.
     */
    private boolean mIsLock;
    private float scale;
    public LinearLayout mCountDownContainer;
    public TextView mCountDownText;
    public TextView mCountDownBtn;
    private TextView mLogin_notice;
    /**
     * Every seek-bar callback in `init` is dropped while this is false, so `root` never hears
     * about drags.
     */
    private boolean canSeek = true;  //是否可以手动拖动进度条
    public boolean isOpenSubtitle = false; //是否打开中文字幕
    private DanmakuView aiDanmuView;

    public VideoConView(VideoView root, Context context) {
        this.root = root;
        this.mContext = context;
        // Holds the display density in pixels per dp, for example 3.0 on a 480-dpi screen.
        scale = mContext.getResources().getDisplayMetrics().density;
    }

    public void init(TouchListenerImpl touchListener, View danmuLayout, AIDanmuOnClickView aIDanmuOnClickView) {
        // The height is read from the layout params, so it is a pixel value only when `root` has a
        // fixed height. The `MATCH_PARENT` (-1) and `WRAP_CONTENT` (-2) constants would feed the
        // divisions below as negative numbers.
        int root_height = root.getLayoutParams().height;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        RelativeLayout.LayoutParams aiDanmuOnClickParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Views are added to `root` in this order: cover image, controller, danmu layer, lock
        // layer, mask, PiP tip. With default `ViewGroup` drawing, each later child is drawn above
        // the earlier ones, so the cover sits at the bottom and the PiP tip at the top.
        startImg = new ImageView(mContext);
        startImg.setLayoutParams(layoutParams);
        root.addView(startImg);
        controllerWrapper = (TouchViews) LayoutInflater.from(mContext).inflate(
                R.layout.video_layout_normal, null);
        controllerWrapper.setLayoutParams(layoutParams);
        controllerWrapper.setListener(touchListener);
        aiDanmuOnClickParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the AI danmu click view a fifth of the way down. For a 600 px root that is a 120
        // px top margin, centred horizontally inside the controller.
        aiDanmuOnClickParams.setMargins(0, root_height / 5, 0, 0);
        aIDanmuOnClickView.setLayoutParams(aiDanmuOnClickParams);
        controllerWrapper.addView(aIDanmuOnClickView);
        root.addView(controllerWrapper);
        root.addView(danmuLayout);
        mLockView = LayoutInflater.from(mContext).inflate(R.layout.lock_screen, null);
        root.addView(mLockView);
        RelativeLayout mask = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.video_mask_layout, null);
        mask.setLayoutParams(layoutParams);
        root.addView(mask);

        //画中画新增提示弹窗
        mPipTips = new TextView(mContext);
        mPipTips.setTextSize(12);
        mPipTips.setTextColor(Color.parseColor("#FFFFFF"));
        mPipTips.setBackgroundResource(R.drawable.pip_tips_bg);
        mPipTips.setVisibility(View.GONE);
        mPipTips.setGravity(Gravity.CENTER);
        root.addView(mPipTips);

        //normal相关
        maskView = mask.findViewById(R.id.mask_img);
        maskTextView = mask.findViewById(R.id.mask_text);
        thumbView = controllerWrapper.findViewById(R.id.thumb);
        pip = controllerWrapper.findViewById(R.id.pip);
        // The PiP button is shown only when all of these hold: API level 24 or higher, the device
        // reports the picture-in-picture feature, the init bean exists, its course-route flag is
        // set, and `isHidePipBtnFlag` returns true. Every other combination hides it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                if (root.getVideoInitBean() != null && root.getVideoInitBean().isCourseRouteFlag() && root.getVideoInitBean().getOptions().isHidePipBtnFlag()) {
                    pip.setVisibility(View.VISIBLE);
                } else {
                    pip.setVisibility(View.GONE);
                }
            } else {
                pip.setVisibility(View.GONE);
            }
        } else {
            pip.setVisibility(View.GONE);
        }
        pip.setOnClickListener(view -> {
            root.onPicInPic();
        });
        curText = controllerWrapper.findViewById(R.id.current);
        totalText = controllerWrapper.findViewById(R.id.total);
        playBtn = controllerWrapper.findViewById(R.id.start);
        fullscreen = controllerWrapper.findViewById(R.id.fullscreen);
        setting = controllerWrapper.findViewById(R.id.setting);
        aiDanmuView = danmuLayout.findViewById(R.id.aiDanmu);
        RelativeLayout.LayoutParams aiDanmuViewLayoutParams = (RelativeLayout.LayoutParams) aiDanmuView.getLayoutParams();
        // The AI danmu area takes half the root height, so a 600 px root gives 300 px. This reads
        // the params from the inflated layout, so `aiDanmu` must sit directly in a
        // `RelativeLayout` or the cast fails.
        aiDanmuViewLayoutParams.height = root_height / 2;
        Log.e("aiDanmuViewLayoutParams", "aiDanmuViewLayoutParams.height: " + aiDanmuViewLayoutParams.height);
        aiDanmuView.setLayoutParams(aiDanmuViewLayoutParams);
        seekBar = controllerWrapper.findViewById(R.id.progress);
        loadingBar = controllerWrapper.findViewById(R.id.loading);
        topLayou = controllerWrapper.findViewById(R.id.layout_top);
        ratioBtn = controllerWrapper.findViewById(R.id.ratio_btn);
        speedBtn = controllerWrapper.findViewById(R.id.speed);
        volumebtn = controllerWrapper.findViewById(R.id.volumebtn);
        big_play_btn = controllerWrapper.findViewById(R.id.big_play_btn);
        completeview = controllerWrapper.findViewById(R.id.completeview);
        courseCompleteProgressView = controllerWrapper.findViewById(R.id.course_complete_view);
        mControlLockBtn = controllerWrapper.findViewById(R.id.control_lock_btn);
        mDirectory = controllerWrapper.findViewById(R.id.directory);
        chapterContainer = controllerWrapper.findViewById(R.id.chapter_container);
        chapterSublevel = controllerWrapper.findViewById(R.id.chapter_sublevel);
        mChapterTitle = controllerWrapper.findViewById(R.id.chapter_title);
        chapterContainer.setOnClickListener(view -> root.clickChapter());

        mCountDownContainer = controllerWrapper.findViewById(R.id.count_down_container);
        mCountDownText = controllerWrapper.findViewById(R.id.count_down_text);
        mCountDownBtn = controllerWrapper.findViewById(R.id.count_down_btn);
        mLogin_notice = controllerWrapper.findViewById(R.id.login_notice);

        // Each label text comes from `LightCache` under its key, with the given literal as the
        // fallback when nothing is cached.
        String chapterSublevelText = LightCache.getInstance(mContext).get("zxy.412745562266406912", "知识分段");
        // A middle dot is appended, so the chapter title set elsewhere reads right after the
        // sublevel label.
        chapterSublevel.setText(chapterSublevelText + " · ");

        String countDownText = LightCache.getInstance(mContext).get("zxy.412746839696216064", "即将进入互动练习");
        mCountDownText.setText(countDownText);

        String countDownBtn = LightCache.getInstance(mContext).get("zxy.412747020948869120", "跳过");
        mCountDownBtn.setText(countDownBtn);
        mCountDownBtn.setOnClickListener(view -> root.skipTips());


        // These two lookups pass no default, so the layout's own text is kept when the cache
        // returns an empty value.
        String directory = LightCache.getInstance(mContext).get("zxy.186597");
        String completeViewText = LightCache.getInstance(mContext).get("zxy.220046923996991488");

        if (!TextUtils.isEmpty(directory)) {
            mDirectory.setText(directory);
        }
        // The directory button is always hidden here, whether or not text was found. Showing it
        // again has to go through `getDirectory`.
        mDirectory.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(completeViewText)) {
            completeview.setText(completeViewText);
        }

        mLockBtn = mLockView.findViewById(R.id.lock_btn);
        //课程完成进度条显示
        setCourseCompleteProgressView();
        playBtn.setOnClickListener(view -> root.onPlayBtn());
        big_play_btn.setOnClickListener(view -> root.onBigPlayBtn());
        fullscreen.setOnClickListener(view -> root.onFullBtn());
        volumebtn.setOnClickListener(view -> root.onVolumeBtn());
        ratioBtn.setOnClickListener(view ->
                root.onRatioBtn());
        setting.setOnClickListener(view -> root.onSetting());
        mControlLockBtn.setOnClickListener(view -> root.onLockScreen());
        mDirectory.setOnClickListener(view -> root.onDirectory());

        mLockBtn.setOnClickListener(view -> root.onLockScreen());
        // Any touch on the lock layer flips the unlock button between visible and gone. Returning
        // false leaves the event unconsumed.
        mLockView.setOnTouchListener((view, motionEvent) -> {
            if (mLockBtn.getVisibility() == View.VISIBLE) {
                mLockBtn.setVisibility(View.GONE);
            } else {
                mLockBtn.setVisibility(View.VISIBLE);
            }
            return false;
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (canSeek) {
                    root.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (canSeek) {
                    root.onStartSeek();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (canSeek) {
                    root.onSeekTo();
                }
            }
        });

        // Every touch on the controller is handed to `root.onTouchJudge`, and returning false lets
        // the controller's own handling and child views still receive it.
        controllerWrapper.setOnTouchListener((view, motionEvent) -> {
            root.onTouchJudge(view, motionEvent);
            return false;
        });
        // Only `onSingleClick` forwards to `root`. `onFastClick` is left empty, so taps routed
        // there by `CustomClickListener` change nothing.
        speedBtn.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                root.onSpeedBtn();
            }

            @Override
            protected void onFastClick(View v) {

            }
        });
        completeview.setOnClickListener(view -> root.onCompleteViewDisplay());
        // The subtitle and danmu buttons are wired after `isInit` is set, so they are assigned
        // just after the flag turns true.
        isInit = true;

        //中文字幕
        subtitle = controllerWrapper.findViewById(R.id.subtitleCn);
        danmuEn = controllerWrapper.findViewById(R.id.danmuEN);
        // Passes the opposite of the current state to `root`. `isOpenSubtitle` itself changes only
        // when `setSubtitleShow` runs.
        subtitle.setOnClickListener(view -> {
            root.openSubtitle(!isOpenSubtitle);
        });
        //弹幕开关
        danmuEn.setOnClickListener(view -> {
            // Toggles by passing the opposite of the stored `isOpenDanmu`. `setDanmuBtnShow` then
            // updates the icon, notifies `root` and stores the new value.
            setDanmuBtnShow(!isOpenDanmu);
        });

        // This is the container's live params object, so the edits below apply to it at once:
        // anchored above the progress row with wrap-content height.
        mNormalParams = (RelativeLayout.LayoutParams) chapterContainer.getLayoutParams();
        mNormalParams.removeRule(RelativeLayout.END_OF);
        mNormalParams.addRule(RelativeLayout.ABOVE, R.id.progress_container);
        mNormalParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Copies the already-edited params, including their rules. That is why `ABOVE` has to be
        // removed again before anchoring the container to the end of the total-time label at full
        // height.
        mScreenParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) chapterContainer.getLayoutParams());
        mScreenParams.removeRule(RelativeLayout.ABOVE);
        mScreenParams.addRule(RelativeLayout.END_OF, R.id.total);
        mScreenParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }


    public void setLoginNotice(boolean isShow) {
        if (isShow) {
            String mTryLookNoticeText1 = LightCache.getInstance(mContext).get("zxy.476247924465078272", "试看时长");
            String mTryLookNoticeText2 = LightCache.getInstance(mContext).get("zxy.476254785524338688", "超过需去登陆");
            // The option's total time is multiplied by 1000 so it reaches the formatter in the
            // same millisecond unit `setProgress` passes. For example, 300 becomes 300000. The
            // text is label, time, a comma, then the second label.
            String format = mTryLookNoticeText1 + TimeFormater.timerTranser(root.getVideoInitBean().getOptions().getTotalTime() * 1000L) + "," + mTryLookNoticeText2;
            mLogin_notice.setText(format);
            mLogin_notice.setVisibility(View.VISIBLE);
        } else {
            mLogin_notice.setVisibility(View.GONE);
        }

    }


    /**
     * Shows or hides the subtitles through `root`, swaps the button icon to match, and only then
     * records the new state for the next toggle.
     */
    public void setSubtitleShow(boolean b) {
        if (!b) {
            root.hideSubtitle();
            subtitle.setImageResource(R.drawable.icon_subtitle_off_cn);
        } else {
            root.showSubtitle();
            subtitle.setImageResource(R.drawable.icon_subtitle_on_cn);
        }
        isOpenSubtitle = b;
    }

    private boolean isOpenDanmu = false;
    private ImageView subtitle;
    private ImageView danmuEn;

    public void setDanmuBtnShow(boolean isOpenDanmu) {
        // The language comes from the `student_app_language` preference, falling back to the
        // system language. Only an exact `"zh_cn"` selects the Chinese layout and icons; any other
        // value, including null, is treated as English.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("student_app_language", Context.MODE_PRIVATE);
        String currentLanguage = sharedPreferences.getString("student_app_language", LanguageUtil.getSystemLanguage());
        //过滤得到的语言的方式
        boolean isEnglish = true;
        if (currentLanguage != null && currentLanguage.equals("zh_cn")) {
            isEnglish = false;
        }

        RelativeLayout.LayoutParams danmuEnParams = (RelativeLayout.LayoutParams) danmuEn.getLayoutParams();
        // Places the danmu button to the start of whichever subtitle button matches the language.
        // The rule is added on each call, replacing the previous `START_OF` anchor.
        danmuEnParams.addRule(RelativeLayout.START_OF, isEnglish ? R.id.subtitleEn : R.id.subtitleCn);
        danmuEn.setLayoutParams(danmuEnParams);
        if (!isOpenDanmu) {
            danmuEn.setImageResource(isEnglish ? R.drawable.danmu_close_en : R.drawable.danmu_close_cn);
        } else {
            danmuEn.setImageResource(isEnglish ? R.drawable.danmu_open_en : R.drawable.danmu_open_cn);
        }
        root.onDanmuBtnClick(isOpenDanmu);
        this.isOpenDanmu = isOpenDanmu;
    }

    public void setBtnShowOrHide() {
        // Returns without change when the init bean or its options are missing, so the setting
        // button keeps its current visibility.
        if (root.getVideoInitBean() == null || root.getVideoInitBean().getOptions() == null) return;
        boolean showSetBtn = root.getVideoInitBean().getOptions().isShowSetBtn();
        setting.setVisibility(showSetBtn ? View.VISIBLE : View.GONE);
    }

    public void setSpeedText(String speed) {
        ((Activity) mContext).runOnUiThread(() -> speedBtn.setText(speed));
    }

    public void setProgress(float currentMillis, float totalMillis, boolean isVideoCompleteFlag) {
        // The bar works in percent. For example, 30000 of 120000 ms gives 25. A completed video
        // forces 100 and sets the current time to the total, so both labels show the same time.
        int progress = (int) (currentMillis / totalMillis * 100.0f);
        if (isVideoCompleteFlag) {
            progress = 100;
            currentMillis = totalMillis;
        }
        seekBar.setProgress(progress);
        // The current-time label is updated only when `currentMillis` is at least `lastProgress`.
        // The seek bar and total label are always updated.
        if (currentMillis >= lastProgress)
            curText.setText(TimeFormater.timerTranser(currentMillis));
        totalText.setText(TimeFormater.timerTranser(totalMillis));
    }

    /**
     * Each view is null-checked, so this can be called before `init` without throwing.
     */
    public void resetProgress() {
        if (curText != null)
            curText.setText("00:00");
        if (seekBar != null)
            seekBar.setProgress(0);
        if (totalText != null)
            totalText.setText("00:00");
    }

    public void initState() {
        // Posted to `root` so the changes run on the UI thread after pending work. The catch
        // swallows any failure, such as views still null, and only prints its stack trace.
        root.post(() -> {
            try {
                thumbView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                controllerWrapper.findViewById(R.id.layout_bottom).setVisibility(
                        View.INVISIBLE);
                playBtn.setVisibility(View.INVISIBLE);
                big_play_btn.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    public void playState() {
        big_play_btn.setImageResource(R.drawable.big_pause_btn);
    }

    public void preparedState() {
        thumbView.setVisibility(View.INVISIBLE);
        // In picture-in-picture mode only the thumbnail is hidden. The loading bar and bottom bar
        // keep whatever state they had.
        if (GlobalConstants.isInPictureInPictureMode)
            return;
        loadingBar.setVisibility(View.INVISIBLE);
        controllerWrapper.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
    }

    public void prepareState() {
        thumbView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        controllerWrapper.findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
        playBtn.setVisibility(View.INVISIBLE);
    }

    public void setIsLock(boolean isLock) {
        this.mIsLock = isLock;
    }

    public void pauseState() {
        // The icon is reset to the start image even in picture-in-picture mode. Showing the big
        // button and the controller is skipped there.
        big_play_btn.setImageResource(R.drawable.big_start_btn);
        if (GlobalConstants.isInPictureInPictureMode)
            return;
        big_play_btn.setVisibility(View.VISIBLE);
        // While locked, the controller is not shown again, so a pause does not reveal the controls
        // under the lock layer.
        if (!mIsLock) {
            controllerWrapper.setVisibility(View.VISIBLE);
        }
    }

    public void releaseState() {
        // A null thumbnail means `init` has not run yet, and the method returns before touching
        // any view.
        if (thumbView == null)
            return;
        setSpeedText(GlobalConstants.initSpeed);
        String ratioText = LightCache.getInstance(mContext).get("zxy.202412");
        // Uses the cached ratio label when present, otherwise the `ratio_init` string resource.
        ratioBtn.setText(TextUtils.isEmpty(ratioText) ? mContext.getText(R.string.ratio_init) : ratioText); //比例初始化
        thumbView.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.INVISIBLE);
        maskTextView.setVisibility(View.INVISIBLE);
        danmuEn.setVisibility(View.GONE); //invisible danmuEn
    }

    public void onCompleteViewDisplay() {
    }

    public ImageView getSubtitle() {
        return subtitle;
    }

    public DanmakuView getAiDanmuView() {
        return aiDanmuView;
    }

    public ImageView getAiDanmuBtn() {
        return danmuEn;
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public ImageView getFullscreen() {
        return fullscreen;
    }


    public void setDefaultVolumebtnBitmap() {
        if (volumebtn != null) {

            // The default icon is decoded into a bitmap on each call rather than set as a
            // resource.
            Bitmap bitmap = BitmapFactory.decodeResource(root.getResources(), R.drawable.volume);
            volumebtn.setImageBitmap(bitmap);
        }
    }


    public TextView getRatioBtn() {
        return ratioBtn;
    }

    public void setMaskBitmap(Bitmap b, float opacityFloat) {
        // A non-null bitmap is fitted into a 70 dp square, keeping its aspect ratio on the longer
        // side. For example, a 200×100 bitmap becomes 70 dp wide and 35 dp tall, while a 100×200
        // one becomes 35 dp wide and 70 dp tall.
        if (b != null) {
            maskView.setVisibility(View.VISIBLE);
            float bw = b.getWidth();
            float bh = b.getHeight();

            if (bw > bh) {
                RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
                pr.width = DisplayUtils.dip2px(mContext, 70f);
                pr.height = DisplayUtils.dip2px(mContext, bh / bw * 70f);
                maskView.setLayoutParams(pr);
            } else {
                RelativeLayout.LayoutParams pr = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
                pr.width = DisplayUtils.dip2px(mContext, bw / bh * 70f);
                pr.height = DisplayUtils.dip2px(mContext, 70f);
                maskView.setLayoutParams(pr);
            }
            maskView.setImageBitmap(b);
            // Opacity arrives as a percentage, so 50 gives an alpha of 0.5.
            maskView.setAlpha(opacityFloat / 100f);
        } else {
            maskView.setVisibility(View.INVISIBLE);
        }
        // The image mask and the text mask never show together: this hides the text, and
        // `setMaskText` hides the image.
        maskTextView.setVisibility(View.INVISIBLE);
    }

    public void statImgState(int visibility, String imgUrl) {
        if (visibility == View.VISIBLE) {
            // A URL is loaded only when it starts with `http` after trimming, which also covers
            // https. Glide shows the default cover while loading and on error. Any other value
            // sets the default cover directly. Nothing is loaded when hiding.
            if (!TextUtils.isEmpty(imgUrl) && imgUrl.trim().startsWith("http")) {
                RequestOptions option = new RequestOptions()
                        .placeholder(R.drawable.video_default_cover) //加载成功之前占位图
                        .error(R.drawable.video_default_cover); //加载错误之后的错误图

                Glide.with(mContext)
                        .load(imgUrl)
                        .apply(option).into(startImg);
            } else {
                startImg.setImageResource(R.drawable.video_default_cover);
            }
        }

        startImg.setVisibility(visibility);
        if (maskTextView.getVisibility() == View.VISIBLE)
            return;
    }

    public void setMaskText(String text, float opacityFloat) {
        // Empty or null text hides the text mask. Otherwise the text is shown with alpha set from
        // the 0–100 opacity, for example 80 gives 0.8.
        if (!TextUtils.isEmpty(text)) {
            maskTextView.setVisibility(View.VISIBLE);
            maskTextView.setText(text);
            maskTextView.setAlpha(opacityFloat / 100f);
        } else {
            maskTextView.setVisibility(View.INVISIBLE);
        }
        maskView.setVisibility(View.INVISIBLE);
    }

    public RelativeLayout getControllerWrapper() {
        return controllerWrapper;
    }

    public View getLockView() {
        return mLockView;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public TextView getSpeedBtn() {
        return speedBtn;
    }

    public ImageView getLockScreen() {
        return mControlLockBtn;
    }

    public TextView getDirectory() {
        return mDirectory;
    }


    public void setVolumeImageBitmap(Bitmap waterBitmap) {
        volumebtn.setImageBitmap(waterBitmap);
    }

    public float getProgress() {
        return seekBar.getProgress();
    }

    public void updateCompletedProgress(long totalLength, String segmentString) {
        // The total length is set on the progress view first, then the segment string is passed in
        // for parsing.
        courseCompleteProgressView.setTotalLength(totalLength);
        courseCompleteProgressView.parseData(segmentString);
    }

    private float lastProgress = 0;

    public void setVideoCompleteViewDisplay(boolean isShow) {
        if (isShow) {
            completeview.setVisibility(View.GONE);
        } else {
            if (root.getVideoInitBean().getOptions().isUseNewRule()) { //新规则中是否显示课程的label标记
                completeview.setVisibility(View.GONE);
            } else {
                completeview.setVisibility(View.GONE);
            }
        }
    }

    public void setCourseCompleteProgressView() {
        // Called from `init`. This decides once, from the options' new-rule flag, whether the
        // course completion bar is visible.
        if (root.getVideoInitBean().getOptions().isUseNewRule()) { //新规则中是否显示课程的label标记
            courseCompleteProgressView.setVisibility(View.VISIBLE);
        } else {
            courseCompleteProgressView.setVisibility(View.GONE);
        }
    }

    //画中画新增提示
    public TextView getPipTips() {
        return mPipTips;
    }

    public ImageView getPip() {
        return pip;
    }

    //设置是否可以手动拖动进度条
    public void setCanSkip(boolean isCanSkip) {
        // Besides gating the seek-bar callbacks through `canSeek`, this disables the bar itself
        // and passes the same flag to the controller. Both views are null-checked, so it works
        // before `init`.
        this.canSeek = isCanSkip;
        if (seekBar != null) {
            seekBar.setClickable(canSeek);
            seekBar.setEnabled(canSeek);
            seekBar.setFocusable(canSeek);
        }
        if (controllerWrapper != null) {
            controllerWrapper.setCanSeek(canSeek);
        }
    }

    public void setChapterNormal() {
        // A view can have only one parent, so the container is removed from its current parent
        // before being re-added to the controller. The normal params anchor it above the sibling
        // with id `progress_container`.
        if (chapterContainer != null) {
            ((ViewGroup) (chapterContainer.getParent())).removeView(chapterContainer);
            controllerWrapper.addView(chapterContainer);
            chapterContainer.setLayoutParams(mNormalParams);
        }
    }

    public void setchapterScreen() {
        // Moves the container into the bottom bar with the full-screen params. Its `END_OF` rule
        // resolves against the sibling `total` label there, and the container takes the full
        // height of that bar.
        if (chapterContainer != null) {
            ((ViewGroup) (chapterContainer.getParent())).removeView(chapterContainer);
            ((RelativeLayout) controllerWrapper.findViewById(R.id.layout_bottom)).addView(chapterContainer);
            chapterContainer.setLayoutParams(mScreenParams);
        }
    }

}
