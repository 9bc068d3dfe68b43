/*
 * Runs VideoView through a scripted sequence of user actions under Robolectric with native
 * graphics and prints its state after each one. It registers the video path with the shadow media
 * player so playback can be prepared, builds an AppCompat-themed activity holding the view, and
 * calls setUp with the init JSON and, if given, a subtitle file. Each step becomes a click on a
 * control, a direct call on the view or an advance of the main looper's clock, followed by 100 ms
 * of looper time and a state dump. The last screen is saved as a PNG.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zxy.video.views.VideoView;
import com.zxy.videolib.R;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Hosts VideoView in an activity. Input (system properties): video.path, video.duration (ms; the
 * example plays the device, telling Robolectric's MediaPlayer the file's length), video.init (the
 * init JSON, or @file), video.subtitle (an SRT file), video.steps (comma-separated: play, pause,
 * wait:SECONDS, seek:PERCENT, full, lock, speed, speed:1.5x, volume, ratio, subtitle, danmu, tap,
 * wifi:BYTES, continue, back), video.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExample {

    @Test
    public void run() throws Exception {
        String path = Screenshot.arg("video.path", "/tmp/video.mp4");
        // MediaInfo takes the duration in milliseconds and a preparation delay, here 0, so the
        // shadow player can prepare this path at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(Integer.parseInt(Screenshot.arg("video.duration", "90000")), 0));
        String init = Screenshot.arg("video.init", "{\"courseRouteFlag\":true,\"containAudio\":true,\"routeFlag\":true,"
                + "\"options\":{\"showSetBtn\":true,\"showShareBtn\":true,\"useNewRule\":true},"
                + "\"speed\":{\"1.0\":\"1\",\"1.5\":\"1\",\"2.0\":\"1\",\"select\":\"1.0\"}}");
        // A value starting with @ names a file that is read as UTF-8, e.g. @/tmp/init.json.
        if (init.startsWith("@")) init = new String(Files.readAllBytes(Paths.get(init.substring(1))), "UTF-8");

        org.robolectric.android.controller.ActivityController<Activity> host = Robolectric.buildActivity(Activity.class);
        Activity activity = host.get();
        // The theme is set on the activity before setup() creates it, so it is in place before any
        // view is inflated.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        host.setup();
        FrameLayout root = new FrameLayout(activity);
        VideoView video = new VideoView(activity, null);
        // The player spans the full width and is a fixed 600 pixels tall.
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        video.setHostListener(action -> System.out.println("  host app asked to: " + action));
        video.setUp(path, new JSONObject(init));
        String subtitle = Screenshot.arg("video.subtitle", "");
        if (!subtitle.isEmpty()) video.setSubtitlePath(subtitle);
        // Advances the main looper 100 ms so posted setup work runs before the first dump.
        idle(100);
        print(activity, video, "set up");

        for (String step : Screenshot.arg("video.steps", "play,wait:3,pause,seek:50,play,wait:2,full,speed,speed:1.5x,volume").split(",")) {
            // The limit of 2 keeps everything after the first colon as the value: speed:1.5x gives
            // speed and 1.5x, and a step without a colon gives one element.
            String[] p = step.split(":", 2);
            switch (p[0]) {
                // Both steps click the same button, so the result depends on the current state;
                // two plays in a row toggle playback.
                case "play": case "pause": activity.findViewById(R.id.big_play_btn).performClick(); break;
                // Seconds may be fractional: wait:0.5 advances the looper 500 ms, and timed
                // updates such as progress run during it.
                case "wait": idle((long) (Double.parseDouble(p[1]) * 1000)); break;
                case "seek":
                    SeekBar bar = activity.findViewById(R.id.progress);
                    // setProgress alone does not call these, so the view's seek start and end
                    // calls are made around it as for a drag; seek:50 sets progress 50.
                    video.onStartSeek();
                    bar.setProgress(Integer.parseInt(p[1]));
                    video.onSeekTo();
                    break;
                case "full": activity.findViewById(R.id.fullscreen).performClick(); break;
                // Picks lock_btn while the view reports locked and control_lock_btn otherwise.
                case "lock": activity.findViewById(video.isLocked() ? R.id.lock_btn : R.id.control_lock_btn).performClick(); break;
                case "speed":
                    // speed alone clicks the speed button; speed:VALUE clicks the panel row whose
                    // text equals VALUE exactly.
                    if (p.length == 1) activity.findViewById(R.id.speed).performClick();
                    else speedRow(video, p[1]).performClick();
                    break;
                case "volume": activity.findViewById(R.id.volumebtn).performClick(); break;
                case "ratio": activity.findViewById(R.id.ratio_btn).performClick(); break;
                case "subtitle": activity.findViewById(R.id.subtitleCn).performClick(); break;
                case "danmu": activity.findViewById(R.id.danmuEN).performClick(); break;
                case "tap":
                    View controls = video.getConView().getControllerWrapper();
                    // A DOWN then UP at (100, 100) with zero times forms a single tap on the
                    // controller wrapper.
                    controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
                    controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
                    break;
                // The value is a byte count parsed as a float, e.g. wifi:52428800.
                case "wifi": video.showWifiTip(Float.parseFloat(p[1])); break;
                case "continue": activity.findViewById(R.id.wifi_tip_btn).performClick(); break;
                case "back": activity.findViewById(R.id.video_back).performClick(); break;
                // An unknown step stops the run and names the step.
                default: throw new IllegalArgumentException(step);
            }
            idle(100);
            print(activity, video, step);
        }
        Screenshot.save(activity, Screenshot.arg("video.png", "/tmp/video.png"));
    }

    /**
     * Casts every child of the speed panel to TextView and returns the first whose text equals
     * speed; throws if none matches.
     */
    private static View speedRow(VideoView video, String speed) {
        ViewGroup rows = video.findViewById(R.id.speed_id);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(speed)) return rows.getChildAt(i);
        }
        throw new IllegalArgumentException("no speed " + speed);
    }

    private static void print(Activity a, VideoView video, String step) {
        StringBuilder b = new StringBuilder(step + ":");
        b.append(" playing=").append(video.isPlaying()).append(" full=").append(video.isFullScreen())
                .append(" locked=").append(video.isLocked());
        b.append("\n  time ").append(text(a, R.id.current)).append(" / ").append(text(a, R.id.total))
                .append(" progress ").append(((SeekBar) a.findViewById(R.id.progress)).getProgress()).append('%')
                .append(", speed ").append(text(a, R.id.speed)).append(", ratio ").append(text(a, R.id.ratio_btn));
        b.append("\n  big button ").append(icon(a, R.id.big_play_btn)).append(", volume ").append(icon(a, R.id.volumebtn))
                .append(", subtitle ").append(icon(a, R.id.subtitleCn)).append(", danmu ").append(icon(a, R.id.danmuEN));
        b.append("\n  shown:");
        // isShown needs the view and every ancestor to be visible and attached, so a control in a
        // hidden panel is left out; ids not in the layout give null and are skipped.
        for (int id : new int[]{R.id.layout_bottom, R.id.big_play_btn, R.id.video_back, R.id.share_btn, R.id.note_btn,
                R.id.video_change_audio, R.id.setting, R.id.pip, R.id.lock_btn, R.id.wifi_tip_wrapper, R.id.aiDanmu}) {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) b.append(' ').append(a.getResources().getResourceEntryName(id));
        }
        View panel = video.findViewById(R.id.speed_id);
        if (panel != null && panel.isShown()) b.append(" speed-panel");
        // wifi_tip is assumed to be in the layout; unlike the list above, it is not null-checked.
        if (a.findViewById(R.id.wifi_tip).isShown()) b.append("\n  wifi tip: ").append(text(a, R.id.wifi_tip));
        // The parent of the English line holds both subtitle lines; its second child's text is
        // printed after the English one.
        View subtitles = (View) video.findViewById(R.id.subtitle_en_text).getParent();
        if (subtitles.isShown()) {
            b.append("\n  subtitles: \"").append(((TextView) subtitles.findViewById(R.id.subtitle_en_text)).getText()).append('"');
            b.append(" over \"").append(((TextView) ((ViewGroup) subtitles).getChildAt(1)).getText()).append('"');
        }
        if (a.isFinishing()) b.append("\n  the screen closed");
        System.out.println(b);
    }

    private static CharSequence text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText();
    }

    private static String icon(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // A null drawable gives 0, and any id of 0 or less prints as (bitmap) instead of a
        // resource name.
        int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        return res <= 0 ? "(bitmap)" : a.getResources().getResourceEntryName(res);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running each task that comes due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
