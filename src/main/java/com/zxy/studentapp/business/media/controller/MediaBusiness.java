/*
 * Turns a media request into picked files and sends the result to JavaScript. display either
 * passes the single choice straight to controller.handleDispatch or shows a dialog of labelled
 * choices. dispatchBusiness starts the intent for a request code through Cordova. upload later
 * takes that same code together with the result intent. It gathers files with files() and file(),
 * picks the upload url by the code, and either posts a multipart form or returns local paths.
 * Every outcome, error included, goes out through controller.sendMsgToJs.
 */
package com.zxy.studentapp.business.media.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cordova.utils.BasePlugin;
import com.cyvolio.recorder.PreviewFragment;
import com.cyvolio.recorder.RecorderActivity;
import com.cyvolio.recorder.RecorderResult;
import com.cyvolio.recorder.bean.ConfigBean;
import com.zhixueyun.commonlib.http.HttpUtils;
import com.zhixueyun.commonlib.utils.GsonInstance;
import com.zxy.studentapp.R;
import com.zxy.studentapp.business.media.bean.DispatcherDetailBean;
import com.zxy.studentapp.business.media.impl.BusinessControllerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the media businesses share. Each one names the choices its request allows; a choice is a
 * request code that starts its picker or camera through Cordova, and the picked files go to the
 * url of their kind (pictures: picUrl, videos: videoUrl, files: fileUrl) with extParam. JavaScript
 * gets the server's answer, or the local paths when there is no url.
 */
abstract class MediaBusiness implements BusinessControllerImpl {

    /**
     * These codes round-trip through startActivityForResult. They choose the intent, the dialog
     * label and the upload url, so their values must stay distinct.
     */
    static final int TAKE_PHOTO = 31;
    static final int PICK_PICTURES = 32;
    static final int PICK_VIDEO = 33;
    static final int RECORD_VIDEO = 34;
    static final int PICK_FILE = 35;
    static final int SHORT_VIDEO = 36;
    static final int PICK_COVER = 37;


    protected final BasePlugin plugin;
    protected final MediaController controller;
    /**
     * The request's options: picNum, the three urls, extParam and recordVideoOption.
     */
    protected final DispatcherDetailBean bean;

    MediaBusiness(BasePlugin plugin, MediaController controller, DispatcherDetailBean bean) {
        this.plugin = plugin;
        this.controller = controller;
        this.bean = bean;
    }

    /** The request codes this request allows, in the order they are offered. */
    abstract int[] choices();

    /** One choice starts at once; several are offered in a dialog. */
    @Override
    public void display() {
        // choices() is read once outside the lambda, so the dialog's click index refers to the
        // same array the labels were built from.
        int[] choices = choices();
        Activity activity = plugin.cordova.getActivity();
        // The dialog is built on the UI thread whatever thread calls display.
        activity.runOnUiThread(() -> {
            if (choices.length == 1) {
                controller.handleDispatch(choices[0]);
                return;
            }
            String[] labels = new String[choices.length];
            for (int i = 0; i < choices.length; i++) {
                labels[i] = activity.getString(label(choices[i]));
            }
            // which is the position in labels, and labels follow choices in order, so
            // choices[which] recovers the code. Cancel dispatches nothing and sends nothing to
            // JavaScript.
            new AlertDialog.Builder(activity)
                    .setItems(labels, (dialog, which) -> controller.handleDispatch(choices[which]))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });
    }

    private static int label(int requestCode) {
        switch (requestCode) {
            case TAKE_PHOTO: return R.string.media_take_photo;
            case PICK_PICTURES: return R.string.media_pick_pictures;
            case PICK_VIDEO: return R.string.media_pick_video;
            case RECORD_VIDEO: return R.string.media_record_video;
            // The default serves PICK_FILE. SHORT_VIDEO and PICK_COVER would also get this label.
            default: return R.string.media_pick_file;
        }
    }

