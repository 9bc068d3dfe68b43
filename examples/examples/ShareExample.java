/*
 * Drives one share call end to end under Robolectric and prints what each side sees. It builds a
 * bare activity, can mark the chosen client's package as installed, and creates that client's
 * Cordova plugin by reflection. It then either taps the target in a share popup or calls the
 * plugin's execute with the configured action and JSON args. After the main looper settles, it
 * answers a pending Weibo login through Cordova's activity-result path, answers each Weibo send
 * through onNewIntent, and prints the messages for JavaScript and the latest toast.
 */
package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.cordova.utils.DDSDKPlugin;
import com.cordova.utils.WeiboSDKPlugin;
import com.cordova.utils.WxWorkSDKPlugin;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.zxy.studentapp.R;
import com.zxy.studentapp.business.share.SharePopupWindow;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the Cordova host and the client apps of the share logics. Input (system properties):
 * share.target (dd, weibo, wecom), share.installed (true/false), share.action and share.args (the
 * JSON args), share.login (the client's answer to Weibo's ssoLogin: token:uid:seconds, cancel or
 * error:message), share.answer (the client's answer to a Weibo share: 0 ok, 1 cancel, 2 fail);
 * share.popup=true opens the share popup on a screen with share.title and share.path and taps the
 * target instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {

    @Test
    public void run() throws Exception {
        String target = Screenshot.arg("share.target", "dd");
        Intent screen = new Intent().putExtra("title", Screenshot.arg("share.title", "Course notes"))
                .putExtra("path", Screenshot.arg("share.path", "https://example.org/notes.pdf"));
        Activity activity = Robolectric.buildActivity(Activity.class, screen).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Any target other than weibo or wecom falls through to DingTalk here, and the same
        // fallback picks the plugin class and the popup item below.
        String pkg = target.equals("weibo") ? WeiboAppManager.PACKAGE : target.equals("wecom") ? WWAPIFactory.PACKAGE : DDShareApiFactory.PACKAGE;
        // A PackageInfo with only the package name makes the shadow package manager report that
        // client as installed; with share.installed=false nothing is added, so the client looks
        // absent.
        if (Boolean.parseBoolean(Screenshot.arg("share.installed", "true"))) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        CordovaWebViewImpl webView = new CordovaWebViewImpl();
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
        // Cordova creates the target's plugin by its class and initializes it
        Class<? extends CordovaPlugin> type = target.equals("weibo") ? WeiboSDKPlugin.class
                : target.equals("wecom") ? WxWorkSDKPlugin.class : DDSDKPlugin.class;
        // Reflection needs a public no-argument constructor on the plugin class.
        CordovaPlugin plugin = type.getDeclaredConstructor().newInstance();
        plugin.initialize(cordova, webView);

        if (Boolean.parseBoolean(Screenshot.arg("share.popup", "false"))) {
            SharePopupWindow popup = new SharePopupWindow(activity, activity.getWindow().getDecorView(), false);
            // Runs queued main-looper work before the item is looked up and clicked.
            settle();
            int id = target.equals("weibo") ? R.id.share_weibo : target.equals("wecom") ? R.id.share_wecom : R.id.share_dd;
            View item = popup.getContentView().findViewById(id);
            System.out.println("popup shows " + target + ": " + (item.getVisibility() == View.VISIBLE));
            // performClick calls the click listener directly, so the tap happens even when the
            // item is hidden; the visibility printed above records which case it was.
            item.performClick();
        } else {
            String action = Screenshot.arg("share.action", "share");
            CordovaArgs args = new CordovaArgs(new JSONArray(Screenshot.arg("share.args",
                    "[{\"type\":3,\"media\":{\"webpageUrl\":\"https://example.org\"},\"title\":\"T\",\"description\":\"D\",\"thumb\":\"\"}]")));
            CallbackContext callback = new CallbackContext("callback-1", webView);
            System.out.println("JS calls " + target + " " + action + " " + args);
            // By Cordova's convention, false means the plugin does not know the action.
            boolean known = plugin.execute(action, args, callback);
            System.out.println("execute returned " + known);
        }
        // Lets background work and posted tasks finish, so any login request or client intent has
        // been started before it is inspected.
        settle();
        ShadowActivity.IntentForResult login = shadowOf(activity).peekNextStartedActivityForResult();
        // Only a for-result start whose action is the Weibo SSO login is answered; other starts
        // are left for the loop below.
        if (login != null && SsoHandler.ACTION_LOGIN.equals(login.intent.getAction())) {
            System.out.println("login request to the client: " + login.intent);
            // The limit of 3 splits token-1:uid-1:3600 into token, uid and 3600 seconds; a token
            // answer needs all three parts, or the index or the parse below fails.
            String[] answer = Screenshot.arg("share.login", "token-1:uid-1:3600").split(":", 3);
            Intent result = new Intent();
            int code = Activity.RESULT_OK;
            // cancel returns RESULT_CANCELED with no extras; error:msg stays RESULT_OK but carries
            // only an error extra, empty when no message follows.
            if (answer[0].equals("cancel")) code = Activity.RESULT_CANCELED;
            else if (answer[0].equals("error")) result.putExtra("error", answer.length > 1 ? answer[1] : "");
            else result.putExtra("access_token", answer[0]).putExtra("uid", answer[1]).putExtra("expires_in", Long.parseLong(answer[2]));
            // Cordova passes the result to the plugin registered as its activity-result callback,
            // with the request code the login used.
            cordova.onActivityResult(login.requestCode, code, result);
        }
        // getNextStartedActivity removes each intent as it returns it, so the loop ends once every
        // started activity has been printed.
        for (Intent sent; (sent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("client " + sent.getPackage() + " received " + sent.getAction() + " " + sent.getExtras());
            // Each Weibo ACTION_SEND gets one reply, delivered as a new intent that carries the
            // configured error code.
            if (WeiboAppManager.PACKAGE.equals(sent.getPackage()) && Intent.ACTION_SEND.equals(sent.getAction())) {
                plugin.onNewIntent(new Intent().putExtra(WbShareHandler.RESP_ERRCODE, Integer.parseInt(Screenshot.arg("share.answer", "0"))));
            }
        }
        // Settles again so replies caused by the login or share answers reach the web view before
        // printing.
        settle();
        for (String s : webView.sentToJs) System.out.println("to JS " + s);
        // Only the latest toast is printed, even if several were shown.
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Alternates a real 50 ms sleep with running the main looper's pending tasks, ten times (about
     * half a second), so work finishing on other threads can post back and be processed.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
