/*
 * Bridges Cordova calls to the Weibo SDK for single sign-on, logout, client detection and sharing
 * text with an optional image. One shared instance comes from getInstance, which refreshes the
 * activity and plugin on every call but installs the SDK only once; execute then routes each
 * action. Results reach JavaScript later: login replies arrive through onActivityResult into
 * SelfWbAuthListener, and share replies arrive through onNewIntent into the WbShareCallback
 * methods. Both answer on currentCallbackContext, so a newer call replaces the callback an earlier
 * one was still waiting on.
 */
package com.zxy.studentapp.business.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.URLUtil;

import com.cordova.utils.WeiboSDKPlugin;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.zhixueyun.commonlib.http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboSDKLogic implements WbShareCallback {

    /**
     * Static so that onNewIntent can hand the result intent to the same handler that sent the
     * message; a new one replaces it on every share.
     */
    public  static WbShareHandler   shareHandler;

    private Activity                context;
    /**
     * Guards the one-time WbSdk.install; it is set before install runs, so later getInstance calls
     * only refresh context and plugin.
     */
    private boolean                 isInit;
    //方法的回调
    private CallbackContext         currentCallbackContext;
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken       mAccessToken;
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler              mSsoHandler;
    private WeiboSDKPlugin          weiboSDKPlugin;

    /**
     * When non-null, used instead of context to build the share handler and to look up the
     * installed client.
     */
    public  static Activity         funcActivity;

    private WeiboSDKLogic() {}

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialisation guarantees that happens once.
     */
    private static class SinglonHolder {
        private static final WeiboSDKLogic weiboLogic = new WeiboSDKLogic();
    }

    public static WeiboSDKLogic getInstance(Activity context,WeiboSDKPlugin weiboSDKPlugin) {
        return SinglonHolder.weiboLogic.initAPI(context,weiboSDKPlugin);
    }

    public CallbackContext getCurrentCallbackContext() {
        return currentCallbackContext;
    }

    /**
     * Context and plugin are replaced on every call so that later callbacks use the latest
     * activity, while the SDK is installed only on the first call.
     */
    private WeiboSDKLogic initAPI(Activity context,WeiboSDKPlugin weiboSDKPlugin) {
        this.weiboSDKPlugin = weiboSDKPlugin;
        this.context = context;
        if (isInit) {
            return this;
        }
        isInit=true;
        WbSdk.install(context,new AuthInfo(context,"",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"+
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"+
                        "follow_app_official_microblog," + "invitation_write"));
        return this;
    }


    /**
     * The callback is stored before dispatch so that asynchronous listeners answer the latest
     * request. Action names match case-insensitively. shareImageToWeibo takes the same path as
     * shareToWeibo, because the payload decides whether an image is attached. Unknown actions
     * return false, which Cordova reports as an invalid action.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        currentCallbackContext = callbackContext;
        if(action.equalsIgnoreCase("ssoLogin")){
            return ssoLogin(callbackContext);
        }
        else if (action.equalsIgnoreCase("logout")) {
            return logout(callbackContext);
        }else if (action.equalsIgnoreCase("shareToWeibo")) {
            return shareToWeibo(callbackContext,args);
        }else if (action.equalsIgnoreCase("checkClientInstalled")) {
            return checkClientInstalled(callbackContext);
        }else if (action.equalsIgnoreCase("shareImageToWeibo")) {
            return shareToWeibo(callbackContext,args);
        }
        return false;
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private class SelfWbAuthListener implements WbAuthListener {
        /**
         * A token that fails isSessionValid is reported as an error and is not stored. A valid
         * token is persisted through AccessTokenKeeper and returned as JSON with access_token,
         * userId and expires_time.
         */
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            mAccessToken = token;
               if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(context, mAccessToken);
                JSONObject json = makeJson(mAccessToken.getToken(),mAccessToken.getUid(),mAccessToken.getExpiresTime());
                currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,json));
            } else {
                currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"only get code"));
            }
        }

        @Override
        public void cancel() {
            currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"cancel by user"));
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"weibo exception"));
        }
    }

    /**
     * A fresh SsoHandler is made for each login, so onActivityResult always forwards to the latest
     * attempt. The plugin is asked to route activity results back before authorize starts; without
     * that the SSO reply would never reach authorizeCallBack. authorize is posted to the UI
     * thread, and the method returns true at once.
     */
    private boolean ssoLogin(CallbackContext callbackContext){
        currentCallbackContext = callbackContext;
        mSsoHandler = new SsoHandler(context);
        Runnable runnable = () -> {
            if (mSsoHandler != null) {
                mSsoHandler.authorize(new SelfWbAuthListener());
            }
        };
        if(weiboSDKPlugin != null){
            weiboSDKPlugin.setActivityResultCallback();
        }
        context.runOnUiThread(runnable);
        return true;
    }

    private boolean checkClientInstalled(CallbackContext callbackContext){
        WbAppInfo info;
        if(WeiboSDKLogic.funcActivity != null){
            info = WeiboAppManager.getInstance(WeiboSDKLogic.funcActivity).getWbAppInfo();
        }else{
            info = WeiboAppManager.getInstance(context).getWbAppInfo();
        }
        // The client counts as installed only when app info exists and isLegal accepts it.
        boolean isInstall = info != null && info.isLegal();
        if(isInstall){
            callbackContext.success();
        }else{
            callbackContext.error("weibo client is not installed");
        }
        return true;
    }

    /**
     * Clears the persisted token and swaps the in-memory one for an empty token. It always reports
     * success.
     */
    private boolean logout(CallbackContext callbackContext){
        AccessTokenKeeper.clear(context);
        mAccessToken = new Oauth2AccessToken();
        callbackContext.success();
        return true;
    }

    /**
     * The handler is built and registered on the calling thread. Message assembly moves to a new
     * thread because processImage may download over the network. The call returns true
     * immediately; success, cancel or failure arrives later through onNewIntent and the
     * WbShareCallback methods.
     */
    private boolean shareToWeibo(CallbackContext callbackContext, CordovaArgs args){
        currentCallbackContext = callbackContext;
        if(WeiboSDKLogic.funcActivity != null){
            WeiboSDKLogic.shareHandler = new WbShareHandler(WeiboSDKLogic.funcActivity);
        }else{
            WeiboSDKLogic.shareHandler = new WbShareHandler(context);
        }
        WeiboSDKLogic.shareHandler.registerApp();
        Thread thread =  new Thread( ()-> sendMultiMessage(callbackContext,args));
        thread.start();
        return true;
    }

    /**
     * The host must forward activity results here for login to finish; before the first ssoLogin
     * nothing happens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Reads title, url, description and image from the first argument, and each one defaults to
     * empty when missing. The text body is the description, a space, then the url. Only JSON
     * errors are reported from here; an image that yields no bitmap simply leaves imageObject
     * unset.
     */
    private void sendMultiMessage(CallbackContext callbackContext,CordovaArgs args) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        String title="",url="",description="";
        Bitmap image = null;
        try {
            JSONObject message = args.getJSONObject(0);
            title = message.has("title") ? message.getString("title") : "";
            url = message.has("url") ? message.getString("url") : "";
            description = message.has("description") ? message.getString("description") : "";
            String path = message.has("image") ? message.getString("image") : "";
            image = processImage(path);
            if(image != null){
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(image);
                weiboMessage.imageObject = imageObject;
            }
            TextObject textObject = new TextObject();
            textObject.text = description+" "+url;
            textObject.title = title;
            weiboMessage.textObject = textObject;
            shareHandler.shareMessage(weiboMessage,false);
        }catch (JSONException e){
            currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,"param error"));
        }
    }

    /**
     * Builds the reply by concatenating the values into JSON text and parsing it. If parsing
     * throws, the trace is printed and null is returned.
     */
    private JSONObject makeJson(String token, String userId, long expiresTime){
        String jsonText="{\"access_token\": \"" + token + "\",  \"userId\": \"" + userId
                + "\",  \"expires_time\": \"" + String.valueOf(expiresTime)  + "\"}";
        JSONObject tokenJson = null;
        try {
            tokenJson=new JSONObject(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tokenJson;
    }

    /**
     * Chooses the source by the form of the string. http or https URLs are downloaded, and strings
     * that decode as Base64 into a bitmap are decoded in memory. Anything else is read as a file
     * path. Returns null when the chosen source yields nothing.
     */
    private Bitmap processImage(String path){
        Bitmap bitmap = null;
        if (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path)) {
            bitmap = getBitmapFromURL(path);
        } else {
            boolean isBase64 = isBase64(path);
            if (isBase64) {
                bitmap = decodeBase64ToBitmap(path);
            } else {
                bitmap = getBitmapByPath(path);
            }
        }
        return bitmap;
    }

    /**
     * True only when the string decodes as Base64 and those bytes also decode to a bitmap.
     * Malformed Base64 throws IllegalArgumentException, which is caught and yields false, so
     * ordinary file paths fall through to getBitmapByPath.
     */
    private boolean isBase64(String str) {
        boolean decodesToBitmap = false;
        try {
            byte[] bt = Base64.decode(str, Base64.DEFAULT);
            if (BitmapFactory.decodeByteArray(bt, 0, bt.length) != null) {
                decodesToBitmap = true;
            } else {
                decodesToBitmap = false;
            }
        } catch (Exception e) {
        }
        return decodesToBitmap;
    }

    /**
     * The URL first passes through HttpUtils.vertifyUrl. Any IOException while connecting or
     * reading returns null, and decodeStream also gives null when the body isn't an image.
     */
    public static Bitmap getBitmapFromURL(String imgUrl) {
        HttpURLConnection connection = null;
        try {
            imgUrl = HttpUtils.vertifyUrl(imgUrl);
            URL url = new URL(imgUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream and frees the socket, whether the download worked or not.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * 获取指定路径的Bitmap
     *
     * @param path
     * @return
     */
    public static Bitmap getBitmapByPath(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = null;
        // Catching Error as well covers OutOfMemoryError on large images, so a failed decode
        // returns null instead of ending the share thread.
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Called only after isBase64 accepted the same string, so this decode is expected to produce a
     * bitmap.
     */
    private Bitmap decodeBase64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The three share callbacks answer whichever callback was stored last, so they rely on no
     * other action replacing it between the share and its result.
     */
    @Override
    public void onWbShareSuccess() {
        currentCallbackContext.success();
    }

    @Override
    public void onWbShareCancel() {
        currentCallbackContext.error("cancel by user");
    }

    @Override
    public void onWbShareFail() {
        currentCallbackContext.error("sharefail");
    }

    /**
     * The host must forward new intents here. Before any share, shareHandler is null and the
     * intent is ignored.
     */
    public void onNewIntent(Intent intent){
        if (shareHandler != null){
            shareHandler.doResultIntent(intent,this);
        }
    }
}
