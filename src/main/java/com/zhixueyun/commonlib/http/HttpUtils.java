package com.zhixueyun.commonlib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP through one OkHttp client. Requests run off the main thread; post results come back on the
 * main thread.
 */
public class HttpUtils {

    public interface HttpCallback {
        void sucCallback(Response response) throws IOException;

        void failedCallback(String e);
    }

    public interface HttpPostCallback {
        void sucCallback(String body);

        void failedCallback(String e);
    }

    private static HttpUtils instance;

    /**
     * Off by default: addresses starting with the key are sent to the value instead, so a run can
     * point a fixed address at this machine.
     */
    private static final Map<String, String> REDIRECTS = new HashMap<>();

    /** The app's one OkHttp client: its connections and threads serve every request. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtils getInsatance(Context context) {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    public static OkHttpClient client() {
        return CLIENT;
    }

    public static void redirect(String prefix, String target) {
        REDIRECTS.put(prefix, target);
    }

    /** The address with a scheme: "host/path" becomes "https://host/path". */
    public static String vertifyUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return url.startsWith("//") ? "https:" + url : "https://" + url;
    }

    private static String target(String url) {
        for (Map.Entry<String, String> e : REDIRECTS.entrySet()) {
            if (url.startsWith(e.getKey())) {
                return e.getValue() + url.substring(e.getKey().length());
            }
        }
        return url;
    }

    /** GET; a 2xx response goes to sucCallback, anything else to failedCallback. */
    public void getRequest(String url, HttpCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(target(url)).build();
        } catch (IllegalArgumentException e) {
            callback.failedCallback(e.getMessage());
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failedCallback(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        callback.sucCallback(response);
                    } else {
                        callback.failedCallback(response.body() == null ? String.valueOf(response.code()) : response.body().string());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /** A form POST; the body of a 2xx response, or the failure, comes back on the main thread. */
    public void simplePostRequest(String url, HashMap<String, String> params, HttpPostCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(target(url)).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.failedCallback(e.getMessage()));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.failedCallback(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                boolean ok = response.isSuccessful();
                response.close();
                mainHandler.post(() -> {
                    if (ok) {
                        callback.sucCallback(body);
                    } else {
                        callback.failedCallback(body);
                    }
                });
            }
        });
    }
}
