/*
 * Records microphone audio as AMR narrowband into the one file path given at construction, through
 * a MediaRecorder that start creates and stop releases. Calls go start, any number of getAmplitude
 * polls, then stop; getAmplitude reads 0 outside that window.
 */
package com.didi.frame.realtime.voice;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 声音录制器，将声音保存到一个AMR文件中
 * @see MediaRecorder
 */
public class AudioRecorder {
    // 录制文件路径
    final String path;
    // 录音器
    private MediaRecorder recorder;

    /**
     * Divisor that scales the raw peak amplitude down before it becomes decibels.
     */
    private final int MAX_AMPLITUDE = 600;
    /**
     * 创建一个声音录制器
     * @param path  路径
     */
    public AudioRecorder(String path) {
        this.path = path;
    }

    /**
     * 获取录音器当前的音量
     */
    public double getAmplitude() {
        // Divides the peak since the previous call by MAX_AMPLITUDE using integer division, then
        // takes 20·log10 of the ratio, truncated to int; ratios of 0 or 1 give 0. Example: a peak
        // of 6000 gives ratio 10 and 20 dB, while a peak of 1000 gives ratio 1 and 0.
        if (recorder != null) {
            int amplitude = recorder.getMaxAmplitude() / MAX_AMPLITUDE;
            int db = 0;
            if (amplitude > 1) {
                db = (int) (20 * Math.log10(amplitude));
            }
            return db;
        }
        return 0;
    }

    /**
     * 开始录制
     * @return false when the recorder could not start, so nothing is recorded
     */
    public boolean start() {
        // VoiceCallView creates a new instance for each recording.
        try {
            if(recorder == null)
                recorder = new MediaRecorder();
            // A path with no parent makes getParentFile return null; the resulting exception is
            // caught and start returns false.
            File dir = new File(path).getParentFile();
            if(!dir.exists()) {
                if(!dir.mkdirs())
                    return false;
            }
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  // 设置录音输入源为系统麦克风
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 结束录制
     */
    public void stop() {
        // stop throws when no valid data was recorded, for example right after start. The finally
        // block still releases and clears the recorder, so a later start builds a fresh one.
        if(recorder != null) {
            try {
                recorder.stop();
            }catch (Exception e){
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }
}
