/*
 * Drives PelvadorLauncherImpl end to end against a LocalBackend. The backend is started and wired
 * in first, then the launcher registers, then the fake live service learns the webinar named in
 * the detail JSON, and only then is one launch call made. settle() lets background HTTP calls
 * finish and runs their main-thread callbacks. The run then prints any dialog, optionally takes
 * its positive button, and reports the access query, user edit, broadcasts and toast that the
 * backend and Robolectric recorded, before stopping the backend.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.google.gson.Gson;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.WebinarInfoRemote;
import com.pelvador.uilibs.PelvadorLauncherImpl;
import com.pelvador.uilibs.bean.PelvadorDetailInfo;
import com.zhixueyun.backend.LocalBackend;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.http.HttpUtils;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the host app of the live part: starts the local backend, registers, then makes one call
 * with the user's detail JSON. Input (system properties): live.call (appwatch, pcwatch, playback,
 * push), live.detail (JSON, or @file; "{backend}" stands for the local backend's address),
 * live.status and live.subject (the webinar the live service knows; live.error=code:message makes
 * it fail instead), live.password and live.thirdUserId (the access check's answer), live.watch
 * (true: take the dialog's "watch instead").
 */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {

    @Test
    public void run() throws Exception {
        LocalBackend backend = new LocalBackend("app-key", "edit-secret", "access-token");
        // The backend's address replaces both the app's backend URL and the public service host,
        // so the run's HTTP calls to either go to the local server.
        String url = backend.start();
        GlobalConstants.backendUrl = url;
        HttpUtils.redirect("https://saas-open.pelvador.com", url);
        // The access check's answer is set before any launch call, as the default detail's access
        // URL points at {backend}/access.
        backend.setAccess("/access", Screenshot.arg("live.password", "pwd"), Screenshot.arg("live.thirdUserId", ""));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelvadorLauncherImpl launcher = new PelvadorLauncherImpl();
        launcher.register(activity, "", "");
        // Registration finishes off the test thread, so the loop polls APP_KEY every 50 ms for at
        // most 100 rounds, about 5 s, and the run goes on even if it stays empty.
        for (int i = 0; i < 100 && PelvadorSDK.APP_KEY.isEmpty(); i++) Thread.sleep(50);
        System.out.println("registered: app key " + PelvadorSDK.APP_KEY + ", edit secret " + GlobalConstants.VH_CHANGE_INFO_SECRECTKEY);

        String detail = Screenshot.arg("live.detail", "{\"webCastId\":\"w1\",\"id\":\"7\",\"appID\":\"app\","
                + "\"viewUrl\":\"https://view/\",\"pelvadorAccessUrl\":\"{backend}/access\","
                + "\"globalCurrentUserInfo\":{\"id\":\"u1\",\"fullName\":\"Li Lei\"},\"pelvadorExtendInfo\":{\"liveMode\":2}}");
        // A value starting with @ is a file path, read as UTF-8; the replace below then fills in
        // the backend address for either form.
        if (detail.startsWith("@")) detail = new String(Files.readAllBytes(Paths.get(detail.substring(1))), "UTF-8");
        detail = detail.replace("{backend}", url);
        // Only the webCastId is taken from the parsed detail, to tell the fake live service which
        // webinar to answer for; the launcher still gets the raw JSON.
        String webinar = new Gson().fromJson(detail, PelvadorDetailInfo.class).getWebCastId();
        String error = Screenshot.arg("live.error", "");
        WebinarInfoRemote.getInstance().addWebinar(webinar, Integer.parseInt(Screenshot.arg("live.status", "1")),
                Screenshot.arg("live.subject", "Live class"));
        if (!error.isEmpty()) {
            // The limit of 2 keeps any further colons inside the message; "404" alone gives an
            // empty message, and a non-numeric code throws NumberFormatException.
            String[] e = error.split(":", 2);
            WebinarInfoRemote.getInstance().addError(webinar, Integer.parseInt(e[0]), e.length > 1 ? e[1] : "");
        }

        String call = Screenshot.arg("live.call", "appwatch");
        switch (call) {
            case "pcwatch": launcher.startPcWatch(activity, detail, null); break;
            case "playback": launcher.startWatchPlayBack(activity, detail, null); break;
            case "push": launcher.startAppPush(activity, detail, null); break;
            // Any value not matched above, appwatch included, ends here.
            default: launcher.startAppWatch(activity, detail);
        }
        settle();
        // Null means no dialog was shown during the run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
            if (Boolean.parseBoolean(Screenshot.arg("live.watch", "false"))) {
                // Clicking the positive button starts new calls, so the run settles again before
                // reading what the backend saw.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
            }
        }
        if (backend.lastAccessQuery != null) System.out.println("access check: ?" + backend.lastAccessQuery);
        if (backend.lastEdit != null) System.out.println("user edit: " + backend.lastEdit);
        // Robolectric records the broadcasts the application sent; each is printed with its
        // extras.
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            System.out.println("broadcast " + intent.getAction() + ": " + describe(intent));
        }
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        backend.stop();
    }

    private static String describe(Intent intent) {
        if (intent.getExtras() == null) return "(no extras)";
        StringBuilder b = new StringBuilder();
        for (String key : intent.getExtras().keySet()) {
            Object v = intent.getExtras().get(key);
            // Serializable values other than numbers and strings, such as beans or lists, are
            // printed as Gson JSON; the rest use toString.
            b.append("\n  ").append(key).append(" = ").append(v instanceof java.io.Serializable && !(v instanceof Number || v instanceof String) ? new Gson().toJson(v) : v);
        }
        return b.toString();
    }

    /** Lets the HTTP calls answer and the main thread run what they posted. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of 50 ms give the HTTP threads about 1.5 s, and each idle runs what they
        // posted to the main thread meanwhile, so callbacks chained over several rounds also run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
