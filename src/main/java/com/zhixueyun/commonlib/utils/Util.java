package com.zhixueyun.commonlib.utils;

import android.content.Context;

import com.zhixueyun.commonlib.http.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Request;
import okhttp3.Response;

public class Util {

    public interface CheckFileCallBack {
        /** The file is still growing. */
        void onWrite();

        /** The file is complete. */
        void normalFilr();

        void noFile();
    }

    /** How long a file must keep its size to count as complete */
    private static final long SETTLE_MS = 150;

    /** Sorts the file at path into missing, still being written, or complete. */
    public static void checkoutFileWriteOn(String path, CheckFileCallBack callBack) {
        File file = new File(path);
        if (!file.isFile()) {
            callBack.noFile();
            return;
        }
        long size = file.length();
        try {
            Thread.sleep(SETTLE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (file.length() != size) {
            callBack.onWrite();
        } else {
            callBack.normalFilr();
        }
    }


    /**
     * Downloads url into the cache dir (named by the url's hash and last segment) and returns the
     * file; null when the download fails. Call it off the main thread.
     */
    public static File downloadAndCacheFile(Context context, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(context.getCacheDir(), Integer.toHexString(url.hashCode()) + "_" + name);
        try (Response response = HttpUtils.client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
