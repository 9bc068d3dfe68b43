/*
 * Robolectric tests for MediaPlugin driven through Cordova. Each test runs a plugin action
 * (initUi, openShortVideo, chooseVideoCover) with JSON arguments, grants or denies permissions
 * through the application shadow and reads the choice dialogs and started activities. Results go
 * back through CordovaInterfaceImpl.onActivityResult or onRequestPermissionResult. Picked files
 * are uploaded to a LocalBackend, and the answer to JS shows up in webView.results. A second
 * initUi within two seconds is dropped, so tests that call it more than once sleep 2100 ms between
 * calls.
 */
package com.zxy.studentapp.business.media;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import com.cyvolio.recorder.PreviewFragment;
import com.cyvolio.recorder.RecorderActivity;
import com.cyvolio.recorder.RecorderResult;
import com.cyvolio.recorder.bean.ConfigBean;
import com.zhixueyun.backend.LocalBackend;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.utils.LightCache;
import com.cordova.utils.MediaPlugin;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;
import com.zxy.studentapp.business.media.controller.MediaController;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerTest {

    /**
     * All four permissions the flows check; tests grant a subset to reach the permission prompts.
     */
    private static final String[] ALL = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private LocalBackend backend;
    private Activity activity;
    private CordovaWebViewImpl webView;
    private CordovaInterfaceImpl cordova;
    private MediaPlugin plugin;
    private File picture;

    @Before
    public void setUp() throws Exception {
        // Only the upload endpoint is used here, so the keys are empty.
        backend = new LocalBackend("", "", "");
        backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new CordovaWebViewImpl();
        cordova = new CordovaInterfaceImpl(activity);
        plugin = new MediaPlugin();
        // Initializing binds the plugin to this cordova interface, so activity and permission
        // results sent to it reach the plugin.
        plugin.initialize(cordova, webView);
        picture = new File(activity.getCacheDir(), "pic.jpg");
        // A small file that stands in for the picked picture, the recorded video and the cover's
        // video path.
        Files.write(picture.toPath(), "jpeg".getBytes());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void photoRequestOffersPicturesThenUploadsThePickAndAnswersJs() throws Exception {
        grant(ALL);
        initUi("[{\"type\":\"photo\",\"num\":2,\"url\":\"" + backend.url() + "/upload\",\"extParam\":\"x1\"}]");
        assertArrayEquals(new CharSequence[]{"Take a photo", "Choose pictures"}, items());
        tap(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", started.intent.getType());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Returning the file's URI starts an upload that carries extParam x1 and answers JS with
        // code 200 and the file name.
        cordova.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        await(() -> !webView.results.isEmpty());
        assertEquals("{\"code\":200,\"files\":[\"pic.jpg\"]}", webView.results.get(0).getMessage());
        assertTrue(backend.lastUpload.contains("x1"));
    }

    @Test
    public void missingPermissionIsAskedAndReplayedAfterGrantAndDenialStops() throws Exception {
        initUi("[{\"type\":\"photo\",\"num\":1}]");
        // Without permissions, initUi only requests them under REQUEST_CODE_UI_CONSUMER.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MediaController.REQUEST_CODE_UI_CONSUMER, request.requestCode);
        // A denial, -1, stops the flow with no dialog; after granting, an all-0 answer replays
        // initUi and shows the two choices.
        answer(request, 0, -1);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        grant(ALL);
        answer(request, 0, 0);
        assertEquals(2, items().length);
    }

    @Test
    public void beanDecidesTheBusiness() throws Exception {
        grant(ALL);
        String video = "{\"type\":\"video\",\"num\":1,\"url\":\"u\"}";
        initUi("[{\"type\":\"file\"}," + video + ",{\"type\":\"photo\",\"byCamera\":true}]");
        assertEquals("*/*", startedIntent().getType());
        Thread.sleep(2100);
        initUi("[" + video + "]");
        assertArrayEquals(new CharSequence[]{"Record a video", "Choose a video"}, items());
        Thread.sleep(2100);
        initUi("[" + video.replace("}", ",\"onlyAlbumVideo\":true}") + "]");
        assertEquals("video/*", startedIntent().getType());
        Thread.sleep(2100);
        initUi("[{\"type\":\"photo\",\"byCamera\":true}]");
        // byCamera starts the image-capture activity, and onlyPhotoType 2 opens GET_CONTENT
        // without a dialog.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, startedIntent().getAction());
        Thread.sleep(2100);
        initUi("[{\"type\":\"photo\",\"num\":1,\"onlyPhotoType\":2}]");
        assertEquals(Intent.ACTION_GET_CONTENT, startedIntent().getAction());
    }

    @Test
    public void secondInitUiWithinTwoSecondsIsDropped() throws Exception {
        grant(ALL);
        initUi("[{\"type\":\"photo\",\"byCamera\":true}]");
        assertNotNull(startedIntent());
        initUi("[{\"type\":\"photo\",\"byCamera\":true}]");
        // The immediate second call starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void openShortVideoRecordsWithTheRequestConfigAndUploads() throws Exception {
        grant(ALL);
        // recordVideoOption is a JSON string nested in the JSON, hence the escaped quotes, and
        // becomes the ConfigBean passed to RecorderActivity.
        plugin.execute("openShortVideo", args("[{\"type\":\"video\",\"url\":\"" + backend.url()
                + "/upload\",\"recordVideoOption\":\"{\\\"isFrontCamera\\\":true,\\\"upperRecordTimeLimit\\\":9}\"}]"), callback());
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecorderActivity.class.getName(), started.intent.getComponent().getClassName());
        ConfigBean config = (ConfigBean) started.intent.getSerializableExtra(RecorderActivity.EXTRA_CONFIG);
        assertTrue(config.isFrontCamera());
        assertEquals(9, config.getUpperRecordTimeLimit());
        // A RecorderResult returned under PreviewFragment.EXTRA_RESULT is uploaded like a picked
        // file.
        cordova.onActivityResult(started.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PreviewFragment.EXTRA_RESULT, new RecorderResult(picture.getPath(), 3, 640, 480)));
        await(() -> !webView.results.isEmpty());
        assertEquals("{\"code\":200,\"files\":[\"pic.jpg\"]}", webView.results.get(0).getMessage());
    }

    @Test
    public void chooseVideoCoverChecksThePath() throws Exception {
        grant(ALL);
        // Without localIndexPath the bundled path message is shown; for a missing file, text
        // cached under the key replaces it.
        cover("[{\"type\":\"photo\"}]");
        assertEquals("The video path is not right", ShadowToast.getTextOfLatestToast());
        activity.getSharedPreferences(LightCache.PREFS_NAME, 0).edit().putString("zxy.1067738", "gone").commit();
        cover("[{\"type\":\"photo\",\"localIndexPath\":\"/no/such.mp4\"}]");
        assertEquals("gone", ShadowToast.getTextOfLatestToast());
        cover("[{\"type\":\"photo\",\"localIndexPath\":\"" + picture + "\"}]");
        assertEquals("image/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
    }

    @Test
    public void recordingVideoAsksForAudioFirst() throws Exception {
        // Storage and camera are granted but not audio, so recording asks for the microphone and
        // first shows an explanation titled "Microphone permission".
        grant("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        initUi("[{\"type\":\"video\",\"num\":1,\"url\":\"u\"}]");
        tap(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MediaController.REQUEST_CODE_TAKE_VIDEO, request.requestCode);
        assertEquals("Microphone permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        startedIntent(); // the system's permission screen
        grant(ALL);
        // Once audio is granted and the request is answered, the video-capture activity starts.
        answer(request, 0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void activityResultIgnoresCancelAndEmptyData() throws Exception {
        // A result the plugin never asked for is ignored.
        plugin.onActivityResult(32, Activity.RESULT_OK, new Intent());
        grant(ALL);
        initUi("[{\"type\":\"photo\",\"byCamera\":true,\"url\":\"" + backend.url() + "/upload\"}]");
        startedIntent();
        // A canceled result and an OK result without data both leave JS without an answer.
        cordova.onActivityResult(31, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(picture)));
        cordova.onActivityResult(31, Activity.RESULT_OK, null);
        Thread.sleep(300);
        assertTrue(webView.results.isEmpty());
    }

    @Test
    public void parseDetailRules() throws Exception {
        grant(ALL);
        initUi("[{\"type\":\"photo\",\"extParam\":\"first\",\"onlyPhotoType\":1},{\"type\":\"video\",\"num\":1,\"url\":\"u\",\"extParam\":\"last\"}]");
        // Waits for the dialog, so the array has been parsed before the bean is read.
        items();
        // When both entries carry extParam, the last one wins and is also copied to
        // GlobalConstants.sExtraParam.
        assertEquals("last", GlobalConstants.sExtraParam);
        DispatcherDetailBean bean = bean();
        assertEquals("last", bean.getExtParam());
        // pathJoin and videoMaxSize are -1 when absent, and the video entry makes isNeedVideo
        // true.
        assertEquals(-1, bean.getPathJoin());
        assertEquals(-1, bean.getVideoMaxSize());
        assertTrue(bean.isNeedVideo());
    }

    @Test
    public void explanationBelongsToTheNextCheckOnly() throws Exception {
        grant(ALL);
        initUi("[{\"type\":\"video\",\"num\":1,\"url\":\"u\"}]");
        tap(0);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, startedIntent().getAction());
        // With read storage now denied, chooseVideoCover requests it, while the latest dialog is
        // still the list dialog, so no explanation carries over from the video check.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.READ_EXTERNAL_STORAGE");
        cover("[{\"type\":\"photo\"}]");
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getListView());
    }

    private DispatcherDetailBean bean() throws Exception {
        // Reads the parsed bean through the private fields controller, businessController and
        // bean.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(plugin.controller, "businessController"), "bean");
    }

    private void cover(String json) throws Exception {
        plugin.execute("chooseVideoCover", args(json), callback());
        idle();
    }

    private void answer(ShadowActivity.PermissionsRequest request, int... results) throws Exception {
        // Results follow the order of the requested permissions; 0 is
        // PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions, results);
    }

    private void initUi(String json) throws Exception {
        plugin.execute("initUi", args(json), callback());
        idle();
    }

    private CallbackContext callback() {
        return new CallbackContext("cb", webView);
    }

    private static CordovaArgs args(String json) throws Exception {
        return new CordovaArgs(new JSONArray(json));
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private CharSequence[] items() {
        // Waits until any dialog exists, then returns the items of the latest one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getItems();
    }

    private void tap(int item) {
        items();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private Intent startedIntent() {
        // Peeks so that waiting consumes nothing, then takes the intent so the next call sees the
        // following one.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        // Up to 150 rounds of 20 ms, about 3 s, draining the main looper each round so the
        // plugin's posted work can finish.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
