package com.zxy.video.subtitle;

import com.zxy.video.impl.VideoModule;
import com.zxy.video.subtitle.model.Subtitle;

import java.util.List;

/**
 * Loads subtitle cues and follows a player's position, reporting the cue it has reached.
 */
public interface SubtitleEngine {

    interface OnSubtitlePreparedListener {
        void onSubtitlePrepared(List<Subtitle> list);
    }

    interface OnSubtitleChangeListener {
        /** The cue now shown, or null between cues. */
        void onSubtitleChanged(Subtitle subtitle);
    }

    /** A file path or an http(s) URL of an SRT file. */
    void setSubtitlePath(String path);

    void reset();

    void start();

    void pause();

    void resume();

    void stop();

    void destroy();

    void bindToVideoModule(VideoModule videoModule);

    void setOnSubtitlePreparedListener(OnSubtitlePreparedListener listener);

    void setOnSubtitleChangeListener(OnSubtitleChangeListener listener);
}
