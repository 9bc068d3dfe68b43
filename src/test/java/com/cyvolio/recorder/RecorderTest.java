/*
 * Robolectric tests that start the recorder activity with an intent holding an output path and an
 * optional ConfigBean, then press, hold, drag or click its views and check toasts, the preview
 * label, the result intent and which camera index opened. The start helper builds and sets up the
 * activity and drains pending work. The hold helper presses the progress view, lets the given time
 * pass and releases it. The cache helper writes strings into LightCache's shared preferences, and
 * later starts show that text in place of the bundled messages. Before each test, a back camera is
 * registered at index 0 and a front camera at index 1.
 */
package com.cyvolio.recorder;

import static examples.RecorderExample.addCamera;
import static examples.RecorderExample.idle;
import static examples.RecorderExample.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.cyvolio.recorder.bean.ConfigBean;
import com.zhixueyun.commonlib.utils.LightCache;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Every activity gets this path in EXTRA_PATH, and the expected RecorderResult carries the
     * same path, so the result reports the path it was given.
     */
    private static final String PATH = "/tmp/test.mp4";

    @Before
    public void cameras() {
        // One test clears this setup and registers its own cameras.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Test
    public void longHoldEndsInPreviewWithResult() {
        // A first start with an 8 to 15 second range; the 4 s hold below succeeds only if the next
        // start without config does not keep this minimum.
        start(config(false, 8, 15));
        RecorderActivity activity = start(null); // the default limits, not the last start's
        // Holding 4000 ms ends in the preview, whose label joins the seconds and the 640x480 size.
        hold(activity, 4000);
        assertEquals("4 s, 640x480", ((TextView) activity.findViewById(R.id.preview_info)).getText().toString());
        activity.findViewById(R.id.preview_confirm).performClick();
        // The result matches by RecorderResult's equals on path, 4 seconds, width and height.
        assertEquals(new RecorderResult(PATH, 4, 640, 480),
                shadowOf(activity).getResultIntent().getSerializableExtra(PreviewFragment.EXTRA_RESULT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortHoldGivesTooShortMessageForEachConfig() {
        // With abort true and min 3, a 1 s hold gets the general message; with abort false the
        // message names the minimum.
        hold(start(config(true, 3, 10)), 1000);
        assertEquals("The video is too short", ShadowToast.getTextOfLatestToast());

        hold(start(config(false, 3, 10)), 1000);
        assertEquals("The video must be longer than 3 seconds", ShadowToast.getTextOfLatestToast());

        // Without a config the general message is used.
        hold(start(null), 1000);
        assertEquals("The video is too short", ShadowToast.getTextOfLatestToast());

        // Cached text replaces the bundled text, and "{1}" is filled with the minimum, so min 3
        // gives "At least 3 s".
        cache("zxy.202780", "Too short!");
        cache("zxy.105140", "At least {1} s");
        hold(start(config(false, 3, 10)), 1000);
        assertEquals("At least 3 s", ShadowToast.getTextOfLatestToast());
        RecorderActivity activity = start(config(true, 3, 10));
        hold(activity, 1000);
        assertEquals("Too short!", ShadowToast.getTextOfLatestToast());
        // A too-short hold never reaches the preview, so its confirm button is absent.
        assertNull(activity.findViewById(R.id.preview_confirm));
    }

    @Test
    public void maximumLengthStopsRecordingByItself() {
        // Max is 2 s. The view is pressed and never released, and 3000 ms pass, yet the preview
        // says 2 s, so recording stopped at the maximum.
        RecorderActivity activity = start(config(false, 1, 2));
        View button = activity.findViewById(R.id.recorder_progress);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        idle(3000);
        assertEquals("2 s, 640x480", ((TextView) activity.findViewById(R.id.preview_info)).getText().toString());
    }

    @Test
    public void switchingCameraReopensTheOtherIndex() throws Exception {
        RecorderActivity activity = start(config(false, 1, 10));
        // With the first flag false, index 0, the back camera, opens first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // recorder_flash is the view these tests click to switch cameras.
        activity.findViewById(R.id.recorder_flash).performClick();
        idle(0);
        // The reopen comes after a delay that the test waits out in real time, then the looper is
        // drained so the posted work runs.
        Thread.sleep(1300);
        idle(100);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void leavingAndReturningKeepsCameraAndRotationInStep() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered so the activity has a sensor to listen to; after
        // returning, exactly one listener must be present, not one per resume.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<RecorderActivity> screen = Robolectric.buildActivity(RecorderActivity.class,
                new Intent().putExtra(RecorderActivity.EXTRA_PATH, PATH)).setup();
        idle(0);
        switchCamera(screen.get(), screen); // left within the switch's delay: no camera reopens
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        screen.restart().resume();
        idle(0);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        switchCamera(screen.get(), null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // After a full pause, stop, restart and resume, index 0 opens again; the next switch then
        // opens index 1, so the switch follows the reopened camera.
        screen.pause().stop().restart().resume();
        idle(0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        switchCamera(screen.get(), null);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * Clicks switch, drains the looper and, when a controller is given, pauses and stops the
     * activity before the delay ends; then it sleeps past the delay and drains again.
     */
    private static void switchCamera(RecorderActivity activity, ActivityController<RecorderActivity> leave) throws Exception {
        activity.findViewById(R.id.recorder_flash).performClick();
        idle(0);
        if (leave != null) leave.pause().stop();
        Thread.sleep(1300);
        idle(100);
    }

    @Test
    public void draggingUpZoomsAndUpdatesTheLabel() {
        RecorderActivity activity = start(config(true, 1, 10));
        View button = activity.findViewById(R.id.recorder_progress);
        TextView label = activity.findViewById(R.id.recorder_scale);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_MOVE, -10);
        // Moving the third touch argument from 10 to -10 gives x 1.25; moving on to -30 gives x
        // 1.50.
        assertEquals("x 1.25", label.getText().toString());
        touch(button, MotionEvent.ACTION_MOVE, -30);
        assertEquals("x 1.50", label.getText().toString());
        touch(button, MotionEvent.ACTION_MOVE, 0);
        touch(button, MotionEvent.ACTION_MOVE, 30);
        // Moving back to 0 and then to 30, below the starting point, hides the zoom label.
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void backClosesTheRecorder() {
        RecorderActivity activity = start(null);
        activity.findViewById(R.id.recorder_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutFrontCameraTheLastBackCameraOpensAndFrontOpensNone() {
        // The default cameras are cleared and three back cameras are added in the order 0, 2, 1.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(2, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        start(null);
        // With no front camera, index 2, the highest, opens rather than index 1, the last one
        // added.
        assertEquals(2, ShadowCamera.getLastOpenedCameraId());
        // The first argument, which config() always sets false, is true here and asks for the
        // front camera; none exists, so an upward drag shows no zoom label.
        RecorderActivity front = start(new ConfigBean(true, true, 1, 10, false, ""));
        View button = front.findViewById(R.id.recorder_progress);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_MOVE, -30);
        assertEquals(View.GONE, front.findViewById(R.id.recorder_scale).getVisibility());
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void failedPrepareShowsTheBundledOrCachedMessage() {
        hold(start(null), 3000);
        assertEquals("The recorder could not be prepared, please try again", ShadowToast.getTextOfLatestToast());
        cache("zxy.202790", "Recorder busy");
        hold(start(null), 3000);
        assertEquals("Recorder busy", ShadowToast.getTextOfLatestToast());
    }

    /** A device whose recorder can't be prepared. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // Any prepare call fails as soon as recording starts.
            throw new IllegalStateException("busy");
        }
    }

    private static ConfigBean config(boolean abort, int min, int max) {
        // Only min, max and abort vary; the other arguments stay fixed for every config built
        // here.
        return new ConfigBean(false, true, min, max, abort, "");
    }

    private static RecorderActivity start(ConfigBean config) {
        Intent intent = new Intent().putExtra(RecorderActivity.EXTRA_PATH, PATH);
        if (config != null) intent.putExtra(RecorderActivity.EXTRA_CONFIG, config);
        // setup() runs the create, start and resume steps, and idle(0) then runs the work they
        // posted, such as opening the camera.
        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, intent).setup().get();
        idle(0);
        return activity;
    }

    private static void hold(RecorderActivity activity, long millis) {
        View button = activity.findViewById(R.id.recorder_progress);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // The time between down and up is the recorded length that the too-short and preview
        // checks depend on.
        idle(millis);
        touch(button, MotionEvent.ACTION_UP, 10);
    }

    private static void cache(String key, String text) {
        // commit writes at once, so the next activity start reads the new text.
        RuntimeEnvironment.getApplication().getSharedPreferences(LightCache.PREFS_NAME, 0)
                .edit().putString(key, text).commit();
    }
}
