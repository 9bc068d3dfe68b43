/*
 * Tests VideoView's play controls, progress labels, full screen, lock, speed panel, Wi-Fi tip,
 * mask, subtitle and danmu icons and option-driven buttons, as well as TimeFormater and
 * CourseCompleteProgressView. host() builds the fixture that SubtitleTest also uses: it registers
 * a 60 s "/v.mp4" with ShadowMediaPlayer, places the view 600 px tall inside an AppCompat-themed
 * Activity, passes the JSON options to setUp and lays the tree out at 480x800 so that touch
 * positions map to real widths. idle() moves the main looper clock, and this is how playback time
 * passes. The speed test changes GlobalConstants.initSpeed and VideoView.routeSpeed and restores
 * both at its end.
 */
package com.zxy.video.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.utils.DisplayUtils;
import com.zxy.videolib.R;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

    /**
     * In the speed map, "1" marks a speed that is offered and "0" one that is left out, and select
     * names the default; the panel test shows 2.0 missing because it is "0".
     */
    public static final String INIT = "{\"courseRouteFlag\":true,\"containAudio\":true,\"routeFlag\":true,"
            + "\"options\":{\"showSetBtn\":true,\"showShareBtn\":true,\"useNewRule\":true,\"hidePipBtnFlag\":true},"
            + "\"speed\":{\"1.0\":\"1\",\"1.5\":\"1\",\"2.0\":\"0\",\"select\":\"1.0\"}}";

    /** A VideoView hosted as the example hosts it, for a 60 s video. */
    public static VideoView host(String init) throws Exception {
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/v.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() so the AppCompat-based views can inflate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        Activity activity = controller.setup().get();
        FrameLayout root = new FrameLayout(activity);
        VideoView video = new VideoView(activity, null);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        video.setUp("/v.mp4", new JSONObject(init));
        layout(video);
        return video;
    }

    static void layout(View v) {
        View root = v.getRootView();
        // An exact 480x800 measure and layout give the seek bar a real width for drag().
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    public static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playAndPauseSwitchTheBigButtonAndController() throws Exception {
        VideoView video = host(INIT);
        View big = video.findViewById(R.id.big_play_btn);
        big.performClick();
        // Playback starts from a posted step, so 100 ms of looper time passes before checking.
        idle(100);
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.big_pause_btn, icon(video, R.id.big_play_btn));
        assertEquals(View.VISIBLE, video.findViewById(R.id.layout_bottom).getVisibility());
        // The controller is hidden first to show that pausing makes it visible again.
        video.getConView().getControllerWrapper().setVisibility(View.GONE);
        big.performClick();
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.big_start_btn, icon(video, R.id.big_play_btn));
        assertEquals(View.VISIBLE, video.getConView().getControllerWrapper().getVisibility());
    }

    @Test
    public void seekBarSeeksUnlessSkippingIsOff() throws Exception {
        VideoView video = host(INIT);
        video.play();
        idle(100);
        View bar = video.findViewById(R.id.progress);
        // With skipping off, a tap at the middle leaves the position under 1 s.
        video.getConView().setCanSkip(false);
        drag(bar, 0.5f);
        assertTrue(video.getCurrentPosition() < 1000);
        video.getConView().setCanSkip(true);
        video.pause();
        drag(bar, 0.5f);
        // Half of 60 s is 30000 ms, checked with a 2000 ms tolerance and shown as "00:30".
        assertEquals(30000, video.getCurrentPosition(), 2000);
        assertEquals("00:30", text(video, R.id.current));
    }

    @Test
    public void progressLabelsFollowPlaybackAndCompletionShowsTheTotalTwice() throws Exception {
        VideoView video = host(INIT);
        video.play();
        // 5.2 s of playback shows as "00:05", because seconds are truncated.
        idle(5200);
        assertEquals("00:05 01:00", text(video, R.id.current) + " " + text(video, R.id.total));
        // Running past the end leaves both labels at 01:00 and the progress at 100.
        idle(60000);
        assertEquals("01:00 01:00", text(video, R.id.current) + " " + text(video, R.id.total));
        assertEquals(100, video.getConView().getProgress(), 0);
    }

    @Test
    public void fullScreenAppliesTitleRulesAndMovesTheChapterContainer() throws Exception {
        VideoView video = host(INIT);
        View chapter = video.findViewById(R.id.chapter_container);
        // With showShareBtn true, full screen shows the share and audio buttons and moves the
        // chapter container under layout_bottom; leaving full screen moves it back under the
        // controller wrapper.
        video.findViewById(R.id.fullscreen).performClick();
        assertTrue(video.isFullScreen());
        assertEquals(View.VISIBLE, video.findViewById(R.id.share_btn).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_change_audio).getVisibility());
        assertSame(video.findViewById(R.id.layout_bottom), chapter.getParent());
        video.findViewById(R.id.fullscreen).performClick();
        assertEquals(View.INVISIBLE, video.findViewById(R.id.video_change_audio).getVisibility());
        assertEquals(View.INVISIBLE, video.findViewById(R.id.share_btn).getVisibility());
        assertSame(video.getConView().getControllerWrapper(), chapter.getParent());
    }

    @Test
    public void lockHidesTheControlsAndAPauseWhileLockedKeepsThemHidden() throws Exception {
        VideoView video = host(INIT);
        video.play();
        idle(100);
        // Locking hides the controls, and a pause while locked leaves them hidden until lock_btn
        // is clicked.
        video.findViewById(R.id.control_lock_btn).performClick();
        View controls = video.getConView().getControllerWrapper();
        assertEquals(View.GONE, controls.getVisibility());
        video.pause();
        assertEquals(View.GONE, controls.getVisibility());
        video.findViewById(R.id.lock_btn).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void speedPanelListsEnabledSpeedsAndAChoiceSetsTheSpeed() throws Exception {
        VideoView video = host(INIT);
        video.findViewById(R.id.speed).performClick();
        ViewGroup rows = video.findViewById(R.id.speed_id);
        assertTrue(rows.isShown());
        String[] labels = new String[rows.getChildCount()];
        TextView chosen = null;
        for (int i = 0; i < labels.length; i++) {
            TextView row = (TextView) rows.getChildAt(i);
            labels[i] = row.getText().toString();
            if (labels[i].equals("1.5x")) chosen = row;
            // Only the selected speed, 1.0x, uses the main color.
            assertEquals(labels[i].equals("1.0x"), row.getCurrentTextColor() == video.getContext().getColor(R.color.video_main_color));
        }
        // Sorting lets the check ignore the order of the rows.
        java.util.Arrays.sort(labels);
        assertArrayEquals(new String[]{"1.0x", "1.5x"}, labels);
        // Choosing 1.5x updates the label, closes the panel and stores the value in
        // GlobalConstants.initSpeed.
        chosen.performClick();
        idle(10);
        assertEquals("1.5x", text(video, R.id.speed));
        assertFalse(rows.isShown());
        assertEquals("1.5x", GlobalConstants.initSpeed);
        // A new view with the same options starts at the kept 1.5x, because 1.5 is offered.
        assertEquals("1.5x", text(host(INIT), R.id.speed)); // the route's kept speed, when offered
        // The replacement drops 1.5 and offers 2.0 as select; since the kept 1.5x is not offered,
        // the select value 2.0x is used.
        VideoView other = host(INIT.replace("\"1.5\":\"1\",\"2.0\":\"0\",\"select\":\"1.0\"", "\"2.0\":\"1\",\"select\":\"2.0\""));
        other.play();
        idle(100);
        assertEquals("2.0x", text(other, R.id.speed)); // else the select
        // Restores both statics so later tests start at 1.0x with no route speed.
        GlobalConstants.initSpeed = "1.0x";
        VideoView.routeSpeed = null;
    }

    @Test
    public void wifiTipShowsTheSizeWithItsUnitAndContinuePlays() throws Exception {
        VideoView video = host(INIT);
        video.showWifiTip(3500000);
        // Sizes are divided by 1024 per unit: 3500000 / 1024 / 1024 is about 3.34, shown as
        // "3.3M".
        assertEquals("You are not on Wi-Fi: playing will use 3.3M of mobile data", text(video, R.id.wifi_tip));
        video.showWifiTip(2048);
        // 2048 / 1024 gives "2.0KB", and 500 stays in bytes as "500.0B".
        assertTrue(text(video, R.id.wifi_tip).contains(" 2.0KB "));
        video.showWifiTip(500);
        assertTrue(text(video, R.id.wifi_tip).contains(" 500.0B "));
        // The continue button hides the tip wrapper and starts playback.
        video.findViewById(R.id.wifi_tip_btn).performClick();
        idle(100);
        assertEquals(View.GONE, video.findViewById(R.id.wifi_tip_wrapper).getVisibility());
        assertTrue(video.isPlaying());
    }

    @Test
    public void maskShowsAFittedImageOrATextNeverBoth() throws Exception {
        VideoView video = host(INIT);
        View image = video.findViewById(R.id.mask_img);
        View text = video.findViewById(R.id.mask_text);
        video.getConView().setMaskBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50);
        // A 200x100 bitmap is shown at 70x35 dp, keeping its 2:1 ratio.
        assertEquals(DisplayUtils.dip2px(video.getContext(), 70) + "x" + DisplayUtils.dip2px(video.getContext(), 35),
                image.getLayoutParams().width + "x" + image.getLayoutParams().height);
        assertEquals(View.VISIBLE + " " + View.INVISIBLE, image.getVisibility() + " " + text.getVisibility());
        // Setting text hides the image, and 80 becomes an alpha of 0.8.
        video.getConView().setMaskText("user 7", 80);
        assertEquals(View.INVISIBLE + " " + View.VISIBLE, image.getVisibility() + " " + text.getVisibility());
        assertEquals(0.8f, text.getAlpha(), 0.001);
    }

    @Test
    public void subtitleAndDanmuButtonsSwapIconsByLanguage() throws Exception {
        VideoView video = host(INIT);
        video.findViewById(R.id.subtitleCn).performClick();
        assertEquals(R.drawable.icon_subtitle_on_cn, icon(video, R.id.subtitleCn));
        video.findViewById(R.id.subtitleCn).performClick();
        assertEquals(R.drawable.icon_subtitle_off_cn, icon(video, R.id.subtitleCn));
        // The stored language selects the icon set: en_us gives the English open icon, and zh_cn
        // the Chinese close icon on the next click.
        video.getContext().getSharedPreferences("student_app_language", 0).edit().putString("student_app_language", "en_us").commit();
        video.findViewById(R.id.danmuEN).performClick();
        assertEquals(R.drawable.danmu_open_en, icon(video, R.id.danmuEN));
        // The aiDanmu view is shown while danmu is open and hidden once it is closed.
        assertTrue(video.findViewById(R.id.aiDanmu).isShown());
        video.getContext().getSharedPreferences("student_app_language", 0).edit().putString("student_app_language", "zh_cn").commit();
        video.findViewById(R.id.danmuEN).performClick();
        assertEquals(R.drawable.danmu_close_cn, icon(video, R.id.danmuEN));
        assertFalse(video.findViewById(R.id.aiDanmu).isShown());
    }

    @Test
    public void buttonsAndPipFollowTheOptions() throws Exception {
        // With both flags false, setting is gone, note_btn is invisible and pip is gone.
        VideoView hidden = host(INIT.replace("\"showSetBtn\":true,\"showShareBtn\":true", "\"showSetBtn\":false,\"showShareBtn\":false"));
        assertEquals(View.GONE, hidden.findViewById(R.id.setting).getVisibility());
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.note_btn).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.pip).getVisibility());
        // The feature is set on the shadow package manager that the later host() calls also see,
        // so the pip button then follows hidePipBtnFlag as the two asserts show.
        shadowOf(hidden.getContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        assertEquals(View.VISIBLE, host(INIT).findViewById(R.id.pip).getVisibility());
        assertEquals(View.GONE, host(INIT.replace("\"hidePipBtnFlag\":true", "\"hidePipBtnFlag\":false")).findViewById(R.id.pip).getVisibility());
    }

    @Test
    public void timeFormatAndCompletedSegments() throws Exception {
        // Milliseconds are truncated to whole seconds and minutes are not wrapped into hours: 999
        // gives 00:00, 65000 gives 01:05 and 4500000 gives 75:00, for both the float and the long
        // forms.
        assertEquals("00:00 00:59 01:05 75:00", TimeFormater.timerTranser(999f) + " " + TimeFormater.timerTranser(59999L)
                + " " + TimeFormater.timerTranser(65000f) + " " + TimeFormater.timerTranser(4500000L));
        CourseCompleteProgressView view = new CourseCompleteProgressView(host(INIT).getContext(), null);
        // Surrounding spaces are tolerated; the non-numeric item, the reversed 40-35 and the lone
        // 7 are dropped.
        view.parseData("0-30, 60-90,bad,40-35,7");
        assertEquals("0-30 60-90", segments(view));
        // null clears every segment.
        view.parseData(null);
        assertEquals("", segments(view));
    }

    private static String segments(CourseCompleteProgressView view) {
        StringBuilder b = new StringBuilder();
        for (long[] s : view.segments) b.append(b.length() == 0 ? "" : " ").append(s[0]).append('-').append(s[1]);
        return b.toString();
    }

    private static void drag(View bar, float fraction) {
        // The x position lies inside the padded track at the given fraction, so 0.5 is the middle
        // of the usable width.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point act as a tap on the bar, followed by 10 ms of looper
        // time for the seek to apply.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        idle(10);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v, int id) {
        // The shadow reports the resource id the drawable was created from, which lets the tests
        // compare icons by id.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
