/*
 * Builds and shows a bottom share panel at construction. Each target starts hidden and runs an
 * installed check right away. The SDK logic answers through a ShareCallBackContext that carries
 * this popup and the target's share code, which arrive back in handleIsInstalled or handleShare.
 * The installed answer shows or hides that target. A click on a target runs the same execute path
 * in share mode, builds the payload from the screen's intent, and ends in a toast and dismissal.
 * The share code doubles as the position in TARGET_IDS plus one, which ties the constants, the
 * views and the callbacks together.
 */
package com.zxy.studentapp.business.share;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zxy.studentapp.R;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The share panel of a screen: lists the targets whose client is installed and shares what the
 * screen shows (the "title" and "path" of its intent) as a link, or as text when textOnly, through
 * the target's share logic; the outcome is toasted. Activity results and new intents of the
 * screen go on to the Weibo logic, whose answers arrive that way.
 */
public class SharePopupWindow extends PopupWindow implements ShareCallBack {

    /**
     * These values equal their TARGET_IDS index plus one, so reordering either side breaks the
     * match between targets and views.
     */
    public static final int SHARE_DD = 1;
    public static final int SHARE_WEIBO = 2;
    public static final int SHARE_WECOM = 3;

    private static final int[] TARGET_IDS = {R.id.share_dd, R.id.share_weibo, R.id.share_wecom};

    private final Activity activity;
    private final boolean textOnly;

    public SharePopupWindow(Activity activity, View anchor, boolean textOnly) {
        // The layout is inflated with no parent, and the popup is full width, content height and
        // focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.textOnly = textOnly;
        for (int i = 0; i < TARGET_IDS.length; i++) {
            // The share code is derived from the loop index and held in a local, so the click
            // lambda can capture it.
            int shareCode = i + 1;
            View target = getContentView().findViewById(TARGET_IDS[i]);
            // Every target stays hidden until its installed check answers yes.
            target.setVisibility(View.GONE);
            target.setOnClickListener(v -> execute(shareCode, false));
            // The check starts for every target at construction, and its answer may arrive later
            // on another thread.
            execute(shareCode, true);
        }
        getContentView().findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
        // The panel is shown at once at the bottom of the anchor's window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /** Runs the target's installed check, or its share of this screen. */
    private void execute(int shareCode, boolean checkInstalled) {
        ShareCallBackContext callback = new ShareCallBackContext("share-" + shareCode, null, this, shareCode, checkInstalled);
        try {
            // The message is built for installed checks too, because each SDK call takes the same
            // single-object args.
            CordovaArgs args = new CordovaArgs(new JSONArray().put(message(shareCode)));
            if (shareCode == SHARE_DD) {
                DDSDKLogic.getInstance(activity, args).execute(checkInstalled ? "isDDAppInstalled" : "share", args, callback);
            } else if (shareCode == SHARE_WEIBO) {
                // Weibo's instance is obtained with null args, unlike the other two targets.
                WeiboSDKLogic.getInstance(activity, null).execute(checkInstalled ? "checkClientInstalled" : "shareToWeibo", args, callback);
            } else {
                WxWorkSDKLogic.getInstance(activity, args).execute(checkInstalled ? "isWXAppInstalled" : "share", args, callback);
            }
        } catch (JSONException e) {
            // A payload failure still reaches this popup through the same callback, with
            // JSON_EXCEPTION status.
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    private JSONObject message(int shareCode) throws JSONException {
        Intent intent = activity.getIntent();
        // A missing extra becomes "", so a screen with no "path" shares an empty link.
        String title = intent.getStringExtra("title") == null ? "" : intent.getStringExtra("title");
        String url = intent.getStringExtra("path") == null ? "" : intent.getStringExtra("path");
        if (shareCode == SHARE_WEIBO) {
            // For example, title "A" and path "u" give a description of "A u" and an empty url
            // when textOnly, or a description of "A" with url "u" otherwise.
            return new JSONObject().put("title", title).put("description", textOnly ? title + " " + url : title)
                    .put("url", textOnly ? "" : url);
        }
        if (textOnly) {
            // textOnly sends type 1 with the title and link joined in text and an empty media
            // object. Otherwise type 3 carries the link as webpageUrl, with an empty thumb.
            return new JSONObject().put("type", 1).put("text", title + " " + url).put("media", new JSONObject());
        }
        return new JSONObject().put("type", 3).put("media", new JSONObject().put("webpageUrl", url))
                .put("title", title).put("description", title).put("thumb", "");
    }

    @Override
    public void handleIsInstalled(PluginResult result, int shareCode) {
        // A target is installed only when the status is OK and the message is null or the Integer
        // 1. A Boolean true or a String "1" therefore counts as not installed.
        boolean installed = result.getStatus() == PluginResult.Status.OK
                && (result.getMessage() == null || Integer.valueOf(1).equals(result.getMessage()));
        // The view is found by shareCode minus one and updated on the UI thread, since the answer
        // may come from any thread.
        activity.runOnUiThread(() -> getContentView().findViewById(TARGET_IDS[shareCode - 1])
                .setVisibility(installed ? View.VISIBLE : View.GONE));
    }

    @Override
    public void handleShare(PluginResult result, int shareCode) {
        String text;
        // NO_RESULT toasts share_sent, OK toasts share_done, and anything else toasts share_failed
        // with the message. A null message shows as "null".
        if (result.getStatus() == PluginResult.Status.NO_RESULT) {
            text = activity.getString(R.string.share_sent);
        } else if (result.getStatus() == PluginResult.Status.OK) {
            text = activity.getString(R.string.share_done);
        } else {
            text = activity.getString(R.string.share_failed, String.valueOf(result.getMessage()));
        }
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            // The panel closes after every share outcome, including failures.
            dismiss();
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on, whatever its request code.
        WeiboSDKLogic.getInstance(activity, null).onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        WeiboSDKLogic.getInstance(activity, null).onNewIntent(intent);
    }
}
