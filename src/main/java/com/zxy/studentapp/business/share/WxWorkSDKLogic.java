/*
 * Sends text, image or link messages to the WeCom client through IWWAPI and reports to Cordova
 * whether the client is present. A single instance comes from getInstance, which rereads corpId,
 * agentId and scheme from the first argument on each call but creates and registers the API object
 * only once. execute routes share and isWXAppInstalled. share answers the plugin call with a kept
 * NO_RESULT and sends the message from a background thread, and every message carries the host
 * app's package name, app name, corpId and agentId. The bitmap and stream helpers load images from
 * data URIs, external files, assets, absolute paths or downloads, and shrink large ones.
 */
package com.zxy.studentapp.business.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.aliyun.utils.AppUtils;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaText;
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

public class WxWorkSDKLogic {

    /**
     * Created once in initAPI and reused afterwards; it is registered with the scheme seen on the
     * first call only.
     */
    private IWWAPI         wxAPI;
    private Context        context;
    /**
     * The most recent callback. execute and sendNoResultPluginResult replace it, and it is cleared
     * when building a share throws.
     */
    protected CallbackContext currentCallbackContext;
    private String corpId;
    private String agentId;
    private String scheme;

    private WxWorkSDKLogic() {
    }

    /**
     * Holder idiom: class initialisation creates the instance once, on the first getInstance call.
     */
    public static class SinglonHolder {
        private static final WxWorkSDKLogic   sdkLogic = new WxWorkSDKLogic();
    }

    public static WxWorkSDKLogic getInstance(Context context, CordovaArgs args) {
        return SinglonHolder.sdkLogic.initAPI(context,args);
    }

    /**
     * corpId, agentId and scheme are overwritten on every call, so later messages use the newest
     * values. registerApp runs only while wxAPI is still null, so a changed scheme is not
     * registered again.
     */
    private WxWorkSDKLogic initAPI(Context context,CordovaArgs args) {
        this.context = context;
        JSONObject options = args.optJSONObject(0);
        corpId = options.optString("corpId");
        agentId = options.optString("agentId");
        scheme = options.optString("scheme");
        if (this.wxAPI == null) {
            this.wxAPI = WWAPIFactory.createWWAPI(context);
            this.wxAPI.registerApp(scheme);
        }
        return this;
    }

    /**
     * Action names must match exactly and are case-sensitive; anything else returns false. The
     * callback is stored before dispatch.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        currentCallbackContext = callbackContext;
        Log.d("ShareLogic", String.format("%s is called. Callback ID: %s.", action, callbackContext.getCallbackId()));
        if (action.equals("share")) {
            return share(args, callbackContext);
        } else if (action.equals("isWXAppInstalled")) {
            return isInstalled(callbackContext);
        }
        return false;
    }

    public IWWAPI getWxAPI() {
        return wxAPI;
    }

    public CallbackContext getCurrentCallbackContext() {
        return currentCallbackContext;
    }

    /**
     * Fails fast when the client is missing or the first argument isn't an object; in both cases
     * it returns true with an error already sent. Otherwise the message is sent from a new thread,
     * and the call is left open with a kept NO_RESULT. The only later reply on it comes from the
     * JSON_EXCEPTION path; a send that goes through reports nothing more.
     */
    protected boolean share(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (!wxAPI.isWWAppInstalled()) {
            callbackContext.error("未安装微信");
            return true;
        }
        JSONObject jsonObject;
        try {
            jsonObject = args.getJSONObject(0);
        } catch (JSONException e) {
            callbackContext.error("参数格式错误");
            return true;
        }
        Thread thread = new Thread(() -> {
                try {
                    // Every type needs 'type', and types 2 and 3 a 'media' object; a missing key
                    // jumps to the catch. Type 1 shares the
                    // top-level text and type 2 the image path in media.image. Type 3 shares a
                    // link from media.webpageUrl with the top-level title, description and thumb.
                    // Any other value does nothing.
                    int  type = jsonObject.getInt("type");
                    JSONObject media = jsonObject.has("media") ? jsonObject.getJSONObject("media") : new JSONObject();
                    switch (type){
                        case 1:
                            shareText(jsonObject.getString("text"),context);
                            break;
                        case 2:
                            if (jsonObject.has("media")) {
                                shareImg(media.getString("image"),context);
                            }
                            break;
                        case 3:
                            String url = media.getString("webpageUrl");
                            String title = jsonObject.getString("title");
                            String descrip = jsonObject.getString("description");
                            String thumb = jsonObject.getString("thumb");
                            shareUrl(url, title, descrip,context,thumb);
                            break;
                        default:
                    }

                } catch (JSONException e) {
                    Log.e("ShareLogic", "Failed to build sharing message.", e);
                    // The failure goes to the callback captured by this thread, which stays
                    // correct even if another call has replaced the field meanwhile.
                    currentCallbackContext = null;
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                }
        });
        thread.start();
        sendNoResultPluginResult(callbackContext);
        return true;
    }

