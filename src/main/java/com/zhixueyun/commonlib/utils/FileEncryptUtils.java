package com.zhixueyun.commonlib.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns a file address into a path a reader can open, and undoes that when the reader is done:
 * a file URL becomes its path; content the app can only stream is copied into the cache, and that
 * copy is deleted again by encryptOption.
 */
public class FileEncryptUtils {

    private static final Set<String> COPIES = new HashSet<>();

    public static String handlerUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return url;
        }
        File copy = new File(context.getCacheDir(), "readable_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        COPIES.add(copy.getPath());
        return copy.getPath();
    }

    public static void encryptOption(Context context, String path) {
        if (path != null && COPIES.remove(path)) {
            new File(path).delete();
        }
    }
}