    @Override
    public void dispatchBusiness(int requestCode) {
        Activity activity = plugin.cordova.getActivity();
        Intent intent;
        switch (requestCode) {
            case TAKE_PHOTO:
                // With no EXTRA_OUTPUT, the camera returns a thumbnail Bitmap in the "data" extra,
                // which files() saves as a JPEG.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                break;
            case RECORD_VIDEO:
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                break;
            case SHORT_VIDEO:
                // A timestamped name in the cache dir gives each recording its own path.
                File video = new File(activity.getCacheDir(), "short_video_" + System.currentTimeMillis() + ".mp4");
                intent = new Intent(activity, RecorderActivity.class).putExtra(RecorderActivity.EXTRA_PATH, video.getPath());
                // recordVideoOption is parsed with Gson into a ConfigBean. When it is empty, no
                // config extra is sent.
                if (!TextUtils.isEmpty(bean.getRecordVideoOption())) {
                    intent.putExtra(RecorderActivity.EXTRA_CONFIG,
                            GsonInstance.getIntance().fromJson(bean.getRecordVideoOption(), ConfigBean.class));
                }
                break;
            default:
                intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType(requestCode == PICK_VIDEO ? "video/*" : requestCode == PICK_FILE ? "*/*" : "image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == PICK_PICTURES && bean.getPicNum() > 1);
        }
        // The result returns to plugin under requestCode, which upload needs in order to choose
        // the url.
        plugin.cordova.startActivityForResult(plugin, intent, requestCode);
    }

    @Override
    public void upload(int requestCode, Intent data) {
        List<File> files;
        try {
            // A copy failure is reported as an error JSON, and nothing is uploaded.
            files = files(data);
        } catch (IOException e) {
            controller.sendMsgToJs(error(e.getMessage()));
            return;
        }
        // PICK_FILE goes to fileUrl. PICK_VIDEO, RECORD_VIDEO and SHORT_VIDEO go to videoUrl.
        // TAKE_PHOTO, PICK_PICTURES, PICK_COVER and any other code go to picUrl.
        String url = requestCode == PICK_FILE ? bean.getFileUrl()
                : requestCode == PICK_VIDEO || requestCode == RECORD_VIDEO || requestCode == SHORT_VIDEO ? bean.getVideoUrl()
                : bean.getPicUrl();
        // With no url, JavaScript gets a JSON array of local paths, for example two picked
        // pictures give a two-element array. An empty file list gives "[]".
        if (TextUtils.isEmpty(url)) {
            JSONArray paths = new JSONArray();
            for (File file : files) paths.put(file.getPath());
            controller.sendMsgToJs(paths.toString());
            return;
        }
        // Each file becomes its own part named "file", so several pictures travel in one request.
        // extParam is added as a plain field only when it is non-empty.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        if (!TextUtils.isEmpty(bean.getExtParam())) {
            body.addFormDataPart("extParam", bean.getExtParam());
        }
        // enqueue runs the call asynchronously, and OkHttp invokes these callbacks on its own
        // background thread, not the UI thread.
        HttpUtils.client().newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                controller.sendMsgToJs(error(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String answer = response.body() == null ? "" : response.body().string();
                // A non-success answer is wrapped with its status code, for example a 500 with
                // body "x" becomes {"error":"500 x"}.
                controller.sendMsgToJs(response.isSuccessful() ? answer : error(response.code() + " " + answer));
                response.close();
            }
        });
    }

    /** The files of a picker, camera or recorder result, copied into the cache where needed. */
    private List<File> files(Intent data) throws IOException {
        Activity activity = plugin.cordova.getActivity();
        List<File> files = new ArrayList<>();
        // The sources are tried in order: recorder result, camera thumbnail, multi-select
        // ClipData, then the single data Uri. The first one present wins, and if none is present
        // the list is empty.
        RecorderResult recorded = (RecorderResult) data.getSerializableExtra(PreviewFragment.EXTRA_RESULT);
        Bitmap photo = data.getParcelableExtra("data");
        ClipData clip = data.getClipData();
        if (recorded != null) {
            files.add(new File(recorded.getFilepath()));
        } else if (photo != null) {
            File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                // The thumbnail is compressed as JPEG at quality 90.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            files.add(file);
        } else if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) files.add(file(clip.getItemAt(i).getUri()));
        } else if (data.getData() != null) {
            files.add(file(data.getData()));
        }
        return files;
    }

    private File file(Uri uri) throws IOException {
        // file: Uris point at a real path and are used in place. Other schemes, such as content:,
        // are copied into the cache.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Activity activity = plugin.cordova.getActivity();
        // The copy is named after the Uri's last path segment, so two Uris with the same segment
        // write to the same cache file.
        File file = new File(activity.getCacheDir(), uri.getLastPathSegment());
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop copies chunks until read returns a non-positive count, which marks the end
            // of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private static String error(String message) {
        try {
            // org.json drops a key whose value is null, so a null message yields "{}".
            return new JSONObject().put("error", message).toString();
        } catch (org.json.JSONException e) {
            return message;
        }
    }
}
