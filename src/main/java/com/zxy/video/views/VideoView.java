/*
 * Plays a single video through MediaPlayer on a SurfaceView. setUp builds the child views and must
 * run before any other method, since they all use them. play() creates the player lazily and
 * prepares it asynchronously; the prepared callback sets the speed and calls play() again if
 * playback was requested. The flags prepared, playWhenPrepared and completed are shared between
 * the play, pause, seek and completion paths. While the video plays, progressTick polls the
 * position every PROGRESS_MS.
 */
package com.zxy.video.views;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.utils.GsonInstance;
import com.zhixueyun.commonlib.utils.LightCache;
import com.zxy.video.bean.VideoInitBean;
import com.zxy.video.impl.VideoModule;
import com.zxy.video.subtitle.widget.ENSimpleSubtitleView;
import com.zxy.video.subtitle.widget.SimpleSubtitleView;
import com.zxy.videolib.R;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The player: a surface that android.media.MediaPlayer draws on, under the controls
 * (VideoConView), the title bar (VideoTitleView), the Wi-Fi tip (WifiTipView), the speed panel
 * (SpeedChoiceView) and the subtitles. setUp takes the video's address and the init JSON (the
 * VideoInitBean's fields and a "speed" object); the controls' callbacks below drive the player and
 * the views' states. What belongs to the host app goes out through its HostListener.
 */
public class VideoView extends FrameLayout implements VideoModule, SurfaceHolder.Callback {

    /** What the host app handles: one of the ACTION_ names. */
    public interface HostListener {
        /**
         * Called by host() with one of the ACTION_ values; when no listener is set, the action is
         * dropped.
         */
        void onHostAction(String action);
    }

    /**
     * Each value is sent by one callback below: share by onShare, note by onQuickNote, directory
     * by onDirectory, chapter by clickChapter, setting by onSetting, audio by onTitleAudioChange,
     * skip by skipTips and complete by onCompleteViewDisplay.
     */
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_NOTE = "note";
    public static final String ACTION_DIRECTORY = "directory";
    public static final String ACTION_CHAPTER = "chapter";
    public static final String ACTION_SETTING = "setting";
    public static final String ACTION_AUDIO = "audio";
    public static final String ACTION_SKIP = "skip";
    public static final String ACTION_COMPLETE = "complete";

    /** Ratios the ratio button cycles through; 0 keeps the video's own. */
    private static final float[] RATIOS = {0f, 16f / 9f, 4f / 3f};
    /**
     * Matched by index with RATIOS; the null entry takes its text from LightCache or the
     * ratio_init string instead.
     */
    private static final String[] RATIO_LABELS = {null, "16:9", "4:3"};
    private static final long PROGRESS_MS = 500;

    /** The speed a course route kept for its next videos; null until one is chosen in a route. */
    static String routeSpeed;

