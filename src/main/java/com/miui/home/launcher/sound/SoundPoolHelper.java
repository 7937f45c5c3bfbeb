package com.miui.home.launcher.sound;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.miui.home.launcher.common.BackgroundThread;

/**
 * Plays the launcher's sound effects off the main thread. Sound 0 is the app-delete sound; the
 * user turns it on or off in system settings.
 */
public class SoundPoolHelper {
    private static final String KEY_DELETE_SOUND = "launcher_app_delete_sound_effect";
    private static final int[] SOUND_EFFECTS = {AudioManager.FX_KEYPRESS_DELETE};

    private static volatile boolean sEnableDeleteSound = true;

    private final AudioManager mAudioManager;
    private volatile boolean mReleased;

    public SoundPoolHelper(Context context) {
        mAudioManager = context.getSystemService(AudioManager.class);
        updateEnableDeleteSound(context);
    }

    public static void updateEnableDeleteSound(Context context) {
        sEnableDeleteSound = Settings.System.getInt(context.getContentResolver(), KEY_DELETE_SOUND, 1) != 0;
    }

    public static boolean getEnableDeleteSound() {
        return sEnableDeleteSound;
    }

    /** Plays the sound at the index at the given volume (0..1), unless released. */
    public void playAsync(int index, float volume) {
        if (index < 0 || index >= SOUND_EFFECTS.length || mAudioManager == null) {
            return;
        }
        BackgroundThread.getHandler().post(() -> {
            if (!mReleased) {
                mAudioManager.playSoundEffect(SOUND_EFFECTS[index], volume);
            }
        });
    }

    /** Stops playing; later requests are ignored. */
    public void releaseAsync() {
        mReleased = true;
    }
}