    /**
     * Reports presence as a successful 1 or 0, never as an error. Nothing is sent when the
     * callback is null, and the method always returns true.
     */
    protected boolean isInstalled(CallbackContext callbackContext) {
        if(callbackContext != null ){
            if (!wxAPI.isWWAppInstalled()) {
                callbackContext.success(0);
            }else{
                callbackContext.success(1);
            }
        }
        return true;
    }

    /**
     * A 'text' key yields a text object whose text is also used as the description. Otherwise the
     * title, description and thumbnail come from the nested 'message' object, which must also
     * contain 'media'. The thumbnail is recycled right after setThumbImage.
     */
    protected WXMediaMessage buildSharingMessage(JSONObject message) throws JSONException {
        Log.d("ShareLogic", "Start building message.");
        WXMediaMessage sharingMessage = new WXMediaMessage();
        if (message.has("text")) {
            WXTextObject textObject = new WXTextObject();
            textObject.text = message.getString("text");
            sharingMessage.description = textObject.text;
            sharingMessage.mediaObject = textObject;
        } else {
            JSONObject inputMessage = message.getJSONObject("message");
            JSONObject media = inputMessage.getJSONObject("media");
            sharingMessage.title = inputMessage.getString("title");
            sharingMessage.description = inputMessage.getString("description");
            Bitmap thumbnail = getThumbnail(inputMessage, "thumb");
            if (thumbnail != null) {
                sharingMessage.setThumbImage(thumbnail);
                thumbnail.recycle();
            }
            if (media.has("type")) {
                media.getInt("type");
            }
        }
        return sharingMessage;
    }

    /**
     * Returns the current time in milliseconds as a string, so two calls within the same
     * millisecond return the same value.
     */
    private String buildTransaction() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Caps thumbnails at 320 pixels on their longer side.
     */
    protected Bitmap getThumbnail(JSONObject message, String imgUrl) {
        return getBitmap(message, imgUrl, 320);
    }

