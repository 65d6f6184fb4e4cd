/*
 * Holds one shared SoundPool and plays short preloaded sounds keyed by raw resource id. load
 * builds the pool, registers a completion listener and then starts loading each resource. The
 * listener marks an entry loaded on success, and playSound plays only entries that are loaded and
 * have a positive pool id. getInstance creates the single instance lazily under the class lock.
 */
package com.quadera.android.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class SoundPlayer {
    static private SoundPlayer instance;
    /**
     * Keyed by resource id; each entry holds its pool sample id, load state and volume.
     */
    HashMap<Integer, SoundEntry> sounds;
    private SoundPool soundPool;
    private boolean ready;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void playSound(int id) {
        if (ready) {
            SoundEntry soundEntry = sounds.get(id);
            // soundId stays 0 until load assigns it. Playback uses the entry's volume on both
            // channels, priority 1, no loop and normal rate.
            if (soundEntry.soundId > 0 && soundEntry.loaded) {
                soundPool.play(soundEntry.soundId, soundEntry.volume, soundEntry.volume, 1, 0, 1);
            }
        }
    }

    public void load(Context context, HashMap<Integer, Float> soundEntries) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(attributes).build();
        } else {
            // deprecated in 21
            soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 100);
        }
        ready = true;

        // The listener is set before any load starts, so no completion is missed. It finds the
        // entry by sample id and marks it loaded only when status is 0.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundEntry found = null;
                for (Map.Entry<Integer, SoundEntry> entry : sounds.entrySet()) {
                    SoundEntry soundEntry = entry.getValue();

                    if (soundEntry.soundId == sampleId) {
                        found = soundEntry;
                        break;
                    }
                }
                if (found != null) {
                    // 0 for successful load, else error codes
                    found.loaded = status == 0;
                }
            }
        });

        sounds = new HashMap<>();
        for (Map.Entry<Integer, Float> entry : soundEntries.entrySet()) {
            sounds.put(entry.getKey(), new SoundEntry(entry.getValue()));
        }


        int i = 0;
        for (Map.Entry<Integer, SoundEntry> entry : sounds.entrySet()) {
            // The keys are loaded as raw resource ids, and the counter gives priorities 1, 2, 3 in
            // map iteration order.
            entry.getValue().soundId = soundPool.load(context, entry.getKey(), ++i);
        }
    }

    private final class SoundEntry {
        int soundId = 0;
        boolean loaded = false;
        float volume;

        public SoundEntry(float v) {
            this.volume = v;
        }
    }


}
