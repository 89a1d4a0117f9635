/*
 * Plays short raw sound resources through one shared SoundPool on the ring stream. initSounds must
 * run first, because it creates the pool and reads the stream's maximum volume. loadSfx and
 * loadSfxs then map each raw resource id to its pool sample id. play looks up that id and reloads
 * the resource once if playback fails, and release frees the pool.
 */
package com.weltarix.recadascommunicator.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

/**
 * 板载声音播放处理类
 *
 */

public class PlaySoundPool {

    private Context context;
    private SoundPool soundPool;

    private SparseArray<Integer> soundResources;

    private static PlaySoundPool playSoundPool;

    private PlaySoundPool() {

    }

    public static PlaySoundPool getInstance() {
        if (playSoundPool == null) {
            playSoundPool = new PlaySoundPool();
        }
        return playSoundPool;
    }

    int streamVolume;

    @SuppressLint("UseSparseArrays")
    public void initSounds(Context context) {
        this.context = context;
        // At most one sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 100);
        soundResources = new SparseArray<>();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only the maximum volume is kept; play caps it at 1, so playback is at full volume unless
        // the maximum is 0.
        streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public void loadSfx(int rawId) {
        soundResources.put(rawId, soundPool.load(context, rawId, 1));

    }

    public void loadSfxs(int[] rawIds) {
        for (int i = 0; i < rawIds.length; i++) {
            loadSfx(rawIds[i]);
        }
    }

    public void play(int sound, int loop) {
        // The sound must be a raw id already passed to loadSfx; loop is passed through, where 0
        // plays once and -1 repeats forever.
        int soundId = soundPool.play(soundResources.get(sound), streamVolume > 1 ? 1 : streamVolume, streamVolume > 1 ? 1 : streamVolume, 1, loop, 1f);
        //播放音效失败，重新生成资源
        if (soundId == 0) {
            // The reload replaces the mapped sample id, and the second play is attempted only
            // once.
            loadSfx(sound);
            soundPool.play(soundResources.get(sound), streamVolume > 1 ? 1 : streamVolume, streamVolume > 1 ? 1 : streamVolume, 1, loop, 1f);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
