/*
 * Carries Cordova plugin actions to the DingTalk share SDK. getInstance returns one shared object
 * but rebinds its context and creates a new IDDShareApi on every call, so the latest caller's
 * context is the one in use. execute dispatches "share" and "isDDAppInstalled". share checks that
 * the app is installed and supports the API, then builds and sends the message on a background
 * thread. Meanwhile it answers the JavaScript caller at once with a kept NO_RESULT. The image
 * helpers resolve a string into a stream from the web, a data URI, external files, assets or an
 * absolute path, and can scale the decoded bitmap.
 */
package com.zxy.studentapp.business.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.zhixueyun.commonlib.utils.PhoneUtils;
import com.zhixueyun.commonlib.utils.Util;
import com.zhixueyun.commonlib.utils.permission.PermissionTextDialog;
import com.zxy.studentapp.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class DDSDKLogic {

    private static final String TAG = "ShareLogic";

    /**
     * Replaced by every getInstance call and used by all the share and check methods.
     */
    private IDDShareApi ddShareApi;

    /**
     * The last context passed to getInstance. getFileInputStream casts it to Activity, so callers
     * of that path must pass an Activity.
     */
    private Context context;

    /**
     * Set by execute and sendNoResultPluginResult, cleared when the message JSON cannot be read,
     * and exposed through getCurrentCallbackContext.
     */
    protected CallbackContext currentCallbackContext;

    /**
     * Private, so the only instance is the one held by SinglonHolder.
     */
    private DDSDKLogic() {}


    public static DDSDKLogic getInstance(Context context, CordovaArgs args) {
        return DDSDKLogic.SinglonHolder.sdkLogic.initAPI(context,args);
    }

    /**
     * Returns the singleton itself so getInstance can chain the call; the fields are overwritten
     * on every call.
     */
    private DDSDKLogic initAPI(Context context, CordovaArgs args){
        this.context = context;
        ddShareApi = DDShareApiFactory.createDDShareApi(context, "", true);
        return this;
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch so the current callback is available through the getter even for
        // actions that return false.
        this.currentCallbackContext = callbackContext;
        Log.d(TAG, String.format("%s is called. Callback ID: %s.", action, callbackContext.getCallbackId()));

        if (action.equals("share")) {
            return this.share(args,callbackContext);
        }else if(action.equals("isDDAppInstalled")){
            return this.isInstalled(callbackContext);
        }
        // Unknown actions return false, which Cordova treats as an invalid action.
        return false;
    }

    public IDDShareApi getIDDShareApi() {
        return ddShareApi;
    }

    public CallbackContext getCurrentCallbackContext() {
        return currentCallbackContext;
    }

    protected boolean share(CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // Installation is checked before API support. Each failure is reported as an error yet
        // returns true, because the action itself was recognized.
        if (!ddShareApi.isDDAppInstalled()) {
            callbackContext.error("未安装钉钉");
            return true;
        }

        if (!ddShareApi.isDDSupportAPI()) {
            callbackContext.error("不支持分享到钉钉好友");
            return true;
        }

        final JSONObject jsonObject;
        // The first argument must be a JSON object; anything else is reported as a parameter error
        // on the main call.
        try {
            jsonObject = args.getJSONObject(0);
        } catch (JSONException e) {
            callbackContext.error("参数格式错误");
            return true;
        }

        // The message is built and sent off the calling thread. Type 1 sends "text", type 2 sends
        // media.image, and type 3 sends a webpage from media.webpageUrl, title, description and
        // thumb. Any other type sends nothing and reports nothing. Only types 2 and 3 need media.
        Thread thread = new Thread(()->{
            try {
                int type = jsonObject.getInt("type");
                JSONObject media = jsonObject.has("media") ? jsonObject.getJSONObject("media") : new JSONObject();
                switch (type) {
                    case 1:
                        shareText(jsonObject.getString("text"), false);
                        break;
                    case 2:
                        if(jsonObject.has("media")){
                            shareImg(media.getString("image"), false);
                        }
                        break;
                    case 3:
                        shareUrl(media.getString("webpageUrl"), jsonObject.getString("title"), jsonObject.getString("description"), false, jsonObject.getString("thumb"));
                        break;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to build sharing message.", e);
                // A read failure clears the shared callback and answers the captured one with
                // JSON_EXCEPTION.
                currentCallbackContext = null;
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            }
        });
        thread.start();

        // Sent right after the thread starts, not after sending completes. keepCallback leaves the
        // JavaScript callback open once execute returns.
        sendNoResultPluginResult(callbackContext);

        return true;
    }


    protected boolean isInstalled(final CallbackContext callbackContext) {
        // Reports 1 when DingTalk is installed and 0 otherwise, both through success. A null
        // callback makes this a no-op that still returns true.
        if (callbackContext != null) {
            if (!ddShareApi.isDDAppInstalled()) {
                callbackContext.success(0);
            } else {
                callbackContext.success(1);
            }
        }

        return true;
    }

    /** Build transaction.*/
    private String buildTransaction() {
        // Millisecond clock text, so two calls in the same millisecond get the same value.
        return String.valueOf(System.currentTimeMillis());
    }

    /** Create thumbnail for the sharing message. */
    protected Bitmap getThumbnail(JSONObject config, String key) {
        // Caps the longer side at 320 pixels.
        return this.getBitmap(config, key, 320);
    }

    /** Create bitmap for the sharing message. */
    protected Bitmap getBitmap(JSONObject config, String key, int maxSize) {
        // Returns null when the key is absent, no stream can be opened, or reading fails. A
        // maxSize of 0 or less turns scaling off.
        Bitmap bitmap = null;
        try {
            if (!config.has(key)) {
                return null;
            }

            InputStream inputStream = getFileInputStream(config.getString(key));
            if (inputStream == null) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The whole image is decoded at full size; options only reports the original outWidth
            // and outHeight afterwards.
            Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);

            if (maxSize > 0 && (options.outWidth > maxSize || options.outHeight > maxSize)) {
                Log.d(TAG, String.format("Bitmap was decoded, dimension: %d x %d, max allowed size: %d.", options.outWidth, options.outHeight, maxSize));
                int newWidth, newHeight;
                // The longer side becomes maxSize and the other keeps the ratio with integer
                // division. For example, 800x600 with 320 gives 320x240, 600x800 gives 240x320,
                // and a square takes the else branch and gives 320x320.
                if (options.outWidth > options.outHeight) {
                    newWidth = maxSize;
                    newHeight = options.outHeight * maxSize / options.outWidth;
                } else {
                    newWidth = options.outWidth * maxSize / options.outHeight;
                    newHeight = maxSize;
                }

                Bitmap newBitmap = Bitmap.createScaledBitmap(decodedBitmap, newWidth, newHeight, true);
                // The full-size original is released once the scaled copy exists, so only the
                // scaled bitmap is returned.
                decodedBitmap.recycle();
                decodedBitmap = newBitmap;
            }

            inputStream.close();
            bitmap = decodedBitmap;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    protected InputStream getFileInputStream(String fileUrl) {
        try {
            // Registers the permission explanation text with PermissionTextDialog before the
            // storage permission check. The method returns null while that permission is not
            // granted.
            PermissionTextDialog.INSTANCE.addText(context, R.string.permission_title_1, R.string.permission_text_wechat, "zxy.392884365346082816","zxy.392885007368196096");
            if (!PhoneUtils.checkSDPermission((Activity) context)){
                return null;
            }

            InputStream inputStream;
            if (URLUtil.isHttpUrl(fileUrl) || URLUtil.isHttpsUrl(fileUrl)) {
                // Remote files are downloaded and cached through Util; a null file means failure
                // and gives a null stream.
                File file = Util.downloadAndCacheFile(context, fileUrl);
                if (file == null) {
                    Log.d(TAG, String.format("File could not be downloaded from %s.", fileUrl));
                    return null;
                } else {
                    String filePath = file.getAbsolutePath();
                    inputStream = new FileInputStream(file);
                    Log.d(TAG, String.format("File was downloaded and cached to %s.", filePath));
                }
            } else if (fileUrl.startsWith("data:image")) {
                // Everything after the first comma is treated as the Base64 payload, so the
                // media-type header before it is ignored.
                String imageDataBytes = fileUrl.substring(fileUrl.indexOf(",") + 1);
                byte[] imageBytes = Base64.decode(imageDataBytes.getBytes(), Base64.DEFAULT);
                inputStream = new ByteArrayInputStream(imageBytes);
                Log.d(TAG, "Image is in base64 format.");
            }else if(fileUrl.startsWith("external://")){
                String imagePath = context.getExternalFilesDir("").getAbsolutePath() + fileUrl.substring(11);
                inputStream = new FileInputStream(imagePath);
                Log.d(TAG, String.format("File is located on external storage at %s.", imagePath));
            }else {
                // A string without a leading slash is opened as an asset name; one with a leading
                // slash is opened as a file path.
                if (!fileUrl.startsWith("/")) {
                    inputStream = context.getApplicationContext().getAssets().open(fileUrl);
                    Log.d(TAG, String.format("File is located in assets folder at %s.", fileUrl));
                } else {
                    inputStream = new FileInputStream(fileUrl);
                    Log.d(TAG, String.format("File is located at %s.", fileUrl));
                }
            }
            return inputStream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Send no result plugin result. */
    private void sendNoResultPluginResult(CallbackContext callbackContext) {
        // Also records this callback as the current one.
        currentCallbackContext = callbackContext;
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(true);
        if (currentCallbackContext != null) {
            currentCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private void shareText(String text, boolean friends){
        DDTextMessage textObj = new DDTextMessage();
        textObj.mText = text;
        DDMediaMessage mediaMsg = new DDMediaMessage();
        mediaMsg.mMediaObject = textObj;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMsg;
        // friends=true sends through sendReqToDing and false through sendReq. Every call in share
        // passes false.
        if (friends){
            ddShareApi.sendReqToDing(req);
        }else {
            ddShareApi.sendReq(req);
        }
    }

    private void shareImg(String url,boolean friends){
        DDImageMessage imgObj = new DDImageMessage();
        // The URL string is handed to the SDK as is; no local file or bitmap is loaded for it.
        imgObj.mImageUrl = url;
        DDMediaMessage mediaMsg = new DDMediaMessage();
        mediaMsg.mMediaObject = imgObj;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMsg;
        if (friends){
            ddShareApi.sendReqToDing(req);
        }else {
            ddShareApi.sendReq(req);
        }
    }

    private void shareUrl(JSONObject url,Context context){}

    private void shareUrl(String url,String title,String content,boolean friends,String imageData){
        DDWebpageMessage webPageObj = new DDWebpageMessage();
        webPageObj.mUrl = url;
        DDMediaMessage webMediaMsg = new DDMediaMessage();
        webMediaMsg.mMediaObject = webPageObj;
        webMediaMsg.mTitle = title;
        webMediaMsg.mContent = content;
        // The thumb value goes into mThumbUrl unchanged.
        webMediaMsg.mThumbUrl = imageData;
        SendMessageToDD.Req sendMessageToDDReq = new SendMessageToDD.Req();
        sendMessageToDDReq.mMediaMessage = webMediaMsg;
        if (friends) {
            ddShareApi.sendReqToDing(sendMessageToDDReq);
        } else {
            ddShareApi.sendReq(sendMessageToDDReq);
        }
    }

    /**
     * Holder idiom: sdkLogic is created when the holder class is first initialized, which the JVM
     * does lazily and once.
     */
    public static class SinglonHolder{
        private static final DDSDKLogic sdkLogic = new DDSDKLogic();
    }
}