    private final SurfaceView surfaceView;
    /** The surface's holder while the surface exists */
    private SurfaceHolder surface;
    private MediaPlayer player;
    private VideoInitBean videoInitBean;
    private VideoConView conView;
    private VideoTitleView titleView;
    private WifiTipView wifiTipView;
    private SpeedChoiceView speedView;
    private RelativeLayout subtitleLayout;
    private SimpleSubtitleView subtitleView;
    private ENSimpleSubtitleView enSubtitleView;
    private HostListener hostListener;
    private String url;
    /**
     * Set in the prepared callback and cleared by release(); it guards player calls that
     * MediaPlayer allows only after preparation.
     */
    private boolean prepared;
    /**
     * Set by play() before preparation and cleared by pause(), so a pause during preparation stops
     * playback from starting when it ends.
     */
    private boolean playWhenPrepared;
    /**
     * Set on completion so the next play() restarts from 0; onSeekTo clears it.
     */
    private boolean completed;
    private boolean fullScreen;
    private boolean locked;
    private boolean muted;
    private boolean controlsShown = true;
    /**
     * While true, progressTick leaves the progress bar alone so it does not fight the user's drag.
     */
    private boolean seeking;
    /**
     * onSeekTo treats this as a percentage of the duration.
     */
    private int seekPercent;
    private int ratioIndex;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (prepared && !seeking) {
                conView.setProgress(player.getCurrentPosition(), player.getDuration(), false);
            }
            // The chain ends once playback stops, so play() must post it again.
            if (prepared && player.isPlaying()) {
                postDelayed(this, PROGRESS_MS);
            }
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(android.graphics.Color.BLACK);
        surfaceView = new SurfaceView(context);
        // The callback is registered here so surface is set as soon as the surface exists, even
        // before any player is made.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHostListener(HostListener hostListener) {
        this.hostListener = hostListener;
    }

    /**
     * Builds the views for the video at url; call it once the view has its layout params.
     */
    public void setUp(String url, JSONObject initJson) {
        this.url = url;
        // The same JSON also feeds speedView.setData below, which reads its "speed" object.
        videoInitBean = GsonInstance.getIntance().fromJson(initJson.toString(), VideoInitBean.class);
        subtitleLayout = new RelativeLayout(getContext());
        // Added right after the surface, so views added later in setUp draw over the subtitles.
        addView(subtitleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        enSubtitleView = new ENSimpleSubtitleView(getContext());
        // The id lets the second subtitle view be placed ABOVE this bottom-aligned one.
        enSubtitleView.setId(R.id.subtitle_en_text);
        subtitleView = new SimpleSubtitleView(getContext());
        RelativeLayout.LayoutParams en = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        en.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        en.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subtitleLayout.addView(enSubtitleView, en);
        RelativeLayout.LayoutParams cn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cn.addRule(RelativeLayout.ABOVE, R.id.subtitle_en_text);
        cn.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subtitleLayout.addView(subtitleView, cn);
        subtitleLayout.setVisibility(GONE);

        conView = new VideoConView(this, getContext());
        View danmuLayout = LayoutInflater.from(getContext()).inflate(R.layout.video_danmu_layout, this, false);
        // Adds fraction × duration to the current position and clamps the result at 0; e.g. at
        // 30000 ms of a 600000 ms video, 0.1 seeks to 90000. It does nothing before preparation.
        conView.init(fraction -> {
            if (prepared) player.seekTo((int) Math.max(0, player.getCurrentPosition() + fraction * player.getDuration()));
        }, danmuLayout, new AIDanmuOnClickView(getContext()));
        danmuLayout.setVisibility(GONE);
        titleView = new VideoTitleView(this, getContext());
        titleView.init();
        wifiTipView = new WifiTipView(this, getContext());
        wifiTipView.init();
        speedView = new SpeedChoiceView(this, getContext());
        // setData must come before init(), because the speed rows are built only once, in init().
        speedView.setData(initJson);
        speedView.init();

        titleView.videoTitleViewChange(false);
        titleView.setBtnShowOrHide(videoInitBean);
        conView.setBtnShowOrHide();
        conView.releaseState();
        conView.statImgState(VISIBLE, initJson.optString("cover"));
        conView.pauseState();
        conView.setDanmuBtnShow(false);
        conView.setSubtitleShow(false);
        // No player exists yet, so this only sets the speed label; the prepared callback applies
        // the speed again.
        applySpeed(startSpeed());
    }

    /** The route's kept speed when the list offers it, else the init JSON's select, else initSpeed. */
    private String startSpeed() {
        // When routeSpeed is null or not offered, the init JSON's select is used. When that is
        // also missing, GlobalConstants.initSpeed is used.
        String speed = speedView.isContainsSpeedSelect(routeSpeed);
        return speed == null ? GlobalConstants.initSpeed : speed;
    }

    /** Shows a subtitle file or URL (SRT) in sync with the video; the subtitle button shows it. */
    public void setSubtitlePath(String path) {
        // Both engines are bound before their paths are set, so they can follow this player's
        // position through getCurrentPosition.
        subtitleView.bindToVideoModule(this);
        enSubtitleView.bindToVideoModule(this);
        subtitleView.setSubtitlePath(path);
        enSubtitleView.setSubtitlePath(path);
    }

    /** Asks before playing over mobile data; the tip's button continues. */
    public void showWifiTip(float videoBytes) {
        wifiTipView.wifiTipDisplay(true, videoBytes);
    }

    public VideoConView getConView() {
        return conView;
    }

    public VideoTitleView getTitleView() {
        return titleView;
    }

    public SpeedChoiceView getSpeedView() {
        return speedView;
    }

    public VideoInitBean getVideoInitBean() {
        return videoInitBean;
    }

    public boolean isPlaying() {
        // Returns false before preparation, so callers never reach a null or unprepared player.
        return prepared && player.isPlaying();
    }

    public void play() {
        if (prepared) {
            // After completion, playback restarts from the beginning instead of from the end.
            if (completed) {
                player.seekTo(0);
                completed = false;
            }
            player.start();
            conView.playState();
            conView.statImgState(GONE, null);
            subtitleView.resume();
            enSubtitleView.resume();
            // Removing the pending tick first keeps only one polling chain running.
            removeCallbacks(progressTick);
            post(progressTick);
            return;
        }
        playWhenPrepared = true;
        // A player that already exists is still preparing, and playWhenPrepared makes the prepared
        // callback start it.
        if (player != null) return;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            conView.preparedState();
            // The speed is applied here because applySpeed changes the player only once it is
            // prepared.
            applySpeed(startSpeed());
            if (playWhenPrepared) play();
        });
        player.setOnCompletionListener(mp -> {
            // progressTick stops by itself here, because the player is no longer playing.
            completed = true;
            conView.setProgress(player.getDuration(), player.getDuration(), true);
            conView.pauseState();
        });
        conView.prepareState();
        try {
            player.setDataSource(url);
            // Without a surface yet, surfaceCreated attaches it later.
            if (surface != null) player.setDisplay(surface);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // The failed player stays set and unprepared, so later play() calls return at the
            // player check until release().
            conView.releaseState();
        }
    }

    public void pause() {
        // Clearing this stops a pending preparation from starting playback.
        playWhenPrepared = false;
        if (prepared && player.isPlaying()) player.pause();
        removeCallbacks(progressTick);
        subtitleView.pause();
        enSubtitleView.pause();
        conView.pauseState();
    }

    public void release() {
        removeCallbacks(progressTick);
        if (player != null) player.release();
        // With the player cleared, the next play() builds and prepares a new one.
        player = null;
        prepared = false;
        conView.resetProgress();
        conView.releaseState();
        subtitleView.stop();
        enSubtitleView.stop();
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 before preparation; the subtitle engines bound in setSubtitlePath read this.
        return prepared ? player.getCurrentPosition() : 0;
    }

    /* the controls' callbacks */

    public void onPlayBtn() {
        if (isPlaying()) pause();
        else play();
    }

    public void onBigPlayBtn() {
        onPlayBtn();
    }

    public void onFullBtn() {
        setFullScreen(!fullScreen);
    }

    private void setFullScreen(boolean full) {
        fullScreen = full;
        ((Activity) getContext()).setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        titleView.videoTitleViewChange(full);
        if (full) conView.setchapterScreen();
        else conView.setChapterNormal();
        speedView.resize();
        subtitleView.setFullscreenSubtitle(full);
        enSubtitleView.setFullscreenSubtitle(full);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void onVolumeBtn() {
        muted = !muted;
        // Without a player, only the flag and the icon change.
        if (player != null) player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        if (muted) conView.setVolumeImageBitmap(android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.volume_off));
        else conView.setDefaultVolumebtnBitmap();
    }

    /** Cycles the picture through the video's own ratio, 16:9 and 4:3. */
    public void onRatioBtn() {
        // For a 1080×608 view, 16:9 gives min(1080, 1080) = 1080 wide and 607 high. 4:3 gives
        // min(1080, 810) = 810 wide and 607 high, centered.
        ratioIndex = (ratioIndex + 1) % RATIOS.length;
        conView.getRatioBtn().setText(RATIO_LABELS[ratioIndex] != null ? RATIO_LABELS[ratioIndex]
                : LightCache.getInstance(getContext()).get("zxy.202412", getContext().getString(R.string.ratio_init)));
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        // Before layout the width is 0, so the surface just fills the view.
        if (RATIOS[ratioIndex] == 0f || getWidth() == 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else {
            lp.width = Math.min(getWidth(), (int) (getHeight() * RATIOS[ratioIndex]));
            lp.height = (int) (lp.width / RATIOS[ratioIndex]);
        }
        lp.gravity = android.view.Gravity.CENTER;
        surfaceView.setLayoutParams(lp);
    }

    public void onSetting() {
        host(ACTION_SETTING);
    }

    /** Locking hides the controls and leaves only the unlock button. */
    public void onLockScreen() {
        locked = !locked;
        conView.setIsLock(locked);
        conView.getControllerWrapper().setVisibility(locked ? GONE : VISIBLE);
        conView.getLockView().setVisibility(locked ? VISIBLE : GONE);
        // Showing the title bar follows the lock state: hidden while locked.
        titleView.showOrHide(!locked, fullScreen ? 1 : 0);
    }

    public boolean isLocked() {
        return locked;
    }

    public void onDirectory() {
        host(ACTION_DIRECTORY);
    }

    public void clickChapter() {
        host(ACTION_CHAPTER);
    }

    public void skipTips() {
        host(ACTION_SKIP);
    }

    public void onCompleteViewDisplay() {
        host(ACTION_COMPLETE);
    }

    public void onQuickNote() {
        host(ACTION_NOTE);
    }

    public void onShare() {
        host(ACTION_SHARE);
    }

    public void onTitleAudioChange() {
        host(ACTION_AUDIO);
    }

    /** Back leaves full screen first, then the screen. */
    public void onTitleBack() {
        if (fullScreen) setFullScreen(false);
        else ((Activity) getContext()).finish();
    }

    public void onProgressChanged(int progress) {
        seekPercent = progress;
    }

    public void onStartSeek() {
        seeking = true;
    }

    public void onSeekTo() {
        seeking = false;
        if (prepared) {
            // The long cast keeps duration × percent from overflowing int; e.g. 600000 ms at 25
            // gives 150000.
            int target = (int) ((long) player.getDuration() * seekPercent / 100);
            player.seekTo(target);
            conView.setProgress(target, player.getDuration(), false); // shown while paused too
            // Cleared so a play() after the seek does not jump back to 0.
            completed = false;
        }
    }

    /** A tap shows or hides the controls and the title bar. */
    public void onTouchJudge(View view, MotionEvent event) {
        // Only the down event toggles, so one tap flips the state once; taps are ignored while
        // locked.
        if (event.getAction() != MotionEvent.ACTION_DOWN || locked) return;
        controlsShown = !controlsShown;
        // INVISIBLE keeps the bottom bar's space in the layout, whereas GONE would not.
        conView.getControllerWrapper().findViewById(R.id.layout_bottom).setVisibility(controlsShown ? VISIBLE : INVISIBLE);
        titleView.showOrHide(controlsShown, fullScreen ? 1 : 0);
    }

    public void onSpeedBtn() {
        speedView.setVisibility(VISIBLE);
    }

    /** Plays at the chosen speed; in a course route the speed is kept for its next videos. */
    public void onSpeedSet(String speed, boolean routeFlag) {
        applySpeed(speed);
        // Saved in both the static routeSpeed and GlobalConstants.initSpeed, so the next
        // VideoView's startSpeed picks it up.
        if (routeFlag) GlobalConstants.initSpeed = routeSpeed = speed;
    }

    private void applySpeed(String speed) {
        conView.setSpeedText(speed);
        // setPlaybackParams needs API 23 and a prepared player; otherwise only the label changes.
        if (prepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean playing = player.isPlaying();
            // For example, "1.5x" becomes 1.5.
            player.setPlaybackParams(new android.media.PlaybackParams().setSpeed(Float.parseFloat(speed.replace("x", ""))));
            // Setting the speed can start a paused player, so a player that was not playing is
            // paused again.
            if (!playing) player.pause();
        }
    }

    public void openSubtitle(boolean open) {
        conView.setSubtitleShow(open);
    }

    public void showSubtitle() {
        subtitleLayout.setVisibility(VISIBLE);
    }

    public void hideSubtitle() {
        subtitleLayout.setVisibility(GONE);
    }

    public void onDanmuBtnClick(boolean open) {
        ((View) conView.getAiDanmuView().getParent()).setVisibility(open ? VISIBLE : GONE);
    }

    /** Continue over mobile data: the tip goes and the video plays. */
    public void onWifiTipSet() {
        wifiTipView.wifiTipDisplay(false, 0);
        if (!isPlaying()) play();
    }

    public void onPicInPic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Stores whether entering picture-in-picture succeeded; below API 26 nothing happens.
            GlobalConstants.isInPictureInPictureMode =
                    ((Activity) getContext()).enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    private void host(String action) {
        if (hostListener != null) hostListener.onHostAction(action);
    }

    /* the surface */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is kept so a player created later in play() can be attached.
        surface = holder;
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching stops the player from drawing to a surface that no longer exists.
        surface = null;
        if (player != null) player.setDisplay(null);
    }
}
