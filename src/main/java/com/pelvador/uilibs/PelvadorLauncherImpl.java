/*
 * Sets up the live-streaming SDK and starts watch, playback and push sessions from a JSON detail
 * string. register configures networking and logging, then fetches encrypted keys from the backend
 * and initializes PelvadorSDK asynchronously. Each entry point parses the JSON into PelvadorDetailInfo
 * and builds a WatchParam or PushParam. It then chains Rx steps: third-party login, then webinar
 * info for watching; or access check, user edit, login and broadcast info for pushing. Results go
 * out as "pelvador_data_complete" or "pelvador_push_data_complete" broadcasts, and all final callbacks
 * run on the Android main thread.
 */
package com.pelvador.uilibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvador.PushRegisterEmitter;
import com.pelvador.UserInfoEmitter;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.WebinarInfoRemote;
import com.pelvador.document.DocumentView;
import com.pelvador.httpclient.api.VHNetApi;
import com.pelvador.httpclient.core.VHGlobalConfig;
import com.pelvador.uilibs.bean.PelvadorDetailInfo;
import com.pelvador.uilibs.bean.PelvadorPWDResultBean;
import com.pelvador.uilibs.errorcode.PelvadorPushErrorCodeBusiness;
import com.pelvador.uilibs.util.PelvadorUtil;
import com.pelvador.uilibs.watch.WatchLivePresenter;
import com.pelvador.vhss.TokenManger;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.businessbridge.live.LivePelvadorBusinessInter;
import com.zhixueyun.commonlib.businessbridge.live.LivePelvadorMessagerInter;
import com.zhixueyun.commonlib.http.HttpUtils;
import com.zhixueyun.commonlib.utils.AESUtils;
import com.zhixueyun.commonlib.utils.GsonInstance;
import com.zhixueyun.commonlib.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

