/*
 * Shows only the second line of each subtitle cue, drawn as outlined text by StrokeTextView, and
 * hides itself when a cue has only one line. The view owns a DefaultSubtitleEngine, built in every
 * constructor, and registers itself as that engine's prepared and change listener. A path given to
 * setSubtitlePath leads to onSubtitlePrepared, which starts the engine, and then to one
 * onSubtitleChanged call per cue. The other SubtitleEngine methods forward to that engine, and
 * detaching from the window destroys it.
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
 * 简单的字幕显示, 只显示字幕的第二行.
 *
 */
public class ENSimpleSubtitleView extends StrokeTextView implements SubtitleEngine,
        SubtitleEngine.OnSubtitleChangeListener, SubtitleEngine.OnSubtitlePreparedListener {

    private static final String EMPTY_TEXT = "";

    /**
     * Created only in init, which runs from every constructor; onDetachedFromWindow destroys it
     * and nothing in this class creates another.
     */
    private SubtitleEngine mSubtitleEngine;

    private boolean isFullScreen = false;
    /**
     * Last non-null cue, kept so setFullscreenSubtitle can draw it again at the new size; a null
     * cue clears the text but leaves this field unchanged.
     */
    private Subtitle lastSubtitle;

    public ENSimpleSubtitleView(Context context) {
        super(context);
        init();
    }

    public ENSimpleSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ENSimpleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Starts cue playback as soon as the engine has loaded the cues, so callers do not have to
        // call start.
        start();
    }

    @Override
    public void onSubtitleChanged(Subtitle sub) {
        if (sub == null) {
            setText(EMPTY_TEXT);
            return;
        }
        lastSubtitle = sub;

        // Html.fromHtml turns <br> into a newline, so content "你好<br>Hello" splits into ["你好",
        // "Hello"], and the view shows text[1], "Hello".
        SpannableString spannableString = new SpannableString(Html.fromHtml(sub.content));
        String[] text = spannableString.toString().split("\\n");
        boolean hasEnglishText = text.length > 1;
        if (hasEnglishText) {
            setVisibility(VISIBLE);
            spannableString = new SpannableString(text[1]);
        } else {
            setText(EMPTY_TEXT);
            setVisibility(GONE);
        }

        //设置字体背景色
        spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With the dip flag set to true, the span sizes the text in dp: 18 in full screen and 12
        // otherwise. Because it is a span, it takes precedence over the text size from the
        // appearance applied below.
        spannableString.setSpan(new AbsoluteSizeSpan(isFullScreen ? 18 : 12, true),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The appearance and padding are applied again on every cue because full-screen mode can
        // change between cues; bottom padding is always 8 dp.
        if (isFullScreen) {
            setTextAppearance(getContext(), R.style.reed_hastin_full);
            setPadding(DisplayUtils.dip2px(getContext(), 72), 0, DisplayUtils.dip2px(getContext(), 72), DisplayUtils.dip2px(getContext(), 8));
        } else {
            setTextAppearance(getContext(), R.style.reed_hastin_small);
            setPadding(DisplayUtils.dip2px(getContext(), 24), 0, DisplayUtils.dip2px(getContext(), 24), DisplayUtils.dip2px(getContext(), 8));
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
        // Returns true at the first character inside the range; an empty string, or one with no
        // such character, gives false.
        if (m.find())
            return true;
        return false;
    }

    @Override
    public void setSubtitlePath(String path) {
        mSubtitleEngine.setSubtitlePath(path);
    }

    /**
     * Draws the stored cue again at once; if no cue has arrived yet, lastSubtitle is null and the
     * text is only cleared.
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
