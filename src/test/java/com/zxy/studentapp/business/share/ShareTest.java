/*
 * Exercises the Weibo, DingTalk and WeCom Cordova share plugins, the share popup and the image
 * helpers under Robolectric. setUp hosts a plain Activity whose intent carries the title and path
 * that the popup shares, and it connects each plugin to one CordovaInterfaceImpl and one
 * CordovaWebViewImpl. The tests read outcomes in two places: the intents the client apps would
 * receive, polled through sent(), and the callbacks recorded in the web view's results and
 * sentToJs lists. A client counts as installed only after install() has added its package to the
 * shadow package manager, so each test starts with none installed.
 */
package com.zxy.studentapp.business.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.cordova.utils.DDSDKPlugin;
import com.cordova.utils.WeiboSDKPlugin;
import com.cordova.utils.WxWorkSDKPlugin;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.zhixueyun.backend.LocalBackend;
import com.zxy.studentapp.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    private Activity activity;
    private CordovaWebViewImpl webView;
    private CordovaInterfaceImpl cordova;
    private CordovaPlugin weibo, dd, wecom;

    @Before
    public void setUp() throws Exception {
        // the WeCom logic keeps its API (and the context it was made with) for the process
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(WxWorkSDKLogic.SinglonHolder.class, "sdkLogic"), "wxAPI", null);
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtra("title", "Notes")
                .putExtra("path", "https://x/n.pdf")).setup().get();
        // Both storage permissions are granted before any plugin runs.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        webView = new CordovaWebViewImpl();
        cordova = new CordovaInterfaceImpl(activity);
        weibo = plugin(new WeiboSDKPlugin());
        dd = plugin(new DDSDKPlugin());
        wecom = plugin(new WxWorkSDKPlugin());
    }

    @Test
    public void sharesOfTextImageAndLinkReachTheClients() throws Exception {
        // All three clients are installed so that every plugin can reach its app.
        install(DDShareApiFactory.PACKAGE, WWAPIFactory.PACKAGE, WeiboAppManager.PACKAGE);
        // The type field selects the share kind: 1 is text, 2 is an image under media.image, and 3
        // is a link under media.webpageUrl with title, description and thumb.
        String text = "{\"type\":1,\"text\":\"hi\",\"corpId\":\"c\",\"agentId\":\"a\"}";
        String image = "{\"type\":2,\"media\":{\"image\":\"/p.png\"}}";
        String link = "{\"type\":3,\"media\":{\"webpageUrl\":\"https://u\"},\"title\":\"T\",\"description\":\"D\",\"thumb\":\"th\"}";
        assertEquals("hi", send(dd, text).getStringExtra("text"));
        assertEquals("/p.png", send(dd, image).getStringExtra("imageUrl"));
        Intent sent = send(dd, link);
        // The four link extras are joined with spaces so one assert checks all of them.
        assertEquals("https://u T D th", sent.getStringExtra("url") + " " + sent.getStringExtra("title") + " "
                + sent.getStringExtra("content") + " " + sent.getStringExtra("thumbUrl"));
        sent = send(wecom, text);
        // WeCom carries corpId in the appId extra, next to the text and agentId.
        assertEquals("hi c a", sent.getStringExtra("text") + " " + sent.getStringExtra("appId") + " " + sent.getStringExtra("agentId"));
        assertEquals("/p.png", send(wecom, image).getStringExtra("filePath"));
        assertEquals("https://u", send(wecom, link).getStringExtra("url"));
        weibo.execute("shareImageToWeibo", args("{\"title\":\"T\",\"url\":\"https://u\",\"description\":\"D\"}"), callback());
        sent = sent();
        assertEquals("T|D https://u", sent.getStringExtra("title") + "|" + sent.getStringExtra("text"));
        // The first recorded result is NO_RESULT, meaning the share has not yet answered its
        // callback.
        assertEquals(PluginResult.Status.NO_RESULT, webView.results.get(0).getStatus());
    }

    @Test
    public void missingClientsBadArgsAndInstalledChecks() throws Exception {
        // With nothing installed, the DingTalk share fails, the WeCom check answers OK 0 and the
        // Weibo check fails; these are the first three entries asserted below.
        dd.execute("share", args("{}"), callback());
        wecom.execute("isWXAppInstalled", args("{}"), callback());
        weibo.execute("checkClientInstalled", args("{}"), callback());
        // After installing, the DingTalk check answers OK 1 and the Weibo check answers a plain
        // OK.
        install(DDShareApiFactory.PACKAGE, WWAPIFactory.PACKAGE, WeiboAppManager.PACKAGE);
        dd.execute("isDDAppInstalled", args("{}"), callback());
        weibo.execute("checkClientInstalled", args("{}"), callback());
        // An argument that is not a JSON object gives the error message in entry 5.
        dd.execute("share", new CordovaArgs(new JSONArray("[1]")), callback());
        // A link without media produces two callbacks, NO_RESULT and JSON_EXCEPTION.
        wecom.execute("share", args("{\"type\":3,\"title\":\"no media\"}"), callback());
        // Gives the plugins' background work time to post its callbacks.
        Thread.sleep(200);
        assertEquals("[cb: ERROR 未安装钉钉, cb: OK 0, cb: ERROR weibo client is not installed, cb: OK 1, cb: OK, "
                + "cb: ERROR 参数格式错误]", webView.sentToJs.subList(0, 6).toString());
        // These two entries are compared as a set because their order is not fixed.
        assertEquals(java.util.Set.of("cb: NO_RESULT", "cb: JSON_EXCEPTION"),
                new java.util.HashSet<>(webView.sentToJs.subList(6, 8)));
    }

    @Test
    public void weiboLoginLogoutAndShareAnswers() throws Exception {
        install(WeiboAppManager.PACKAGE);
        // A successful login result carrying a token, uid and a long expires_in.
        login(new Intent().putExtra("access_token", "tk").putExtra("uid", "u9").putExtra("expires_in", 3600L), Activity.RESULT_OK);
        // The first result is the login answer; its JSON message holds the token and the uid under
        // userId.
        JSONObject token = (JSONObject) webView.results.get(0).getMessage();
        assertEquals("tk u9", token.getString("access_token") + " " + token.getString("userId"));
        // The token is also stored, so it can be read back through AccessTokenKeeper.
        assertEquals("tk", AccessTokenKeeper.readAccessToken(activity).getToken());
        // The next three logins fail in turn as cancelled, with an error extra, and with a uid but
        // no token, giving entries 1 to 3 below.
        login(new Intent(), Activity.RESULT_CANCELED);
        login(new Intent().putExtra("error", "denied"), Activity.RESULT_OK);
        login(new Intent().putExtra("uid", "u9"), Activity.RESULT_OK);
        // Logout empties the stored token and answers OK, which is entry 4.
        weibo.execute("logout", args("{}"), callback());
        assertEquals("", AccessTokenKeeper.readAccessToken(activity).getToken());
        // Response codes 0, 1 and 2 map to OK, "cancel by user" and "sharefail", entries 5 to 7.
        for (int code = 0; code < 3; code++) {
            weibo.execute("shareToWeibo", args("{\"title\":\"T\"}"), callback());
            // Draining the started intent here keeps the next round's sent() from returning a
            // stale one.
            sent();
            weibo.onNewIntent(new Intent().putExtra(WbShareHandler.RESP_ERRCODE, code));
        }
        assertEquals("[cb: ERROR cancel by user, cb: ERROR weibo exception, cb: ERROR only get code, cb: OK, cb: OK, "
                + "cb: ERROR cancel by user, cb: ERROR sharefail]", webView.sentToJs.subList(1, 8).toString());
    }

    @Test
    public void popupListsInstalledTargetsAndSharesThroughTheChosenOne() throws Exception {
        // Only WeCom is installed, so the DingTalk row is expected to be hidden and the WeCom row
        // visible.
        install(WWAPIFactory.PACKAGE);
        SharePopupWindow popup = new SharePopupWindow(activity, activity.getWindow().getDecorView(), false);
        // Idling lets the popup's posted setup run before its rows are inspected.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.share_dd).getVisibility());
        View wecom = popup.getContentView().findViewById(R.id.share_wecom);
        assertEquals(View.VISIBLE, wecom.getVisibility());
        wecom.performClick();
        Intent sent = sent();
        // The shared url and title come from the hosting activity's intent extras set in setUp.
        assertEquals("https://x/n.pdf Notes", sent.getStringExtra("url") + " " + sent.getStringExtra("title"));
        assertEquals("Sent to the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageHelpersOpenEverySourceAndThumbnailsKeepTheRatio() throws Exception {
        DDSDKLogic dd = DDSDKLogic.getInstance(activity, args("{}"));
        // An 800x600 image, 4:3 landscape.
        byte[] png = png(800, 600);
        String dataUri = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        File file = new File(activity.getExternalFilesDir(""), "t.png");
        Files.write(file.toPath(), png);
        assertArrayEquals(png, read(dd.getFileInputStream(dataUri)));
        assertArrayEquals(png, read(dd.getFileInputStream("external:///t.png")));
        assertArrayEquals(png, read(dd.getFileInputStream(file.getPath())));
        assertNull(dd.getFileInputStream("no-such-asset.png"));
        // A local HTTP backend shows that http URLs are opened as network streams.
        LocalBackend backend = new LocalBackend("k", "s", "t");
        backend.start();
        assertTrue(new String(read(dd.getFileInputStream(backend.url() + "/api/v1/mix-biz/new/pelvador-key"))).contains("pelvadorAppKey"));
        backend.stop();
        Bitmap thumb = dd.getThumbnail(new JSONObject().put("thumb", dataUri), "thumb");
        // 800x600 comes back as 320x240, scaled by 0.4 so the longer side is 320 and the 4:3 ratio
        // is kept.
        assertEquals("320x240", thumb.getWidth() + "x" + thumb.getHeight());
        Bitmap tall = WxWorkSDKLogic.getInstance(activity, args("{}")).getThumbnail(new JSONObject().put("thumb",
                "data:image/png;base64," + Base64.encodeToString(png(300, 400), Base64.NO_WRAP)), "thumb");
        // A portrait 300x400 image is scaled by 0.8 to 240x320, so the longer side is again 320.
        assertEquals("240x320", tall.getWidth() + "x" + tall.getHeight());
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap; PNG is lossless, so the quality value of 100 does not change
        // the output.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws Exception {
        // Try-with-resources closes the stream that was passed in once it has been read.
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private void login(Intent result, int resultCode) throws Exception {
        // ssoLogin starts an authorization activity for a result, and idling lets that start
        // happen.
        weibo.execute("ssoLogin", args("{}"), callback());
        shadowOf(getMainLooper()).idle();
        // The result goes back through the Cordova interface using the request code of the started
        // activity, so it reaches the plugin that asked for it.
        cordova.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, result);
    }

    private Intent send(CordovaPlugin plugin, String json) throws Exception {
        plugin.execute("share", args(json), callback());
        return sent();
    }

    private CordovaPlugin plugin(CordovaPlugin plugin) {
        plugin.initialize(cordova, webView);
        return plugin;
    }

    /** The next intent a client received. */
    private Intent sent() throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, because a plugin may start its intent
        // from another thread; idling each round runs anything it posted to the main looper.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        throw new AssertionError("nothing sent");
    }

    private void install(String... packages) {
        for (String name : packages) {
            // A PackageInfo with only the package name set is enough for the shadow to report the
            // app as installed.
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    private CallbackContext callback() {
        // "cb" is the callback id, which appears as the "cb:" prefix on every sentToJs entry.
        return new CallbackContext("cb", webView);
    }

    private static CordovaArgs args(String json) throws Exception {
        // Wraps the object as the first element of the argument array, where the plugins read it.
        return new CordovaArgs(new JSONArray().put(new JSONObject(json)));
    }
}