public class PelvadorLauncherImpl implements LivePelvadorBusinessInter {
    /**
     * Sets global network and logging config synchronously, but PelvadorSDK.init runs only inside the
     * HTTP success callback, so initialization finishes some time after this method returns. A
     * null response body or a failed request leaves the SDK uninitialized, and the failure is only
     * logged.
     */
    @Override
    public void register(Context context, String aesKey, String aesIv) {
        VHGlobalConfig vhConfig = new VHGlobalConfig.Builder().setEnableLog(false)
                .setLogTag("saas_50")
                .setVHNetLogCallback((tag, msg) -> {
                    Log.i("url message",msg);
                }).build();
        VHNetApi.getNetApi().setGlobalConfig(vhConfig);
        PelvadorSDK.setLogEnable(false);
        // The document host is set before the key request, so it applies even if SDK
        // initialization never happens.
        DocumentView.setHost("https://static.vhallyun.com/jssdk/doc-sdk/dist/1.4.1-1/mobile.html");
        //从后端获取加密的密钥，解密后初始化 SDK
        HttpUtils.getInsatance(context).getRequest(GlobalConstants.backendUrl+"/api/v1/mix-biz/new/pelvador-key", new HttpUtils.HttpCallback() {
            @Override
            public void sucCallback(Response response) throws IOException {
                // A null body skips initialization silently, with no error and no retry.
                if(response.body() != null){
                    String result = response.body().string();
                    try {
                        Log.e("sucCallback","(PelvadorLauncherImpl.java:70) --->");
                        // All three key fields are decrypted with the same AESUtils instance; the
                        // aesKey and aesIv parameters are not used here.
                        AESUtils aesUtils = new AESUtils("YOUR_AES_KEY");
                        JSONObject resultJson = new JSONObject(result);
                        String appId = aesUtils.decryptData(resultJson.optString("pelvadorAppKey"));
                        String appSecret = aesUtils.decryptData(resultJson.optString("pelvadorSecretKey"));
                        String accessToken = aesUtils.decryptData(resultJson.optString("pelvadorAppSecretKey"));
                        // The decrypted secret is stored globally before init, so later code
                        // reading GlobalConstants.VH_CHANGE_INFO_SECRECTKEY sees it once this
                        // callback has run.
                        GlobalConstants.VH_CHANGE_INFO_SECRECTKEY = appSecret;
                        PelvadorSDK.init(context, appId, accessToken);
                    }catch (Exception e){
                        // Parse or decrypt failures are rethrown unchecked from the HTTP callback
                        // instead of being reported through failedCallback.
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void failedCallback(String e) {
                Log.e("failedCallback","(PelvadorLauncherImpl.java:83) --->"+e);

            }
        });
    }

    @Override
    public void startPcWatch(Context activity, String detail, LivePelvadorMessagerInter impl) {
        // Desktop-style watch: the messager is registered only when non-null, so an earlier
        // registration stays in place if null is passed, and the default session type is 1.
        PelvadorDetailInfo pelvadorDetailInfo = GsonInstance.getIntance().fromJson(detail, PelvadorDetailInfo.class);
        if(impl != null){
            PelvadorMessageInstance.getInstance().setLivePelvadorMessagerInter(impl);
        }
        watchBusiness(provideWatchParam(pelvadorDetailInfo),activity,1);
    }

    /**
     * Runs the login-then-info chain and broadcasts the filled WatchParam. The type sent is
     * derived from the webinar status, overriding the caller's default.
     */
    private void watchBusiness(WatchParam watchParam, Context context,int driverType) {
        watchBusiness(watchParam, context)
                .subscribe(p -> {
                    // Status 4 or 5 forces type 2 and status 1 forces type 1; any other status
                    // keeps driverType. For example, startAppWatch passes 1 and status 4 gives 2.
                    int mType = driverType;
                    if(p.status == 4 || p.status == 5){
                        mType = 2;
                    }else if(p.status == 1){
                        mType = 1;
                    }
                    Intent intent = new Intent("pelvador_data_complete");
                    intent.putExtra("param",p);
                    intent.putExtra("type",mType);
                    context.sendBroadcast(intent);
                }, e -> {
                    // The error message is expected to be a JSON object carrying errorCode and
                    // errorMsg; any other message (a timeout, say) is shown as it is.
                    String result = e.getMessage();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception ex) {
                        jsonObject = new JSONObject().put("errorMsg", result);
                    }
                    int code = jsonObject.optInt("errorCode");
                    String errorMsg = jsonObject.optString("errorMsg");
                    // Only these three codes are broadcast with the code, message and original
                    // WatchParam; every other code shows a toast instead.
                    if (code == 512514
                            || code == 512541
                            || code == 512522) {
                        Intent intent = new Intent("pelvador_data_complete");
                        intent.putExtra("errorCode",code);
                        intent.putExtra("errorMsg",errorMsg);
                        intent.putExtra("param",watchParam);
                        context.sendBroadcast(intent);
                    }else {
                        ToastUtils.showInMainLooper(errorMsg, context);
                    }
                    // The SDK session is logged out after every failed watch attempt, whichever
                    // branch ran above.
                    loginOut();
                });
    }

    @Override
    public void startWatchPlayBack(Context activity, String detail, LivePelvadorMessagerInter impl) {
        // Same flow as startPcWatch, but with default session type 2.
        PelvadorDetailInfo pelvadorDetailInfo = GsonInstance.getIntance().fromJson(detail, PelvadorDetailInfo.class);
        if(impl != null){
            PelvadorMessageInstance.getInstance().setLivePelvadorMessagerInter(impl);
        }
        watchBusiness(provideWatchParam(pelvadorDetailInfo),activity,2);
    }

    @Override
    public void startAppWatch(Context activity, String detail) {
        // Registers no messager, unlike the other watch entry points, and uses default type 1.
        PelvadorDetailInfo pelvadorDetailInfo = GsonInstance.getIntance().fromJson(detail, PelvadorDetailInfo.class);
        WatchParam watchParam = provideWatchParam(pelvadorDetailInfo);
        int type = 1;
        watchBusiness(watchParam,activity,type);
    }

    @Override
    public void startAppPush(Context activity, String detail, LivePelvadorMessagerInter impl) {
        PelvadorDetailInfo pelvadorDetailInfo = GsonInstance.getIntance().fromJson(detail, PelvadorDetailInfo.class);
        PushParam pushParam = providePushParam(pelvadorDetailInfo);
        // Builds the access URL as accessUrl + "?id=" + id, then appends "&identity=3&classId=" +
        // masterClassId when a class id exists, or "&identity=2" otherwise. For example, id 7 with
        // class C gives "?id=7&identity=3&classId=C".
        String url = pushParam.pelvadorDetailInfo.getPelvadorAccessUrl().concat("?id=").concat(pushParam.pelvadorDetailInfo.getId());
        if (pelvadorDetailInfo.getMasterClassId() != null) {
            url = url.concat("&identity=3").concat("&classId=").concat(pelvadorDetailInfo.getMasterClassId());

        } else {
            url = url.concat("&identity=2");
        }
        new RequestController()
                .access(activity,url)
                .map(json -> {
                    return GsonInstance.getIntance().fromJson(json, PelvadorPWDResultBean.class);
                })
                .filter(pwdbean -> !TextUtils.isEmpty(pwdbean.getPelvadorPassword()))
                .flatMap(pwdBean -> {
                    // The third-party login id falls back to the app id when the access result
                    // carries no third user id; editUser and pwdLogin both read this value.
                    pushParam.loginThirdId = TextUtils.isEmpty(pwdBean.getPelvadorThirdUserId()) ? pushParam.pelvadorDetailInfo.getAppID() : pwdBean.getPelvadorThirdUserId();
                    // PushParam is passed where WatchParam is expected, so it is a WatchParam
                    // subtype and flows through editUser and pwdLogin unchanged.
                    return editUser(activity, pushParam);
                })
                .flatMap(p -> pwdLogin(p))
                .flatMap(p -> pushBusiness(pushParam))
                .subscribe(result -> {
                    Intent intent = new Intent("pelvador_push_data_complete");
                    intent.putExtra("param", pushParam);
                    intent.putExtra("webinarInfo", result.webinarInfo);
                    activity.sendBroadcast(intent);
                }, e -> {
                    // An empty broadcast is sent first so the receiver learns the push attempt
                    // ended, even though it carries no data.
                    Intent intent = new Intent("pelvador_push_data_complete");
                    activity.sendBroadcast(intent);
                    String result = e.getMessage();
                    // If the message is not JSON, the raw message is kept and passed on as the
                    // error text.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        result = jsonObject.optString("errorMsg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    int type = pelvadorDetailInfo.getPelvadorExtendInfo().getLiveMode();
                    if (activity instanceof Activity) {
                        // Error handling is delegated per live mode, and its callback falls back
                        // to starting a desktop-style watch with the same JSON. A non-Activity
                        // context skips this handling entirely.
                        new PelvadorPushErrorCodeBusiness(type, (Activity) activity, pelvadorDetailInfo).processErrorCode(result, () -> {
                            startPcWatch(activity, detail, impl);
                        });
                    }
                });
    }

    /**
     * Wraps the broadcast-info callback in an Observable; PushRegisterEmitter forwards the result
     * or error to the emitter. It uses the fixed broToken from providePushParam and the user id
     * that PelvadorSDK holds after the earlier login.
     */
    private Observable<PushParam> pushBusiness(PushParam pushParam) {
        return Observable.<PushParam>create(p -> {
            WebinarInfoRemote
                    .getInstance()
                    .getBroadcastWebinarInfo(pushParam.broId,
                            pushParam.broToken,
                            pushParam.loginName,
                            PelvadorUtil.getEmail(pushParam),
                            PelvadorSDK.getUserId(),
                            new PushRegisterEmitter(pushParam, p));
        })
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Logs in with the third-party id, name and avatar already set on the param; UserInfoEmitter
     * bridges the SDK callback into the stream.
     */
    private Observable<WatchParam> pwdLogin(WatchParam watchParam) {
        return Observable.<WatchParam>create(e -> {
                            PelvadorSDK.loginByThirdId(watchParam.loginThirdId,
                                    watchParam.loginName,
                                    watchParam.headCover,
                                    new UserInfoEmitter(watchParam, e));
                        })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * flatMap makes the webinar-info request start only after login emits, so the info call always
     * runs under the logged-in user.
     */
    private Observable<WatchParam> watchBusiness(WatchParam watchParam, Context context) {
        return Observable.<WatchParam>create(e -> PelvadorSDK.loginByThirdId(watchParam.loginThirdId,
                        watchParam.loginName,
                        watchParam.headCover,
                        new UserInfoEmitter(watchParam, e)))
                .flatMap(p -> getWatchWebinarInfo(watchParam, context))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<WatchParam> getWatchWebinarInfo(WatchParam p,Context context) {
        // Uses the watch id and the Base64 user-id key; the unused string arguments are passed as
        // empty strings.
        return Observable.<WatchParam>create(e -> WebinarInfoRemote.getInstance().
                getWatchWebinarInfo(p.watchId, "",
                        PelvadorUtil.getEmail(p),
                        p.key, "", "", "", new UserInfoEmitter(p, e)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void loginOut(){
        PelvadorSDK.logout();
    }

    private WatchParam provideWatchParam(PelvadorDetailInfo pelvadorDetailInfo) {
        WatchParam p = new WatchParam();
        p.watchId = pelvadorDetailInfo.getWebCastId();
        // Base64.DEFAULT adds line breaks (a trailing newline and wrapping of long output), and
        // the regex below strips them along with spaces, tabs and '*', so the key is one
        // continuous token.
        p.key = Base64.encodeToString(pelvadorDetailInfo.getGlobalCurrentUserInfo().getId().getBytes(), Base64.DEFAULT);
        //去除空白字符
        p.key = p.key.replaceAll("[\\s*\t\n\r]", "");
        p.loginThirdId = pelvadorDetailInfo.getGlobalCurrentUserInfo().getId();
        // Names longer than 29 characters are cut to exactly 29; for example, a 35-character name
        // keeps its first 29 characters, and a 29-character name is unchanged.
        int length = 29;//默认截取29位
        if (pelvadorDetailInfo != null && pelvadorDetailInfo.getGlobalCurrentUserInfo() != null) {
            String loginName = pelvadorDetailInfo.getGlobalCurrentUserInfo().getFullName();//用户名
            if (loginName != null && loginName.length() > length) {
                loginName = loginName.substring(0, length);
            }
            p.loginName = loginName;
        }
        // A null avatar path gets a relative default, but an empty string is kept as is.
        if (pelvadorDetailInfo.getGlobalCurrentUserInfo() != null && pelvadorDetailInfo.getGlobalCurrentUserInfo().getHeadPortraitPath() == null) {
            pelvadorDetailInfo.getGlobalCurrentUserInfo().setHeadPortraitPath("images/default-cover/default_user.png");
        }
        if (pelvadorDetailInfo.getGlobalCurrentUserInfo() != null && pelvadorDetailInfo.getGlobalCurrentUserInfo().getHeadPortraitPath() != null) {
            String headPortraitPath = pelvadorDetailInfo.getGlobalCurrentUserInfo().getHeadPortraitPath();
            // Relative paths are prefixed with viewUrl; for example, "images/a.png" with viewUrl
            // "V" becomes "Vimages/a.png", while paths containing "http" are left unchanged.
            if (!headPortraitPath.contains("http") && !TextUtils.isEmpty(pelvadorDetailInfo.getViewUrl())) {
                headPortraitPath = pelvadorDetailInfo.getViewUrl().concat(headPortraitPath);
            }
            p.headCover = headPortraitPath ;
        }
        p.pelvadorDetailInfo = pelvadorDetailInfo;
        return p;
    }

    private PushParam providePushParam(PelvadorDetailInfo pelvadorDetailInfo) {
        PushParam param = new PushParam();
        param.broId = pelvadorDetailInfo.getWebCastId();
        // Fixed stream settings and a placeholder token; the token string is sent as is to
        // getBroadcastWebinarInfo.
        param.broToken = "token";
        param.pixel_type = 1;
        param.videoBitrate = 500;
        param.videoFrameRate = 15;
        param.watchId = "";
        // Unlike provideWatchParam, the key here is the raw user id with no Base64 encoding.
        param.key = pelvadorDetailInfo.getGlobalCurrentUserInfo().getId();//用户ID
        param.bufferSecond = 6;
        // Overwrites the empty watchId set above with the webcast id.
        param.watchId = pelvadorDetailInfo.getWebCastId();
        param.pelvadorDetailInfo = pelvadorDetailInfo;
        param.loginThirdId = pelvadorDetailInfo.getGlobalCurrentUserInfo().getId();
        // Names longer than 30 characters are cut to 29, so a 30-character name stays at 30
        // characters while a 31-character name becomes 29.
        int length = 30;//超过30位时截取29位
        if (pelvadorDetailInfo != null && pelvadorDetailInfo.getGlobalCurrentUserInfo() != null) {
            String loginName = pelvadorDetailInfo.getGlobalCurrentUserInfo().getFullName();//用户名
            if (loginName != null && loginName.length() > length) {
                loginName = loginName.substring(0, length - 1);
            }
            param.loginName = loginName;
        }
        if (pelvadorDetailInfo.getGlobalCurrentUserInfo() != null) {
            // Empty as well as null avatar paths are replaced by the default here, which differs
            // from the watch path.
            if (TextUtils.isEmpty(pelvadorDetailInfo.getGlobalCurrentUserInfo().getHeadPortraitPath())) {
                pelvadorDetailInfo.getGlobalCurrentUserInfo().setHeadPortraitPath("images/default-cover/default_user.png");
            }
            String headPortraitPath = pelvadorDetailInfo.getGlobalCurrentUserInfo().getHeadPortraitPath();
            if (!headPortraitPath.contains("http") && !TextUtils.isEmpty(pelvadorDetailInfo.getViewUrl())){
                headPortraitPath = pelvadorDetailInfo.getViewUrl().concat(headPortraitPath);
            }
            param.headCover = headPortraitPath;
        }
        return param;
    }

    /**
     * Sends the user's avatar, nickname and third-party id to the user-edit endpoint;
     * RequestController.PelvadorRxHttpPostCallback completes the emitter with the param, so the chain
     * continues with the same object.
     */
    public Observable<WatchParam> editUser(Context context,final WatchParam param) throws IOException{
        return Observable.create(emitter -> {
            HashMap<String, String> data = new HashMap<>();
            // Null or empty avatar and name become empty strings so the map never holds null for
            // them; third_user_id is put as is.
            data.put("head", TextUtils.isEmpty(param.headCover) ? "" : param.headCover);
            data.put("nick_name", !TextUtils.isEmpty(param.loginName) ? param.loginName : "");
            data.put("third_user_id", param.loginThirdId);
            // The signature time is in whole seconds; for example, 123456789 ms becomes "123456".
            data.put("signed_at", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("app_key", PelvadorSDK.APP_KEY);
            data.put("sign_type", TokenManger.getSignType());

            // The request sends the map returned by WatchLivePresenter.getParam, not the raw data
            // map.
            HashMap<String, String> mparams = WatchLivePresenter.getParam(data);
            HttpUtils.getInsatance(context).simplePostRequest("https://saas-open.pelvador.com/v3/users/open-user/edit",
                    mparams, new RequestController.PelvadorRxHttpPostCallback(emitter,param));
        });
    }
}
