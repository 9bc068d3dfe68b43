/*
 * Runs a subtitle engine whose fields are read and written on the main looper. setSubtitlePath
 * resets the engine, loads and parses on a new thread, and delivers on the main thread only if no
 * newer load or reset happened since. start sets started and posts tick. pause removes tick but
 * keeps started. resume reposts tick only when started. stop clears started and the current cue.
 * reset also drops the cues and invalidates pending loads. tick reports nothing until both a video
 * module is bound and cues are loaded. A new path leaves the engine stopped, so start must be
 * called again afterwards.
 */
package com.zxy.video.subtitle;

import android.os.Handler;
import android.os.Looper;

import com.zhixueyun.commonlib.http.HttpUtils;
import com.zxy.video.impl.VideoModule;
import com.zxy.video.subtitle.model.Subtitle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an SRT file (path or URL) off the main thread and reports the cues on the main thread;
 * once started, checks the bound player's position every TICK_MS and reports each change of cue
 * (null between cues).
 */
public class DefaultSubtitleEngine implements SubtitleEngine {

    /**
     * The poll period, so a cue change is noticed within about 100 ms.
     */
    private static final long TICK_MS = 100;
    /**
     * Matches lines like "00:01:02,500 --> 00:01:04.25", with a comma or dot separator and one to
     * three fraction digits. Groups 1–4 hold the start time and groups 5–8 the end time.
     */
    private static final Pattern TIME = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    /**
     * Because the handler runs on the main looper, ticks and load delivery run there too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Subtitle> subtitles;
    private Subtitle current;
    /**
     * This flag separates paused from stopped: resume restarts ticking only while it is set.
     */
    private boolean started;
    private VideoModule videoModule;
    private OnSubtitlePreparedListener preparedListener;
    private OnSubtitleChangeListener changeListener;
    /** Counts loads, so a load that a newer one (or reset) overtook is dropped. */
    private int generation;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Without a bound module or loaded cues the tick does nothing, but it keeps polling.
            if (videoModule != null && subtitles != null) {
                Subtitle cue = find(subtitles, videoModule.getCurrentPosition());
                // Cues are compared by reference to objects from the same list, so the listener
                // fires only on a real change, including a change to null.
                if (cue != current) {
                    current = cue;
                    if (changeListener != null) changeListener.onSubtitleChanged(cue);
                }
            }
            // The tick reschedules itself on every run until removeCallbacks stops it.
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    public void setSubtitlePath(String path) {
        // reset also stops ticking and invalidates any load still in flight.
        reset();
        // The generation at the moment of this call identifies the load.
        int load = generation;
        new Thread(() -> {
            List<Subtitle> list;
            try {
                list = parse(read(path));
            } catch (IOException e) {
                // A read failure delivers an empty list as prepared, not an error.
                list = new ArrayList<>();
            }
            List<Subtitle> loaded = list;
            handler.post(() -> {
                // For example, if two paths are set quickly, the first load carries 1 and the
                // second 2. When the first finishes it sees 2 and is dropped.
                if (load != generation) return;
                subtitles = loaded;
                if (preparedListener != null) preparedListener.onSubtitlePrepared(loaded);
            });
        }).start();
    }

    private static String read(String path) throws IOException {
        // Only http and https go over the network. Anything else is read as a local path in UTF-8.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try (Response response = HttpUtils.client().newCall(new Request.Builder().url(path).build()).execute()) {
                // A non-success status becomes an IOException, and so an empty cue list.
                if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
                return response.body().string();
            }
        }
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** The cues of an SRT text; a block without a valid time line is skipped. */
    public static List<Subtitle> parse(String srt) {
        List<Subtitle> list = new ArrayList<>();
        // The byte order mark and carriage returns are stripped, then the text is split on blank
        // lines, where a line holding only whitespace also counts as blank.
        for (String block : srt.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher m = TIME.matcher(lines[i]);
                // Lines before the first time line, such as the cue number, are skipped.
                if (!m.find()) continue;
                Subtitle cue = new Subtitle();
                cue.start = millis(m, 1);
                cue.end = millis(m, 5);
                StringBuilder content = new StringBuilder();
                for (int j = i + 1; j < lines.length; j++) {
                    // The following lines are trimmed and joined with <br>, for example "Hello"
                    // and "World" give "Hello<br>World".
                    content.append(content.length() == 0 ? "" : "<br>").append(lines[j].trim());
                }
                cue.content = content.toString();
                list.add(cue);
                // Only the first time line of a block is used, so each block yields at most one
                // cue.
                break;
            }
        }
        return list;
    }

    private static long millis(Matcher m, int group) {
        // The fraction is right-padded to three digits: "5" gives 500 ms, "05" gives 50 ms and
        // "123" stays 123 ms.
        String ms = (m.group(group + 3) + "00").substring(0, 3);
        // For example, 01:02:03,5 gives ((1*60+2)*60+3)*1000+500 = 3723500 ms.
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(ms);
    }

    private static Subtitle find(List<Subtitle> list, long position) {
        for (Subtitle s : list) {
            // Each cue covers the half-open range from start to end, so at exactly its end the
            // next cue or null applies. When cues overlap, the earlier one in the list wins.
            if (s.start <= position && position < s.end) return s;
        }
        return null;
    }

    @Override
    public void start() {
        started = true;
        resume();
    }

    @Override
    public void pause() {
        // started and current are kept, so resume continues from where polling left off.
        handler.removeCallbacks(tick);
    }

    @Override
    public void resume() {
        if (!started) return;
        // Removing the tick before posting it keeps a single tick chain even when resume is called
        // repeatedly.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
        // The cue is cleared without telling the listener, so after a restart the active cue is
        // reported again.
        current = null;
    }

    @Override
    public void reset() {
        stop();
        // Bumping the generation makes any delivery still pending fail its comparison and be
        // dropped.
        generation++;
        subtitles = null;
    }

    @Override
    public void destroy() {
        reset();
        preparedListener = null;
        changeListener = null;
        videoModule = null;
    }

    @Override
    public void bindToVideoModule(VideoModule videoModule) {
        // The module can be bound before or after start, because every tick reads it afresh.
        this.videoModule = videoModule;
    }

    @Override
    public void setOnSubtitlePreparedListener(OnSubtitlePreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnSubtitleChangeListener(OnSubtitleChangeListener listener) {
        changeListener = listener;
    }
}