    /**
     * Reads the image reference stored under the given key, opens it through getFileInputStream
     * and decodes it. When either side exceeds maxThumbSize, the longer side is scaled down to the
     * limit and the other side in proportion. A limit of zero or less turns scaling off. Returns
     * null when the key is absent or the stream can't be opened.
     */
    protected Bitmap getBitmap(JSONObject message, String imgUrl, int maxThumbSize) {
        Bitmap thumbnail = null;
        try {
            if (message.has(imgUrl)) {
                String thumbUrl = message.getString(imgUrl);
                InputStream thumbInputStream = this.getFileInputStream(thumbUrl);
                if (thumbInputStream == null) {
                    return null;
                }
                BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                thumbnail = BitmapFactory.decodeStream(thumbInputStream, null, bmpOptions);
                int bmpWidth = bmpOptions.outWidth;
                int bmpHeight = bmpOptions.outHeight;
                if (maxThumbSize > 0 && (bmpWidth > maxThumbSize || bmpHeight > maxThumbSize)) {
                    Log.d("ShareLogic", String.format("Bitmap was decoded, dimension: %d x %d, max allowed size: %d.", bmpWidth, bmpHeight, maxThumbSize));
                    int newWidth;
                    int newHeight;
                    // With a limit of 320, a 640 x 480 image becomes 320 x 240 (320*480/640). A
                    // 400 x 400 square takes the else branch and becomes 320 x 320.
                    if (bmpWidth > bmpHeight) {
                        newWidth = maxThumbSize;
                        newHeight = maxThumbSize * bmpHeight / bmpWidth;
                    } else {
                        newHeight = maxThumbSize;
                        newWidth = maxThumbSize * bmpWidth / bmpHeight;
                    }

                    // The original is recycled only after the scaled copy exists, and the copy
                    // replaces it.
                    Bitmap resizedThumbnail = Bitmap.createScaledBitmap(thumbnail, newWidth, newHeight, true);
                    thumbnail.recycle();
                    thumbnail = resizedThumbnail;
                }

                thumbInputStream.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return thumbnail;
    }

    protected InputStream getFileInputStream(String imgUrl) {
        InputStream inputStream = null;

        try {
            // The explanatory permission text is added before the check runs. context must be an
            // Activity here because of the cast.
            PermissionTextDialog.INSTANCE.addText(context, R.string.permission_title_1, R.string
                    .permission_text_wechat,
                    "zxy.392884365346082816", "zxy.392885007368196096");
            if(!PhoneUtils.checkSDPermission((Activity) context)){
                return null;
            }
            if (!URLUtil.isHttpUrl(imgUrl) && !URLUtil.isHttpsUrl(imgUrl)) {
                if (imgUrl.startsWith("data:image")) {
                    // Everything after the first comma is the Base64 payload, so a prefix such as
                    // data:image/png;base64, is dropped.
                    String imgDataBase64 = imgUrl.substring(imgUrl.indexOf(",") + 1);
                    byte[] imgBytes = Base64.decode(imgDataBase64.getBytes(), Base64.DEFAULT);
                    inputStream = new ByteArrayInputStream(imgBytes);
                    Log.d("ShareLogic", "Image is in base64 format.");
                } else if (imgUrl.startsWith("external://")) {
                    String path = this.context.getExternalFilesDir("").getAbsolutePath() + imgUrl.substring(11);
                    inputStream = new FileInputStream(path);
                    Log.d("ShareLogic", String.format("File is located on external storage at %s.", path));
                } else if (!imgUrl.startsWith("/")) {
                    inputStream = this.context.getApplicationContext().getAssets().open(imgUrl);
                    Log.d("ShareLogic", String.format("File is located in assets folder at %s.", imgUrl));
                } else {
                    inputStream = new FileInputStream(imgUrl);
                    Log.d("ShareLogic", String.format("File is located at %s.", imgUrl));
                }
            } else {
                File file = Util.downloadAndCacheFile(this.context, imgUrl);
                if (file == null) {
                    Log.d("ShareLogic", String.format("File could not be downloaded from %s.", imgUrl));
                } else {
                    String path = file.getAbsolutePath();
                    inputStream = new FileInputStream(file);
                    Log.d("ShareLogic", String.format("File was downloaded and cached to %s.", path));
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * NO_RESULT with keepCallback leaves the JavaScript callback open, so a later result can still
     * be delivered on it.
     */
    private void sendNoResultPluginResult(CallbackContext callbackContext) {
        currentCallbackContext = callbackContext;
        if (callbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        }

    }

    /**
     * Text, image and link messages all carry the host package name and display name, plus the
     * corpId and agentId set in initAPI.
     */
    private void shareText(String text, Context context) {
        WWMediaText textObj = new WWMediaText(text);

        // 设置打开显示该消息的第三方应用包名
        textObj.appPkg = AppUtils.getPackageName(context);
        // 设置打开显示该消息的第三方应用名称
        textObj.appName = AppUtils.getAppName(context);
        textObj.appId = corpId;
        textObj.agentId = agentId;
        getWxAPI().sendMessage(textObj);
    }

    /**
     * img is passed unchanged as the file path, and the file name is always the same fixed value.
     */
    private void shareImg(String img, Context context) {
        WWMediaImage imgObj = new WWMediaImage();
        // 文件名
        imgObj.fileName = "test";
        // 文件路径
        imgObj.filePath = img;
        // 设置打开显示该消息的第三方应用包名
        imgObj.appPkg = AppUtils.getPackageName(context);
        // 设置打开显示该消息的第三方应用名称
        imgObj.appName = AppUtils.getAppName(context);
        imgObj.appId = corpId;
        imgObj.agentId = agentId;
        getWxAPI().sendMessage(imgObj);
    }

    /**
     * The thumbnail goes as a URL string and is not loaded here. The response handler only logs,
     * and only for auth responses with error codes 0, 1 or 2; nothing is reported back to the
     * Cordova callback.
     */
    private void shareUrl(String url, String title, String description, Context context,String imgUrl) {
        WWMediaLink linkObj = new WWMediaLink();
        linkObj.webpageUrl = url;
        // 消息标题
        linkObj.title = title;
        // 消息描述
        linkObj.description = description;
        // 设置打开显示该消息的第三方应用包名
        linkObj.appPkg = AppUtils.getPackageName(context);
        // 设置打开显示该消息的第三方应用名称
        linkObj.appName = AppUtils.getAppName(context);
        linkObj.appId = corpId;
        linkObj.agentId = agentId;
        linkObj.thumbUrl = imgUrl;
        getWxAPI().sendMessage(linkObj, new IWWAPIEventHandler() {
            @Override
            public void handleResp(BaseMessage resp) {
                if (resp instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp wwResp = (WWAuthMessage.Resp) resp;
                    if (wwResp.errCode == 1) {
                        Log.e("handleResp", "(WxWorkSDKLogic.java:394) --->" + "登录取消");
                    } else if (wwResp.errCode == 2) {
                        Log.e("handleResp", "(WxWorkSDKLogic.java:395) --->" + "登录失败");
                    } else if (wwResp.errCode == 0) {
                        Log.e("handleResp", "(WxWorkSDKLogic.java:397) --->" + "登录成功");
                    }
                }

            }
        });

    }

    private void shareUrl(JSONObject jsonObject, Context context) {

    }
}
