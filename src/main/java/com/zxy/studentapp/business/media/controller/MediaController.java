/*
 * Receives media requests from a Cordova plugin, checks runtime permissions, turns the JSON
 * arguments into a DispatcherDetailBean and hands it to a BusinessControllerImpl chosen from the
 * bean. The chosen business is kept in a field, so later activity results and dispatch calls reach
 * whichever business the most recent request created. When a permission is missing, the request's
 * arguments are saved and onRequestPermissionResult replays the request once every permission is
 * granted. Replies to JavaScript go through sendMsgToJs with the most recently stored callback
 * context.
 */
package com.zxy.studentapp.business.media.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cordova.utils.BasePlugin;
import com.zhixueyun.commonlib.GlobalConstants;
import com.zhixueyun.commonlib.utils.LightCache;
import com.zhixueyun.commonlib.utils.PhoneUtils;
import com.zhixueyun.commonlib.utils.ToastUtils;
import com.zhixueyun.commonlib.utils.permission.PermissionTextDialog;
import com.zxy.studentapp.R;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;
import com.zxy.studentapp.business.media.impl.BusinessControllerImpl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaController {

    private CordovaInterface cordovaInterface;

    /**
     * Replaced by every request that gets past its checks. onActivityResult and handleDispatch
     * forward to it, so handleDispatch relies on an earlier request having set it.
     */
    private BusinessControllerImpl businessController;
    public BasePlugin cordovaPlugin;

    /**
     * Shared by all entry points. sendMsgToJs answers through whichever request stored its context
     * last.
     */
    private CallbackContext callback;

    /**
     * These codes tell onRequestPermissionResult which pending action to resume.
     */
    public static final int REQUEST_CODE_UI_CONSUMER = 0x4BC;
    public static final int REQUEST_CODE_OPEN_SHORT = 0x4BD;
    public static final int REQUEST_CODE_TAKE_VIDEO = 0x4BE;

    /**
     * Saved only while a permission request is pending, so the grant callback can replay the
     * original call with the same arguments.
     */
    private CordovaArgs mUiConsumerArgs = null;
    private CordovaArgs mOpenShortArgs = null;
    private CallbackContext mOpenShortCallbackContext = null;

    /**
     * parseDetail rewrites this for every argument element, so the last element decides it. A
     * value of 1 or 2 makes uiConsumer skip display and dispatch a picture business directly.
     */
    private int mOnlyPhotoType;
    private ObservableEmitter<CordovaArgs> taskEmitter;

    /**
     * Because of observeOn, uiConsumer runs on the main thread rather than the caller's thread
     * (Cordova's bridge thread), where permission results arrive too, while the emitter is set
     * before the constructor returns. With calls at 0 ms, 1500 ms and 2100 ms, the first and third
     * are handled and the second is dropped.
     */
    public MediaController(BasePlugin plugin, CordovaInterface cordovaInterface) {
        this.cordovaPlugin = plugin;
        this.cordovaInterface = cordovaInterface;

        // Only the first UI request within each 2 second window is handled
        Observable.create((ObservableOnSubscribe<CordovaArgs>) emitter -> taskEmitter = emitter)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::uiConsumer);
    }

    public void setBackListener(CordovaWebViewImpl.WebviewGoBackListener backListener) {
        cordovaPlugin.webView.setOnWebviewGoBackListener(backListener);
    }

    /**
     * The callback is replaced before the throttle, so it is stored even when the throttled stream
     * drops this call.
     */
    public void initUi(CordovaArgs cordovaArgs, CallbackContext callbackContext) {

        this.callback = callbackContext;
        taskEmitter.onNext(cordovaArgs);
    }

    /**
     * When storage or camera permission is missing, the arguments are saved and the method
     * returns. The REQUEST_CODE_UI_CONSUMER grant later calls it again with those arguments.
     */
    private void uiConsumer(final CordovaArgs cordovaArgs) {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        if (!PhoneUtils.checkPermissions(cordovaPlugin.cordova.getActivity(), permissions,
                REQUEST_CODE_UI_CONSUMER,
                (activity, permissions1, requestCode) -> {
                    cordovaInterface.requestPermissions(cordovaPlugin, requestCode, permissions1);
                    return null;
                })) {
            mUiConsumerArgs = cordovaArgs;
            return;
        }
        DispatcherDetailBean bean = parseDetail(cordovaArgs, false);

        if (mOnlyPhotoType == 1 || mOnlyPhotoType == 2) {
            businessController = new PicturenBusiness(cordovaPlugin, this, bean);
            handleDispatch(MediaBusiness.PICK_PICTURES);
            return;
        }
        // The checks run in a fixed order: file first, then a video upload url, then camera-only,
        // and a picture business otherwise.
        if (bean.isWithFile()) {
            businessController = new WithFileBusiness(cordovaPlugin, this, bean);
        } else if (!TextUtils.isEmpty(bean.getUploadVideo())) {
            if (bean.isOnlyAlbumVideo()){
                 businessController = new OnlyVideoBusiness(cordovaPlugin, this, bean);
            }else {
                businessController = new PictureAndVideoBusiness(cordovaPlugin, this, bean);
            }

        } else if (bean.isByCamera()) {
            businessController = new OnlyCameraBusiness(cordovaPlugin, this, bean);
        } else {
            businessController = new PicturenBusiness(cordovaPlugin, this, bean);
        }
        businessController.display();
    }

    /**
     * Needs RECORD_AUDIO as well as storage and camera. Both the arguments and the callback are
     * saved so that the replay after the grant restores them together.
     */
    public void openShortVideo(CordovaArgs cordovaArgs, CallbackContext callbackContext){
        String perms[] = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        callback = callbackContext;

        if (!PhoneUtils.checkPermissions(cordovaPlugin.cordova.getActivity(), perms, REQUEST_CODE_OPEN_SHORT,
                (activity, permissions, requestCode) -> {
                    cordovaInterface.requestPermissions(cordovaPlugin, requestCode, permissions);
                    return null;
                })) {
            mOpenShortArgs = cordovaArgs;
            mOpenShortCallbackContext = callbackContext;
            return;
        }

        DispatcherDetailBean bean = parseDetail(cordovaArgs, false);
        // Set to true whatever the video element's num was.
        bean.setWithShortVideo(true);
        businessController = new ShortVideoBusiness(cordovaPlugin, this, bean);
        businessController.display();
    }

    /**
     * When the SD permission check fails the method just returns; nothing is saved for replay.
     */
    public void chooseVideoCover(CordovaArgs cordovaArgs, CallbackContext callbackContext) {
        this.callback = callbackContext;
        if (! PhoneUtils.checkSDPermission(cordovaPlugin.cordova.getActivity())) {
            return;
        }
        DispatcherDetailBean bean = parseDetail(cordovaArgs, true);
        if (TextUtils.isEmpty(bean.getLocalIndexPath())) {
            // The cached text, read under the key, is shown when present; otherwise the string
            // resource is the fallback. The missing-file branch below works the same way.
            String pathError = LightCache.getInstance(cordovaInterface.getActivity()).get("zxy.202778");
            ToastUtils.showInMainLooper(TextUtils.isEmpty(pathError) ?
                    cordovaInterface.getActivity().getString(R.string.not_oright_local_path) : pathError, cordovaInterface.getActivity());
            return;
        }
        if (! new File(bean.getLocalIndexPath()).exists()) {
            String pathError = LightCache.getInstance(cordovaInterface.getActivity()).get("zxy.1067738");
            ToastUtils.showInMainLooper(TextUtils.isEmpty(pathError) ?
                    cordovaInterface.getActivity().getString(R.string.not_local_path) : pathError, cordovaInterface.getActivity());
            return;
        }
        businessController = new ChooseVideoCoverBusiness(cordovaPlugin, this, bean);
        businessController.display();
    }

    /**
     * Reads every argument element into one bean. Common fields are rewritten by each element, and
     * type-specific fields are filled only by elements of that type. For example,
     * [{type:"photo",num:3},{type:"video",num:0}] gives picNum 3, withShortVideo false and
     * needVideo false, and mOnlyPhotoType comes from the second element (0, since it has no
     * onlyPhotoType key).
     */
    private DispatcherDetailBean parseDetail(CordovaArgs cordovaArgs, boolean isChooseCover) {
        DispatcherDetailBean bean = new DispatcherDetailBean();
        for (int i = 0; i < cordovaArgs.getLength(); i++) {
            JSONObject json = cordovaArgs.optJSONObject(i);
            mOnlyPhotoType = json.optInt("onlyPhotoType");
            String type = json.optString("type");
            bean.setScreenSwitch(json.optBoolean("screenSwitch"));
            bean.setUseCloudFile(json.optBoolean("useCloudFile"));
            bean.setCompanyId(json.optString("companyId"));
            if (!isChooseCover) {
                bean.setExtParam(json.optString("extParam"));
                // Also publishes extParam globally through GlobalConstants.sExtraParam for code
                // outside this controller. Cover selection leaves both values untouched.
                GlobalConstants.sExtraParam = json.optString("extParam");
            }

            if ("photo".equals(type)) {
                bean.setPicNum(json.optInt("num"));
                bean.setByCamera(json.optBoolean("byCamera"));
                bean.setPicUrl(json.optString("url"));
                bean.setLocalIndexPath(json.optString("localIndexPath"));
                bean.setTakePicOption(json.optString("recordVideoOption"));
                bean.setImgSizeLimit(json.optInt("imgSizeLimit"));
                bean.setAllowsEditing(json.optBoolean("allowsEditing"));
                bean.setPathJoin(json.optInt("pathJoin",-1));
            } else if ("video".equals(type)) {
                bean.setWithShortVideo(!(json.optInt("num") == 0));
                bean.setNeedVideo(!(json.optInt("num") == 0));
                bean.setVideoUrl(json.optString("url"));
                bean.setUploadVideo(json.optString("url"));
                bean.setLongVideo(json.optBoolean("isLong"));
                bean.setOnlyAlbumVideo(json.optBoolean("onlyAlbumVideo"));
                bean.setVideoNeedProgress(json.optBoolean("videoNeedProgress"));
                bean.setKeepRecordVideo(json.optBoolean("keepRecordVideo"));
                bean.setRecordVideoOption(json.optString("recordVideoOption"));
                bean.setKeyfileUrl(json.optString("keyurl"));
                bean.setPathJoin(json.optInt("pathJoin",-1));
                bean.setVideoMaxSize(json.optLong("videoMaxSize",-1));

            } else if ("file".equals(type)) {
                bean.setWithFile(true);
                bean.setFileUrl(json.optString("url"));
                bean.setKeyfileUrl(json.optString("keyurl"));
            }
        }
        return bean;
    }

    /**
     * Cancelled results, missing data and calls before any business exists are ignored. The
     * request code goes through unchanged, so the business decides what the result means.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || businessController == null)
            return;
        businessController.upload(requestCode, data);
    }

    /**
     * A single denial stops everything. The saved arguments stay as they were and no callback is
     * sent here.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        boolean allGrant = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGrant = false;
                break;
            }
        }
        if (!allGrant) return;

        switch (requestCode) {
            case REQUEST_CODE_UI_CONSUMER:
                uiConsumer(mUiConsumerArgs);
                break;
            case REQUEST_CODE_OPEN_SHORT:
                openShortVideo(mOpenShortArgs, mOpenShortCallbackContext);
                break;
            // Re-entering handleDispatch re-checks audio permission before the dispatch happens.
            case REQUEST_CODE_TAKE_VIDEO:
                handleDispatch(MediaBusiness.RECORD_VIDEO);
                break;
        }
    }

    public void sendMsgToJs(String message) {
        cordovaPlugin.sendMessageToJSBySelfCallback(message, callback);
    }

    /**
     * For RECORD_VIDEO, the permission explanation text is registered and audio permission is checked
     * first. If it is missing, the method returns and the REQUEST_CODE_TAKE_VIDEO grant calls it
     * again. Every other code goes straight to the current business.
     */
    public void handleDispatch(int requestCode) {
        if(requestCode == MediaBusiness.RECORD_VIDEO) {
            PermissionTextDialog.INSTANCE.addText(cordovaInterface.getActivity(),
                    R.string.permission_title_3,
                    R.string.permission_text_ui_consumer,
                    "zxy.392884568581083136",
                    "zxy.392884728392454144");
            if(!PhoneUtils.checkAudioPermission(cordovaInterface.getActivity(), REQUEST_CODE_TAKE_VIDEO,
                    (activity, permissions, requestCode1) -> {
                        cordovaInterface.requestPermissions(cordovaPlugin, requestCode1, permissions);
                        return null;
                    })) {
                return;

            }
        }
        businessController.dispatchBusiness(requestCode);
    }
}
