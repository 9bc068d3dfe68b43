package com.pelvador.uilibs.errorcode;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvador.uilibs.R;
import com.pelvador.uilibs.bean.PelvadorDetailInfo;

/**
 * Shows why a push failed. Unless only the app can broadcast the webinar (LIVE_MODE_APP), it is
 * broadcast elsewhere too, so the dialog offers to watch it instead.
 */
public class PelvadorPushErrorCodeBusiness {

    public interface WatchCallback {
        void watch();
    }

    /** The webinar is broadcast from the app only. */
    public static final int LIVE_MODE_APP = 1;

    private final int liveMode;
    private final Activity activity;

    public PelvadorPushErrorCodeBusiness(int liveMode, Activity activity, PelvadorDetailInfo detailInfo) {
        this.liveMode = liveMode;
        this.activity = activity;
    }

    public void processErrorCode(String msg, WatchCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.pelvador_push_failed)
                .setMessage(msg);
        if (liveMode == LIVE_MODE_APP) {
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(R.string.pelvador_watch_instead, (dialog, which) -> callback.watch())
                    .setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
