package com.pelvador;

import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.WebinarInfoCallback;
import com.pelvador.uilibs.PushParam;

import io.reactivex.ObservableEmitter;

/**
 * Bridges the SDK's broadcast-info callback into a stream of the push param, filled with the
 * webinar info and its status.
 */
public class PushRegisterEmitter implements WebinarInfoCallback {

    private final PushParam param;
    private final ObservableEmitter<PushParam> emitter;

    public PushRegisterEmitter(PushParam param, ObservableEmitter<PushParam> emitter) {
        this.param = param;
        this.emitter = emitter;
    }

    @Override
    public void onWebinarInfoLoaded(WebinarInfo info) {
        param.webinarInfo = info;
        param.status = info.status;
        emitter.onNext(param);
        emitter.onComplete();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        emitter.tryOnError(UserInfoEmitter.error(errorCode, errorMsg));
    }
}
