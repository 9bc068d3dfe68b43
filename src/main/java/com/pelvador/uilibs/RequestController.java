package com.pelvador.uilibs;

import android.content.Context;

import com.zhixueyun.commonlib.http.HttpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The live part's backend requests as Observables that answer on the main thread.
 */
public class RequestController {

    /** The access check's JSON body; a failure ends the stream with its message. */
    public Observable<String> access(Context context, String url) {
        return Observable.<String>create(emitter -> HttpUtils.getInsatance(context).getRequest(url, new HttpUtils.HttpCallback() {
                    @Override
                    public void sucCallback(okhttp3.Response response) throws java.io.IOException {
                        emitter.onNext(response.body().string());
                        emitter.onComplete();
                    }

                    @Override
                    public void failedCallback(String e) {
                        emitter.tryOnError(new Exception(e));
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Emits the param once the post succeeded, or the failure's text as an error. */
    public static class PelvadorRxHttpPostCallback implements HttpUtils.HttpPostCallback {
        private final ObservableEmitter<WatchParam> emitter;
        private final WatchParam param;

        public PelvadorRxHttpPostCallback(ObservableEmitter<WatchParam> emitter, WatchParam param) {
            this.emitter = emitter;
            this.param = param;
        }

        @Override
        public void sucCallback(String body) {
            emitter.onNext(param);
            emitter.onComplete();
        }

        @Override
        public void failedCallback(String e) {
            emitter.tryOnError(new Exception(e));
        }
    }
}
