/*
 * Plays one sound file at a time from a music folder in the app's private files directory, using a
 * single shared MediaPlayer, with static pause, resume and release controls. playSound creates the
 * player lazily and resets it before each new file. The volume follows the ringer mode: muted in
 * silent or vibrate mode, full in normal mode. registerBroadcast installs a receiver that
 * reapplies that rule whenever the ringer mode changes, and it must be paired with
 * unregisterBroadcast on the same context.
 */
package com.selvara.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

/**
 * 设备的多媒体功能类
 */
public class MediaManager {

    /**
     * Shared by all callers; it is null until the first playSound and again after release.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Set only by pause and cleared only by resume; release leaves it as it was.
     */
    private static boolean isPause; // 是否暂停


    /**
     * 播放声音
     *
     * @param context    上下文
     * @param filePath   文件路径
     * @param onComplete 播放的回调
     */
    public static void playSound(Context context, String filePath, MediaPlayer.OnCompletionListener onComplete) {
        // The first call builds the player; later calls reset it so a new data source can be set
        // from any state.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // 错误监听
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                    // Resets on error so the next playSound starts from the idle state; returning
                    // false makes MediaPlayer also call the completion listener.
                    mMediaPlayer.reset();
                    return false;
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        try {

            String httpVideofilePatch = context.getFilesDir().getAbsolutePath(); // data/data/包名/files
            String sdCardFilePatch = Environment.getExternalStorageDirectory() + ""; // /storage/sdcard0

            // Example: filePath "a.mp3" resolves to the files directory, then MUSIC_DIR_PATCH,
            // then "a.mp3", joined with slashes.
            String patch = httpVideofilePatch + "/" + Constants.MUSIC_DIR_PATCH + "/" + filePath;
            if (mMediaPlayer != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int nRingerMode = audioManager.getRingerMode(); // 获取系统声音模式
                // RINGER_MODE_NORMAL is the last case, so its missing break changes nothing; any
                // other mode keeps the previous volume.
                switch (nRingerMode) {
                    case AudioManager.RINGER_MODE_SILENT: // 静音
                    case AudioManager.RINGER_MODE_VIBRATE: // 震动
                        mMediaPlayer.setVolume(0, 0);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL: // 正常
                        mMediaPlayer.setVolume(1, 1);
                }
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onComplete);
            mMediaPlayer.setDataSource(patch);
            // prepare blocks until the file is ready. Any failure here or in setDataSource is
            // caught and only logged, so the caller gets no error and onComplete may never run.
            mMediaPlayer.prepare(); // 准备
            mMediaPlayer.start(); // 播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public static void pause() {
        // 仅在正在播放时暂停
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause(); // 暂停
            isPause = true;
        }
    }

    /**
     * 恢复播放
     */
    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start(); // 开始
            isPause = false;
        }
    }

    /**
     * 内存释放
     */
    public static void release() {
        // After release, the next playSound builds a fresh player with a new error listener.
        if (mMediaPlayer != null) {
            mMediaPlayer.release(); // 释放资源
            mMediaPlayer = null;
        }
    }

    /**
     * 注册系统音量广播
     * @param context 上下文
     */
    public static void registerBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // The receiver is one static object, so registering it on several contexts shares the same
        // instance.
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 注销广播
     * @param context 上下文
     */
    public static void unregisterBroadcast(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    /**
     * 广播接收器
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Applies the same ringer rule as playSound to the current player, whether it is playing
        // or paused; with no player it does nothing.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 铃声模式改变时收到此广播
            if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                if (mMediaPlayer != null) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int nRingerMode = audioManager.getRingerMode(); // 获取系统声音模式

                    switch (nRingerMode) {
                        case AudioManager.RINGER_MODE_SILENT: // 静音
                        case AudioManager.RINGER_MODE_VIBRATE: // 震动
                            mMediaPlayer.setVolume(0, 0);
                            break;
                        case AudioManager.RINGER_MODE_NORMAL: // 正常
                            mMediaPlayer.setVolume(1, 1);
                    }
                }
            }
        }
    };
}
