/*
 * Registers two cameras with ShadowCamera, launches RecorderActivity with a path and an optional
 * ConfigBean, and then plays a user. The user optionally switches camera, presses the progress
 * button, drags upward, holds for a time measured on the main looper clock, and releases. After
 * the release it either reports that no preview appeared or prints the preview text, taps confirm
 * and prints the result the activity set.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.cyvolio.recorder.PreviewFragment;
import com.cyvolio.recorder.R;
import com.cyvolio.recorder.RecorderActivity;
import com.cyvolio.recorder.bean.ConfigBean;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the recorder as a user would, with the user's input as system properties:
 * rec.path, rec.front, rec.flip, rec.min, rec.max, rec.abort, rec.message (leave all config values
 * out for no ConfigBean: rec.config=false), rec.hold (seconds), rec.switch, rec.zoom (steps up),
 * rec.png. The example plays the device: a back camera 0 and a front camera 1 that can zoom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderExample {

    @Test
    public void run() throws Exception {
        // Both cameras are registered before launch, so the activity can open either.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Intent intent = new Intent().putExtra(RecorderActivity.EXTRA_PATH, Screenshot.arg("rec.path", "/tmp/recorder.mp4"));
        // With rec.config=false the intent carries only the path and no ConfigBean at all.
        if (Boolean.parseBoolean(Screenshot.arg("rec.config", "true"))) {
            intent.putExtra(RecorderActivity.EXTRA_CONFIG, new ConfigBean(
                    Boolean.parseBoolean(Screenshot.arg("rec.front", "false")),
                    Boolean.parseBoolean(Screenshot.arg("rec.flip", "true")),
                    Integer.parseInt(Screenshot.arg("rec.min", "3")),
                    Integer.parseInt(Screenshot.arg("rec.max", "15")),
                    Boolean.parseBoolean(Screenshot.arg("rec.abort", "false")),
                    Screenshot.arg("rec.message", "")));
        }
        ActivityController<RecorderActivity> controller =
                Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        RecorderActivity activity = controller.get();
        idle(0);
        // addCamera opened both cameras before launch, so 1 can also mean the activity opened
        // none.
        System.out.println("camera open: " + ShadowCamera.getLastOpenedCameraId());

        if (Boolean.parseBoolean(Screenshot.arg("rec.switch", "false"))) {
            // The click goes to the view with id recorder_flash; the camera id is read again only
            // after the wait below.
            activity.findViewById(R.id.recorder_flash).performClick();
            idle(0);
            Thread.sleep(1200); // the controller waits a second off the main thread
            idle(100);
            System.out.println("switched, camera open: " + ShadowCamera.getLastOpenedCameraId());
        }

        View button = activity.findViewById(R.id.recorder_progress);
        // The press at y 10 goes to the progress button, and each move then goes 20 px higher than
        // the last: with rec.zoom=2 the moves are at y -10 and -30.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        int zoom = Integer.parseInt(Screenshot.arg("rec.zoom", "0"));
        for (int i = 1; i <= zoom; i++) {
            touch(button, MotionEvent.ACTION_MOVE, 10 - 20 * i);
        }
        if (zoom > 0) {
            TextView scale = activity.findViewById(R.id.recorder_scale);
            System.out.println("zoom label: " + (scale.getVisibility() == View.VISIBLE ? scale.getText() : "(hidden)"));
        }
        // The hold is read as a double of seconds, so 2.5 advances the clock by 2500 ms while the
        // button stays pressed.
        idle((long) (Double.parseDouble(Screenshot.arg("rec.hold", "5")) * 1000));
        // The screenshot is taken during the hold, before the button is released.
        Screenshot.save(activity, Screenshot.arg("rec.png", "/tmp/recorder.png"));
        touch(button, MotionEvent.ACTION_UP, 10);
        idle(100);

        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View confirm = activity.findViewById(R.id.preview_confirm);
        // Without a confirm view no preview opened, and the run ends after reporting whether the
        // activity is finishing.
        if (confirm == null) {
            System.out.println("no preview; finishing: " + activity.isFinishing());
            return;
        }
        TextView info = activity.findViewById(R.id.preview_info);
        System.out.println("preview: " + info.getText());
        confirm.performClick();
        // getResultIntent is what the activity passed to setResult; the recorder's result sits
        // under EXTRA_RESULT.
        System.out.println("result: " + shadowOf(activity).getResultIntent()
                .getSerializableExtra(PreviewFragment.EXTRA_RESULT) + " finishing: " + activity.isFinishing());
    }

    /** A camera of the device, with four zoom steps (1.25x, 1.5x, 2x, 3x). */
    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        // The zoom values go on this camera's Parameters: max-zoom 4 is the index of the last of
        // the five zoom-ratios, which are ratios times 100, so 300 means 3x.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        parameters.set("zoom", "0");
        parameters.set("zoom-ratios", "100,125,150,200,300");
        camera.release();
    }

    public static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 10 and the meta state is 0; idle(0)
        // then runs what the touch posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        idle(0);
    }

    public static void idle(long millis) {
        // idleFor advances the main looper's clock by millis and runs each task due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
