package com.pelvador;

import com.pelvador.business.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.WebinarInfoCallback;
import com.pelvador.uilibs.WatchParam;

import io.reactivex.ObservableEmitter;

/**
 * Bridges the SDK's login and watch-info callbacks into a stream of the param: success emits it
 * (with the webinar's status once the info came), failure ends the stream with
 * {@link #error(int, String)}.
 */
public class UserInfoEmitter implements RequestCallback, WebinarInfoCallback {

    private final WatchParam param;
    private final ObservableEmitter<WatchParam> emitter;

    public UserInfoEmitter(WatchParam param, ObservableEmitter<WatchParam> emitter) {
        this.param = param;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess() {
        emitter.onNext(param);
        emitter.onComplete();
    }

    @Override
    public void onWebinarInfoLoaded(WebinarInfo info) {
        param.status = info.status;
        onSuccess();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        emitter.tryOnError(error(errorCode, errorMsg));
    }

    /** An error whose message is the JSON {"errorCode":..,"errorMsg":..} the launcher parses. */
    static Exception error(int errorCode, String errorMsg) {
        try {
            return new Exception(new org.json.JSONObject().put("errorCode", errorCode).put("errorMsg", errorMsg).toString());
        } catch (org.json.JSONException e) {
            return new Exception(errorMsg);
        }
    }
}
