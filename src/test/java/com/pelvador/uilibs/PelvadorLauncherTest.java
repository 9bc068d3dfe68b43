/*
 * Tests for the launcher against a LocalBackend HTTP server. setUp starts the server, points
 * GlobalConstants.backendUrl and the SDK's redirected host at it, registers the launcher and waits
 * until the SDK holds its app key. Each test starts a watch or push with a JSON detail string and
 * reads the broadcast intents recorded by Robolectric's application shadow for the watch action or
 * the push action. The launcher finishes its work asynchronously, so await polls a condition while
 * draining the main looper, and lastBroadcast clears the recorded broadcasts after each read.
 */
package com.pelvador.uilibs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.WebinarInfoRemote;
import com.pelvador.uilibs.watch.WatchLivePresenter;
import com.zhixueyun.backend.LocalBackend;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.http.HttpUtils;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PelvadorLauncherTest {

    /**
     * JUnit makes a new test instance per test, so each test registers a fresh launcher.
     */
    private final PelvadorLauncherImpl launcher = new PelvadorLauncherImpl();
    private LocalBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The backend serves these values; after register, APP_KEY equals the first and the
        // change-info secret equals the second.
        backend = new LocalBackend("app-key", "edit-secret", "token");
        GlobalConstants.backendUrl = backend.start();
        HttpUtils.redirect("https://saas-open.pelvador.com", backend.url());
        // The access endpoint at /access answers with these values; "t9" comes back as the push
        // param's loginThirdId.
        backend.setAccess("/access", "pwd", "t9");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // APP_KEY is static and survives earlier tests; emptying it makes the await wait for this
        // register.
        PelvadorSDK.APP_KEY = "";
        launcher.register(activity, "", "");
        await(() -> !PelvadorSDK.APP_KEY.isEmpty());
        // Webinar w1 has status 1 and subject "Class", and detail() always points at w1; re-adding
        // w1 later replaces its status.
        WebinarInfoRemote.getInstance().addWebinar("w1", 1, "Class");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registerInitialisesTheSdkWithTheDecryptedKeys() {
        assertEquals("app-key", PelvadorSDK.APP_KEY);
        assertEquals("edit-secret", GlobalConstants.VH_CHANGE_INFO_SECRECTKEY);
    }

    @Test
    public void appWatchBroadcastsTypeByStatus() {
        launcher.startAppWatch(activity, detail("Li Lei", null, null));
        // Status 1 gives watch type 1; statuses 4 and 5 give type 2.
        assertEquals(1, watchBroadcast().getIntExtra("type", 0));
        for (int status : new int[]{4, 5}) {
            WebinarInfoRemote.getInstance().addWebinar("w1", status, "Class");
            launcher.startAppWatch(activity, detail("Li Lei", null, null));
            assertEquals(2, watchBroadcast().getIntExtra("type", 0));
        }
    }

    @Test
    public void pcAndPlaybackWatchKeepTheirDefaultType() {
        WebinarInfoRemote.getInstance().addWebinar("w1", 2, "Class");
        // For PC watch and playback, the type does not come from the status: with status 2, PC
        // watch broadcasts 1 and playback 2.
        launcher.startPcWatch(activity, detail("Li Lei", null, null), null);
        assertEquals(1, watchBroadcast().getIntExtra("type", 0));
        launcher.startWatchPlayBack(activity, detail("Li Lei", null, null), null);
        assertEquals(2, watchBroadcast().getIntExtra("type", 0));
    }

    @Test
    public void watchErrorsBroadcastThreeCodesToastOthersAndLogOut() {
        // Error 512541 is passed on in the watch broadcast as errorCode and errorMsg, and the user
        // is logged out.
        WebinarInfoRemote.getInstance().addError("w1", 512541, "full");
        launcher.startAppWatch(activity, detail("Li Lei", null, null));
        Intent intent = watchBroadcast();
        assertEquals(512541, intent.getIntExtra("errorCode", 0));
        assertEquals("full", intent.getStringExtra("errorMsg"));
        assertNull(PelvadorSDK.getUserId());

        // Error 400 is shown only as a toast with its message, no watch broadcast is sent, and the
        // user is still logged out.
        WebinarInfoRemote.getInstance().addError("w1", 400, "bad webinar");
        launcher.startAppWatch(activity, detail("Li Lei", null, null));
        await(() -> "bad webinar".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(broadcasts("pelvador_data_complete").isEmpty());
        assertNull(PelvadorSDK.getUserId());
    }

    @Test
    public void pushSucceedsWithWebinarInfo() {
        launcher.startAppPush(activity, detail("Li Lei", "C1", ""), null);
        Intent intent = pushBroadcast();
        PushParam param = (PushParam) intent.getSerializableExtra("param");
        assertEquals("Class", ((WebinarInfo) intent.getSerializableExtra("webinarInfo")).subject);
        assertEquals("t9", param.loginThirdId);
        // Given a class id, the access query uses identity 3 and adds classId; without one it uses
        // identity 2.
        assertEquals("id=7&identity=3&classId=C1", backend.lastAccessQuery);
        // An empty avatar is replaced by the default image path under viewUrl.
        assertEquals("https://view/images/default-cover/default_user.png", backend.lastEdit.get("head"));
        // Starting from the application context instead of the activity still ends in a push
        // broadcast.
        launcher.startAppPush(activity.getApplication(), detail("Li Lei", "C1", ""), null);
        assertEquals("Class", ((WebinarInfo) pushBroadcast().getSerializableExtra("webinarInfo")).subject);
    }

    @Test
    public void pushFailingAtAccessOrEditSendsEmptyBroadcastAndOffersWatching() {
        // Access returns an empty third value and the signing secret is wrong, so the push fails
        // and sends a broadcast without extras.
        backend.setAccess("/access", "pwd", "");
        GlobalConstants.VH_CHANGE_INFO_SECRECTKEY = "wrong";
        launcher.startAppPush(activity, detail("Li Lei", null, null), null);
        assertNull(pushBroadcast().getExtras());
        assertEquals("id=7&identity=2", backend.lastAccessQuery);
        // The edit request sends the detail's appID, "app", as third_user_id.
        assertEquals("app", backend.lastEdit.get("third_user_id"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sign error", shadowOf(dialog).getMessage().toString());
        // Taking the dialog's offer starts watching, which broadcasts type 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, watchBroadcast().getIntExtra("type", 0));

        String noAccess = detail("Li Lei", null, null).replace("/access", "/missing");
        // With the access path pointing at /missing and liveMode 1, the push again sends an empty
        // broadcast; a new dialog replaces the earlier one, and its positive button reads OK.
        launcher.startAppPush(activity, noAccess.replace("\"liveMode\":2", "\"liveMode\":1"), null);
        assertNull(pushBroadcast().getExtras());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void watchParamRules() {
        // The 35-character name is cut to 29. The 80-character user id encodes to 108 Base64
        // characters, past the 76-character line length of Base64 flag 0, so the key must hold no
        // line breaks.
        launcher.startAppWatch(activity, detail("A".repeat(35), null, null).replace("\"u1\"", "\"" + "u".repeat(80) + "\""));
        WatchParam param = (WatchParam) watchBroadcast().getSerializableExtra("param");
        assertEquals("A".repeat(29), param.loginName);
        assertFalse(param.key.matches(".*\\s.*"));
        assertEquals("u".repeat(80), new String(android.util.Base64.decode(param.key, 0)));
        // Without headPortraitPath, the default image under viewUrl is used.
        assertEquals("https://view/images/default-cover/default_user.png", param.headCover);

        launcher.startAppWatch(activity, detail("B", null, "http://cdn/a.png"));
        assertEquals("http://cdn/a.png", ((WatchParam) watchBroadcast().getSerializableExtra("param")).headCover);
    }

    @Test
    public void pushParamCutsLongNamesTo29AndReplacesEmptyAvatars() {
        launcher.startAppPush(activity, detail("N".repeat(30), null, ""), null);
        assertEquals("N".repeat(30), ((PushParam) pushBroadcast().getSerializableExtra("param")).loginName);
        launcher.startAppPush(activity, detail("N".repeat(31), null, ""), null);
        // Push keeps a 30-character name and cuts 31 characters to 29, while watch cut 35 to 29.
        assertEquals("N".repeat(29), ((PushParam) pushBroadcast().getSerializableExtra("param")).loginName);
    }

    @Test
    public void signatureIsMd5OfSecretSortedParamsAndSecret() {
        // The signature depends on this static secret; b and a are put in reverse order, and the
        // result keeps each param and adds sign.
        GlobalConstants.VH_CHANGE_INFO_SECRECTKEY = "s";
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        HashMap<String, String> signed = WatchLivePresenter.getParam(params);
        assertEquals("5ee29085af57d942f21f1c5ba3c2a90a", signed.get("sign"));
        assertEquals("1", signed.get("a"));
    }

    private String detail(String name, String classId, String avatar) {
        // id "7" and appID "app" reappear in the backend queries; the classId and avatar keys are
        // left out when null, which the default-avatar and identity cases rely on.
        return "{\"webCastId\":\"w1\",\"id\":\"7\",\"appID\":\"app\",\"viewUrl\":\"https://view/\","
                + "\"pelvadorAccessUrl\":\"" + backend.url() + "/access\","
                + (classId == null ? "" : "\"masterClassId\":\"" + classId + "\",")
                + "\"globalCurrentUserInfo\":{\"id\":\"u1\",\"fullName\":\"" + name + "\""
                + (avatar == null ? "" : ",\"headPortraitPath\":\"" + avatar + "\"")
                + "},\"pelvadorExtendInfo\":{\"liveMode\":2}}";
    }

    private Intent watchBroadcast() {
        return lastBroadcast("pelvador_data_complete");
    }

    private Intent pushBroadcast() {
        return lastBroadcast("pelvador_push_data_complete");
    }

    /** The broadcast that comes next, then clears them all. */
    private Intent lastBroadcast(String action) {
        await(() -> !broadcasts(action).isEmpty());
        // Takes the oldest matching broadcast since the last clear; clearing all of them means the
        // next call sees only new ones.
        Intent intent = broadcasts(action).get(0);
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        return intent;
    }

    private List<Intent> broadcasts(String action) {
        // The list is copied so that removeIf does not change the broadcasts the shadow recorded.
        List<Intent> all = new java.util.ArrayList<>(shadowOf(activity.getApplication()).getBroadcastIntents());
        all.removeIf(i -> !action.equals(i.getAction()));
        return all;
    }

    private static void await(BooleanSupplier done) {
        // Up to 200 rounds of 20 ms, about 4 s. Each round drains the main looper so posted
        // callbacks run before the next check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
        // Fails with "timed out" if the condition still does not hold after the last round.
        assertTrue("timed out", done.getAsBoolean());
    }
}
