/*
 * Drives a karaoke mic-monitoring mode through AudioManager key=value parameters and keeps its
 * settings in a SharedPreferences file named "loopback_mode". openKTVDevice loads the stored
 * volume, EQ and reverb, enables KTV mode and pushes those values; closeKTVDevice disables the
 * mode and clears the guard so the next open pushes them again. Each setter sends its value to the
 * audio system, caches it in a field and saves it to preferences, and the getters read the cached
 * fields. getKaraokeSupportParameters reports capabilities as a JSON string built from a system
 * property and live parameter queries.
 */
package com.zenrotro.opensdk.mediaunit;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class KaraokeMediaHelper {
    private static final String TAG = "KaraokeMediaHelper-sdk";
    private final String KARAOKE_ENABLE = "audio_karaoke_enable";
    private final String KARAOKE_VOLUME = "audio_karaoke_volume";
    private final String KARAOKE_EQ = "audio_karaoke_EQ";
    private final String KARAOKE_REVERB = "karaoke_Reverb";
    private final String KARAOKE_SUPPORT = "audio_karaoke_support";
    private final String KARAOKE_APP_SUPPORT = "karaoke_app_support";
    private final String KARAOKE_KTVMODE = "audio_karaoke_ktvmode";
    private final String SUPPORT_LEA_STATUS = "support_lea_status";

    private final String SUPPORT_KARAOKE_LEA_ADSP = "audio_support_karaoke_lea_adsp";
    private final String SUPPORT_KARAOKE_FROM_HEADPHONE = "audio_support_karaoke_from_headphone";
    private final String SUPPORT_KARAOKE_FOR_HEADPHONE = "audio_support_karaoke_for_headphone";
    /**
     * Bounds enforced by setMicVolParam on the mic volume.
     */
    private final int VOLUME_MAX_APP = 15;
    private final int VOLUME_MIN_APP = 0;
    /**
     * Guards openKTVDevice so the stored settings are pushed only once per open; closeKTVDevice
     * clears it.
     */
    private boolean mInitialized;

    private boolean mSupportLowLatency = false;
    /**
     * Not loaded from preferences, so it starts at 0 in every new helper, and setMicVolParam has
     * no effect until setPlayFeedbackParam(1) runs on the same instance.
     */
    private int mEnabled;

    private int mVolume;

    private int mEqMode;

    private int mReverbMode;

    private Context mContext;
    private AudioManager mAudioManager;
    private SharedPreferences mSp;

    public KaraokeMediaHelper(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSp = mContext.getSharedPreferences("loopback_mode", 0);
        mInitialized = false;
        // Only the exact property value "true" enables low latency; the default "false" or any
        // other value leaves it off.
        mSupportLowLatency = "true".equals(SystemProperties.get("ro.miui.audio.karaoke.suppot.lowlatency", "false"));
        Log.i(TAG, "KaraokeMediaHelper inited, SupportLowLatency is " + mSupportLowLatency);
    }

    /**
     * Each call builds a new helper, so cached fields such as mEnabled and mInitialized are not
     * shared between helpers; only the preferences file is shared.
     */
    public static KaraokeMediaHelper getInstance(Context context) {
        return new KaraokeMediaHelper(context);
    }

    public int getVersion() {
       return 10000;
    }

    public boolean isDeviceSupportKaraoke() {
        // Matches by substring, so any reply that contains "true" counts as supported.
        return mAudioManager.getParameters(KARAOKE_SUPPORT).contains("true");
    }

    public String getKaraokeSupportParameters() {
        String supportOutputFlag = supportOutputFlag();
        String supportInputFlag = supportInputFlag();
        // Built by string concatenation, so the flag strings are inserted as they are.
        // getSupportLEAKaraoke queries audio state on every call. Without low latency the output
        // flag is "8" and the input flag is "default".
        String supportParameters = "{\"audioTrackParam\":[{\"streamType\":\"3\",\"sampleRate\":\"default\",\"format\":\"default\",\"flag\":\""
                + supportOutputFlag + "\"}],\"audioRecordParam\":[{\"streamType\":\"3\",\"sampleRate\":\"default\",\"format\":\"default\",\"flag\":\""
                + supportInputFlag + "\",\"source\":\"1\"}],"
                + "\"isSupportListenRecordSame\":false,\"isSupportExtSpeakerParam\":false,"
                + "\"isSupportMixerSoundType\":true,"
                + "\"isSupportEqualizerType\":true,\"isSupportToneMode\":false,\"isSupportAppSupoort\":true,"
                + "\"getSupportLEAKaraoke\":\"" + getSupportLEAKaraoke() + "\""
                + "}";
        Log.d(TAG, " getKaraokeSupportParameters " + supportParameters);
        return supportParameters;
    }

    private String supportOutputFlag() {
        String supportOutputFlag = "";
        // With low latency the flag is a list of four names joined by "|"; otherwise it is the
        // single value "8".
        if (mSupportLowLatency) {
            supportOutputFlag += "AUDIO_OUTPUT_FLAG_DEEP_BUFFER";
            supportOutputFlag += "|AUDIO_OUTPUT_FLAG_FAST";
            supportOutputFlag += "|AUDIO_OUTPUT_FLAG_RAW";
            supportOutputFlag += "|AUDIO_OUTPUT_FLAG_MMAP_NOIRQ";
        } else {
            supportOutputFlag += "8";
        }
        return supportOutputFlag;
    }

    private String supportInputFlag() {
        String supportInputFlag = "";
        if (mSupportLowLatency) {
            supportInputFlag += "AUDIO_INPUT_FLAG_NONE";
            supportInputFlag += "|AUDIO_INPUT_FLAG_FAST";
            supportInputFlag += "|AUDIO_INPUT_FLAG_RAW";
            supportInputFlag += "|AUDIO_INPUT_FLAG_MMAP_NOIRQ";
        } else {
            supportInputFlag += "default";
        }
        return supportInputFlag;
    }

    private boolean isDeviceSupportMixerSound() {
        return !Build.DEVICE.equals("cupid") && !Build.DEVICE.equals("zeus") && !Build.DEVICE.equals("ingres");
    }

    public void openKTVDevice() {
        Log.i(TAG, " openKTVDevice begin" + mInitialized);
        if (mInitialized) return;
        // If nothing has been saved yet, the defaults are volume 50, EQ 0 and reverb 0.
        mVolume = mSp.getInt(KARAOKE_VOLUME, 50);
        mEqMode = mSp.getInt(KARAOKE_EQ, 0);
        mReverbMode = mSp.getInt(KARAOKE_REVERB, 0);
        // Sends mode, volume, EQ and reverb in that order, each as its own setParameters call.
        mAudioManager.setParameters(KARAOKE_KTVMODE+"=enable");
        mAudioManager.setParameters(KARAOKE_VOLUME + "=" + mVolume);
        mAudioManager.setParameters(KARAOKE_EQ + "=" + mEqMode);
        mAudioManager.setParameters(KARAOKE_REVERB + "=" + mReverbMode);
        mInitialized = true;
    }

    public void closeKTVDevice() {
        // Does not reset the cached fields, so the getters keep returning the last values after
        // close.
        mAudioManager.setParameters(KARAOKE_KTVMODE+"=disable");
        mInitialized = false;
    }

    public boolean isAppSupportKaraoke(String packageName) {
        // The query key joins the name and package with a colon, for example
        // "karaoke_app_support:com.example.app".
        return mAudioManager.getParameters(KARAOKE_APP_SUPPORT+":" + packageName).contains("true");
    }

    public void setListenRecordSame(int value) {
        // no used
    }

    public void setMixerSoundType(int value) {
        // The mixer sound type is stored under the reverb key, so it is the same value
        // openKTVDevice reloads as mReverbMode.
        mAudioManager.setParameters(KARAOKE_REVERB + "=" + value);
        mReverbMode = value;
        setSharePreferenceKV(KARAOKE_REVERB, mReverbMode);
    }

    public void setPlayFeedbackParam(int value) {
        mAudioManager.setParameters(KARAOKE_ENABLE + "=" + value);
        mEnabled = value;
        setSharePreferenceKV(KARAOKE_ENABLE, mEnabled);

    }

    public void setMicVolParam(int value) {
        // Clamps the value to 0..15: 20 becomes 15, -3 becomes 0, and 7 stays 7. The clamped value
        // is sent and saved only when mEnabled is exactly 1; otherwise it is dropped and mVolume
        // keeps its old value.
        int capped = value > VOLUME_MAX_APP ? VOLUME_MAX_APP : value;
        value = capped < VOLUME_MIN_APP ? VOLUME_MIN_APP : capped;
        if (1 == mEnabled) {
            mAudioManager.setParameters(KARAOKE_VOLUME + "=" + value);
            mVolume = value;
            setSharePreferenceKV(KARAOKE_VOLUME, mVolume);
        }
    }

    public void setExtSpeakerParam(int value) {
        // no used
    }

    public int getExtSpeakerParam() {
        return 0;
    }

    public int getPlayFeedbackParam() {
        return mEnabled;
    }

    public int getMicVolParam() {
        return mVolume;
    }

    public int getListenRecordSame() {
        return 0;
    }

    public void setToneMode(int toneValue) {

    }

    public void setEqualizerType(int equalizerType) {
        mAudioManager.setParameters(KARAOKE_EQ + "=" + equalizerType);
        mEqMode = equalizerType;
        setSharePreferenceKV(KARAOKE_EQ, mEqMode);
    }

    public int[] getExtMixerSoundType() {
        return new int[0];
    }

    public int[] getExtEqualizerType() {
        return new int[0];
    }

    private int getSupportLEAKaraoke() {

        // Builds a bitmask. 0x01 means LE audio is active (A2DP on, no wired headset, and lea
        // status true), 0x02 means ADSP support, 0x04 means mic-from-headphone support and 0x08
        // means headphone-receive support. Each bit is added at most once, so the += acts like OR;
        // ADSP plus mic-from-headphone gives 6.
        int result = 0x00;
        // LEA support:      Phone<---BLE--->EarPhone
        if (mAudioManager.isBluetoothA2dpOn() && !mAudioManager.isWiredHeadsetOn()
            && mAudioManager.getParameters(SUPPORT_LEA_STATUS).contains("true")) {
            result += 0x01;
        }

        // ADSP support
        if (mAudioManager.getParameters(SUPPORT_KARAOKE_LEA_ADSP).contains("true")) {
            result += 0x02;
        }
        // Headphone from mic to earphone support
        if (mAudioManager.getParameters(SUPPORT_KARAOKE_FROM_HEADPHONE).contains("true")) {
            result += 0x04;
        }
        // Headphone for earphone receive support
        if (mAudioManager.getParameters(SUPPORT_KARAOKE_FOR_HEADPHONE).contains("true")) {
            result += 0x08;
        }

        return result;

    }

    private boolean checkLeAudioSupport(final List<BluetoothDevice> devices) {
        for (BluetoothDevice dev: devices) {
            if (dev == null) {
                continue;
            }
            ParcelUuid[] uuids = dev.getUuids();
            for (ParcelUuid uuid : uuids) {
                if(uuid == null) {
                    continue;
                }
                if(uuid.equals(BluetoothUuid.LE_AUDIO)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setSharePreferenceKV(String key, int value) {
        // apply saves in the background, but later reads of the same preferences object see the
        // new value at once.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
