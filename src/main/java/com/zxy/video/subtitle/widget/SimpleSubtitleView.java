/*
 * Shows only the first line of each subtitle cue as outlined text from StrokeTextView, and moves
 * itself inside its RelativeLayout parent depending on whether the cue has a second line. It owns
 * a DefaultSubtitleEngine, built in every constructor, and registers itself as that engine's
 * prepared and change listener. So setSubtitlePath leads to onSubtitlePrepared, which starts the
 * engine, and then to one onSubtitleChanged call per cue. The other SubtitleEngine methods forward
 * to the engine, and detaching from the window destroys it.
 */
package com.zxy.video.subtitle.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zhixueyun.commonlib.utils.DisplayUtils;
import com.zxy.video.impl.VideoModule;
import com.zxy.video.subtitle.DefaultSubtitleEngine;
import com.zxy.video.subtitle.SubtitleEngine;
import com.zxy.video.subtitle.model.Subtitle;
import com.zxy.videolib.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 简单的字幕显示, 只显示字幕的第一行.
 *
 */
public class SimpleSubtitleView extends StrokeTextView implements SubtitleEngine,
        SubtitleEngine.OnSubtitleChangeListener, SubtitleEngine.OnSubtitlePreparedListener {

    private static final String EMPTY_TEXT = "";

    private SubtitleEngine mSubtitleEngine;

    private boolean isFullScreen = false;
    /**
     * Last non-null cue, kept so setFullscreenSubtitle can draw it again; a null cue clears the
     * text but does not reset this field.
     */
    private Subtitle lastSubtitle;

    public SimpleSubtitleView(Context context) {
        super(context);
        init();
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSubtitleEngine = new DefaultSubtitleEngine();
        mSubtitleEngine.setOnSubtitlePreparedListener(this);
        mSubtitleEngine.setOnSubtitleChangeListener(this);
    }

    @Override
    public void onSubtitlePrepared(List<Subtitle> list) {
        // Starts cue playback as soon as loading finishes, so callers do not need to call start.
        start();
    }

    @Override
    public void onSubtitleChanged(Subtitle sub) {
        if(sub ==null){
            setText(EMPTY_TEXT);
            return;
        }
        lastSubtitle = sub;

        // For content "你好<br>Hello", Html.fromHtml gives "你好\nHello", which splits into two parts,
        // and only "你好" is shown. Single-line content is shown whole.
        SpannableString spannableString = new SpannableString(Html.fromHtml(sub.content));
        String[] text = spannableString.toString().split("\\n");
        boolean hasEnglishText = text.length > 1;
        // Needs a RelativeLayout parent and layout params that are already set; otherwise the cast
        // or the rule calls below throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // A two-line cue loses bottom alignment, while a one-line cue is pinned to the bottom of
        // the parent.
        if (hasEnglishText) {
            spannableString = new SpannableString(text[0]);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // Passing the params back through setLayoutParams makes the parent lay out the view again
        // with the changed rule.
        setLayoutParams(params);

        //设置字体背景色
        spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Text size is in dp because the dip flag is true: 21 in full screen, 14 otherwise. The
        // span overrides the size from the text appearance set below.
        spannableString.setSpan(new AbsoluteSizeSpan(isFullScreen?21:14, true),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isFullScreen) {
            setTextAppearance(getContext(), R.style.reed_hastin_full);
            // Side padding is 72 dp in full screen and 24 dp otherwise. Bottom padding is 8 dp
            // when the cue has a second line; for a single line it is 24 dp in full screen or 14
            // dp otherwise.
            setPadding(DisplayUtils.dip2px(getContext(), 72), 0, DisplayUtils.dip2px(getContext(), 72),
                    DisplayUtils.dip2px(getContext(), hasEnglishText ? 8 : 24));
        } else {
            setTextAppearance(getContext(), R.style.reed_hastin_small);
            setPadding(DisplayUtils.dip2px(getContext(), 24), 0, DisplayUtils.dip2px(getContext(), 24),
                    DisplayUtils.dip2px(getContext(), hasEnglishText ? 8 : 14));
        }

        setText(spannableString);
    }

    /**
     * 是否包含中文
     */
    public static boolean isHasChinese(String str) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find())
            return true;
        return false;
    }

    @Override
    public void setSubtitlePath(String path) {
        mSubtitleEngine.setSubtitlePath(path);
    }

    /**
     * Draws the stored cue again right away at the new size; before any cue arrives it only clears
     * the text.
     */
    public void setFullscreenSubtitle(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        onSubtitleChanged(lastSubtitle);
    }

    @Override
    public void reset() {
        mSubtitleEngine.reset();
    }

    @Override
    public void start() {
        mSubtitleEngine.start();
    }

    @Override
    public void pause() {
        mSubtitleEngine.pause();
    }

    @Override
    public void resume() {
        mSubtitleEngine.resume();
    }

    @Override
    public void stop() {
        mSubtitleEngine.stop();
    }

    @Override
    public void destroy() {
        mSubtitleEngine.destroy();
    }

    @Override
    public void bindToVideoModule(VideoModule videoModule) {
        mSubtitleEngine.bindToVideoModule(videoModule);
    }

    @Override
    public void setOnSubtitlePreparedListener(OnSubtitlePreparedListener subtitlePreparedListener) {
        mSubtitleEngine.setOnSubtitlePreparedListener(subtitlePreparedListener);
    }

    @Override
    public void setOnSubtitleChangeListener(OnSubtitleChangeListener subtitleChangeListener) {
        mSubtitleEngine.setOnSubtitleChangeListener(subtitleChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the engine when the view leaves the window, before the base class handles the
        // detach.
        destroy();
        super.onDetachedFromWindow();
    }
}
