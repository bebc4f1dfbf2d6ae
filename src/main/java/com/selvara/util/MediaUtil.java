/*
 * Plays a short sound resource through a one-stream SoundPool and triggers a vibration pattern.
 * The constructor reads the music and system stream volumes and builds the pool. initMedia loads a
 * resource and plays it as soon as loading completes, using the music volume for both channels. A
 * system volume of zero, or the help-sound setting switched off, makes initMedia do nothing.
 * release frees the pool, and a later initMedia builds a new one.
 */
package com.selvara.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.selvara.main.S2iClientManager;

/**
 * 媒体工具类
 */
public class MediaUtil {
    /**
     * Holds the loaded sample id under the fixed key 2; each initMedia call overwrites it.
     */
    private final SparseIntArray soundPoolMap;
    private SoundPool m_objSoundPool = null;
    private final Context context;
    private int mediaVolume; // 媒体音量
    private int systemVolume; // 系统音量
    /**
     * Set by the load-complete listener and cleared by release.
     */
    private boolean isLoadCompleted = false;

    public MediaUtil(Context context) {
        this.context = context;
        soundPoolMap = new SparseIntArray();
        getVolume();
        initSoundPool();
    }


    /**
     * 得到当前系统音量
     */
    private void getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if (audioManager != null) {
            systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }

        // Switching the help-sound option off is stored as a systemVolume of 0, which initMedia
        // treats as a reason to skip playing.
        if (!GlobInfo.getConfigValue(GlobInfo.STR_REG_IS_HELP_SOUND_OPEN, true))
            systemVolume = 0;
    }

    public void initMedia(int resid) {
        if (systemVolume == 0) {
            return;
        }
        if (m_objSoundPool == null) {
            initSoundPool();
        }
        if (m_objSoundPool != null && context != null) {
            // load returns before decoding ends, so playing waits for the load-complete listener
            // below.
            soundPoolMap.put(2, m_objSoundPool.load(context, resid, 1));

            m_objSoundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
                isLoadCompleted = true;
                playSound();
            });
        }
    }

    /**
     * 播放音乐
     */
    private void playSound() {
        try {
            if (isLoadCompleted) {
                //语音播放
                GlobInfo.setConfigValue("soundOpen", true);
                // Uses mediaVolume, read once in the constructor, for both channels, with priority
                // 1, no loop and normal rate.
                m_objSoundPool.play(soundPoolMap.get(2), mediaVolume, mediaVolume, 1, 0, 1);
            } else {
                initMedia(2);
            }
            // play returns without waiting for the sound, so soundOpen is true only briefly,
            // around the play call.
            GlobInfo.setConfigValue("soundOpen", false);
        } catch (Exception e) {
            GlobInfo.setConfigValue("soundOpen", false);
        }
    }

    public void initSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // A single stream means a new play replaces any sound still running.
        builder.setMaxStreams(1);
        AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(attrBuilder.build());
        m_objSoundPool = builder.build();
    }

    public void release() {
        isLoadCompleted = false;
        if (m_objSoundPool != null) {
            m_objSoundPool.release();
            m_objSoundPool = null;
        }
    }

    /**
     * 设置震动
     */
    public void setVibrator() {
        Vibrator vibrator = (Vibrator) S2iClientManager.ThisApplication.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.DEVICE.startsWith("HW")) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage
                        (AudioAttributes.USAGE_NOTIFICATION).build();
                // HW 开头的设备在 Android 10 及以上使用带通知音频属性的波形震动
                vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 100, 100, 200}, -1),
                        audioAttributes);
            } else {
                // Other devices get one 100 ms pulse with no delay; -1 means the pattern does not
                // repeat.
                vibrator.vibrate(new long[]{0, 100}, -1);
            }
        }
    }
}
