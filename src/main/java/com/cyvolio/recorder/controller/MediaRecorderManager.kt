/*
 * Runs one MediaRecorder at a time: prepares it on the camera that the listener lends, records,
 * stops, and hands the camera back through the listener when the recorder is released. The
 * orientation listener keeps the device rotation up to date so the video's hint matches it.
 */
package com.cyvolio.recorder.controller

import android.media.CamcorderProfile
import android.media.MediaRecorder

@Suppress("DEPRECATION")
class MediaRecorderManager(private val muted: Boolean) {

    interface MediaStateListener {
        fun prepare(recorder: MediaRecorder)

        fun release(recorder: MediaRecorder)
    }

    private var listener: MediaStateListener? = null

    private var mediaRecorder: MediaRecorder? = null

    private var prepared = false

    private var recording = false

    /**
     * The device rotation in degrees (0, 90, 180, 270), set by OrientationImpl.
     */
    var orientation = 0

    fun setListener(listener: MediaStateListener) {
        this.listener = listener
    }

    /**
     * Prepares a recorder writing to path; isBack tells which way the video must be turned.
     */
    fun prepareRecord(profile: CamcorderProfile?, path: String, isBack: Boolean) {
        releaseMediaRecorder()
        val recorder = MediaRecorder()
        mediaRecorder = recorder
        try {
            listener?.prepare(recorder)
            if (!muted) recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            if (profile != null && !muted) {
                recorder.setProfile(profile)
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                if (!muted) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                profile?.let { recorder.setVideoSize(it.videoFrameWidth, it.videoFrameHeight) }
            }
            recorder.setOrientationHint(
                if (isBack) (90 + orientation) % 360 else (270 - orientation + 360) % 360)
            recorder.setOutputFile(path)
            recorder.prepare()
            prepared = true
        } catch (e: Exception) {
            e.printStackTrace()
            releaseMediaRecorder()
        }
    }

    fun isPrepare(): Boolean = prepared

    fun startRecord() {
        val recorder = mediaRecorder ?: return
        try {
            recorder.start()
            recording = true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            releaseMediaRecorder()
        }
    }

    fun isRecording(): Boolean = recording

    fun stopRecord() {
        try {
            mediaRecorder?.stop()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        releaseMediaRecorder()
    }

    fun releaseMediaRecorder() {
        mediaRecorder?.let {
            it.reset()
            it.release()
            listener?.release(it)
        }
        mediaRecorder = null
        prepared = false
        recording = false
    }
}
