/*
 * Stand-in for the live SDK's webinar info service (not served anywhere). It answers from the
 * webinars the run provides (addWebinar) and from the errors it sets for a webinar (addError); an
 * unknown webinar fails with ERROR_NOT_FOUND, and a request without a logged-in user with
 * ERROR_NOT_LOGGED_IN.
 */
package com.pelvador.business.data;

import android.text.TextUtils;

import com.pelvador.business.PelvadorSDK;

import java.util.HashMap;
import java.util.Map;

public class WebinarInfoRemote {

    public static final int ERROR_NOT_FOUND = 512002;

    public static final int ERROR_NOT_LOGGED_IN = 512003;

    private static final WebinarInfoRemote INSTANCE = new WebinarInfoRemote();

    private final Map<String, WebinarInfo> webinars = new HashMap<>();

    private final Map<String, Object[]> errors = new HashMap<>();

    public static WebinarInfoRemote getInstance() {
        return INSTANCE;
    }

    public void addWebinar(String id, int status, String subject) {
        WebinarInfo info = new WebinarInfo();
        info.webinar_id = id;
        info.status = status;
        info.subject = subject;
        webinars.put(id, info);
        errors.remove(id);
    }

    public void addError(String id, int errorCode, String errorMsg) {
        errors.put(id, new Object[]{errorCode, errorMsg});
    }

    public void getWatchWebinarInfo(String webinarId, String name, String email, String key,
                                    String password, String recordId, String extra, WebinarInfoCallback callback) {
        answer(webinarId, email, callback);
    }

    public void getBroadcastWebinarInfo(String broId, String broToken, String name, String email,
                                        String userId, WebinarInfoCallback callback) {
        answer(broId, userId, callback);
    }

    private void answer(String id, String user, WebinarInfoCallback callback) {
        Object[] error = errors.get(id);
        WebinarInfo info = webinars.get(id);
        if (error != null) {
            callback.onError((Integer) error[0], (String) error[1]);
        } else if (TextUtils.isEmpty(PelvadorSDK.getUserId())) {
            callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
        } else if (info == null) {
            callback.onError(ERROR_NOT_FOUND, "webinar " + id + " not found");
        } else {
            info.user_id = user;
            callback.onWebinarInfoLoaded(info);
        }
    }
}
