/*
 * Calls MediaPlugin.execute with one action and its JSON args, then acts as user and system for up
 * to ten steps: each step waits for something new and answers one permission request, dialog or
 * activity started for a result. Answers go back through CordovaInterfaceImpl's
 * onRequestPermissionResult and onActivityResult. At the end it reports the latest toast, what the
 * LocalBackend received as an upload and every message the plugin sent to JS.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.cordova.utils.MediaPlugin;
import com.cyvolio.recorder.PreviewFragment;
import com.cyvolio.recorder.RecorderResult;
import com.zhixueyun.backend.LocalBackend;
import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Cordova's part around the MediaPlugin. Input (system properties): media.action (initUi,
 * openShortVideo, chooseVideoCover), media.args (the JSON args; "{backend}" stands for the local
 * server that takes uploads at {backend}/upload), media.permissions (granted, ask-grant, ask-deny),
 * media.choice (the dialog item to tap, from 0), media.files (comma-separated files the picker,
 * camera or recorder hands back).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaExample {

    @Test
    public void run() throws Exception {
        // The backend's keys are empty, as only its upload endpoint is used here.
        LocalBackend backend = new LocalBackend("", "", "");
        String url = backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CordovaWebViewImpl webView = new CordovaWebViewImpl();
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
        MediaPlugin plugin = new MediaPlugin();
        plugin.initialize(cordova, webView);
        String permissions = Screenshot.arg("media.permissions", "granted");
        // Only "granted" grants up front; ask-grant and ask-deny leave the permissions missing, so
        // the plugin has to request them and the loop below answers.
        if (permissions.equals("granted")) {
            shadowOf(activity.getApplication()).grantPermissions(
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        }

        String action = Screenshot.arg("media.action", "initUi");
        String args = Screenshot.arg("media.args", "[{\"type\":\"photo\",\"num\":2,\"url\":\"{backend}/upload\",\"extParam\":\"{\\\"course\\\":1}\"}]")
                .replace("{backend}", url);
        System.out.println("JS calls " + action + " " + args);
        // This is the call JS would make; what the plugin sends back through the CallbackContext
        // lands in webView.sentToJs, printed at the end.
        plugin.execute(action, new CordovaArgs(new JSONArray(args)), new CallbackContext("callback-1", webView));

        ShadowActivity shadow = shadowOf(activity);
        AlertDialog seen = null;
        ShadowActivity.PermissionsRequest answered = null;
        // Each step handles at most one new event and at most ten steps run; a step that finds
        // nothing new ends the loop.
        for (int step = 0; step < 10; step++) {
            // before and shown copy the last handled request and dialog into effectively final
            // locals for the lambda; settle waits until either changes, an activity is started, a
            // JS message or a toast appears.
            ShadowActivity.PermissionsRequest before = answered;
            AlertDialog shown = seen;
            settle(() -> shadow.getLastRequestedPermission() != before || shadow.peekNextStartedActivityForResult() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != shown || !webView.sentToJs.isEmpty() || ShadowToast.shownToastCount() > 0);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ShadowActivity.IntentForResult started = shadow.peekNextStartedActivityForResult();
            // The checks run in a fixed order, permission request first, then a dialog without a
            // list, then a list dialog, then a started activity, so one step answers only the
            // first of these it finds.
            if (request != null && request != answered) {
                answered = request;
                // Any mode other than ask-deny grants, and every permission in the request gets
                // the same result.
                boolean grant = !permissions.equals("ask-deny");
                System.out.println("permission request " + Integer.toHexString(request.requestCode) + " "
                        + Arrays.toString(request.requestedPermissions) + " -> " + (grant ? "granted" : "denied"));
                // Granting on the shadow application before the callback makes the plugin's later
                // permission checks see them as held.
                if (grant) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions, results);
            } else if (dialog != null && dialog != seen && dialog.getListView() == null) {
                seen = dialog;
                System.out.println("dialog explains " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (dialog != null && dialog != seen) {
                seen = dialog;
                System.out.println("dialog offers " + Arrays.toString(shadowOf(dialog).getItems()));
                // The index counts from 0 and defaults to 1, the second item; an index past the
                // items throws.
                int choice = Integer.parseInt(Screenshot.arg("media.choice", "1"));
                System.out.println("user taps " + shadowOf(dialog).getItems()[choice]);
                shadowOf(dialog).clickOnItem(choice);
            } else if (started != null) {
                // The peeked intent is removed here so the next step does not handle it again.
                shadow.getNextStartedActivityForResult();
                Intent intent = started.intent;
                // The permission request's own activity start is skipped, since the first branch
                // answers that request.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) continue; // answered above
                System.out.println("started for result " + started.requestCode + ": " + intent);
                // Every started activity returns RESULT_OK with the files from media.files.
                cordova.onActivityResult(started.requestCode, Activity.RESULT_OK, result(intent));
            } else {
                break;
            }
        }
        // After the loop the run waits up to about 3 s more for a message to JS.
        settle(() -> !webView.sentToJs.isEmpty());
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (backend.lastUpload != null) {
            // Splitting the upload body on filename= gives one more piece than there are file
            // parts, so the count is length minus one.
            System.out.println("server received " + (backend.lastUpload.split("filename=").length - 1) + " file(s) "
                    + (backend.lastUpload.contains("name=\"extParam\"") ? "with extParam" : "without extParam"));
        }
        for (String sent : webView.sentToJs) System.out.println("to JS " + sent);
        backend.stop();
    }

    /** What the picker, camera or recorder hands back: the user's files. */
    private static Intent result(Intent started) {
        String[] files = Screenshot.arg("media.files", "/tmp/a.jpg").split(",");
        Intent result = new Intent();
        // An intent with an explicit component is taken as the recorder's, which answers with a
        // RecorderResult built from the first file; picker and camera intents get a data Uri
        // instead.
        if (started.getComponent() != null) {
            return result.putExtra(PreviewFragment.EXTRA_RESULT, new RecorderResult(files[0], 5, 640, 480));
        }
        result.setData(Uri.fromFile(new File(files[0])));
        if (files.length > 1) {
            // The clip holds the first file as its first item, then the rest in order, so two
            // files give a clip of two items.
            ClipData clip = ClipData.newRawUri("files", Uri.fromFile(new File(files[0])));
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(new File(files[i]))));
            result.setClipData(clip);
        }
        return result;
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 60 rounds, about 3 s, idling the main looper each time;
        // the final idle runs what was posted after done turned true or the time ran out.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }
}
