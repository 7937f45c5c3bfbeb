/*
 * Static queries and switches for spatial audio, 3D surround and related effect features. There
 * are two backends: when the platform Spatializer reports an immersive audio level above zero and
 * the ADSP spatial property is false, the spatial methods use Spatializer head-tracking calls;
 * otherwise they read vendor properties or exchange key=value strings through AudioManager
 * parameters. init() must run before supportGoogleSpatializer or mSpatializer are read, so each
 * method that branches on them calls it first. init() resolves the application context once and
 * caches the results in static fields shared by all callers.
 */
package android.media.audiofx;

import android.app.ActivityThread;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioDeviceAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.Spatializer;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MiEffectUtils {
    private static final String TAG = "MiEffectUtils";
    private static Context mContext;
    private static AudioManager mAudioManager;
    private static Spatializer mSpatializer;
    private static boolean supportGoogleSpatializer = false;
    /**
     * Guards init() so the context lookup and the Spatializer probe happen only on the first call;
     * nothing resets it afterwards.
     */
    private static boolean has_init = false;
    /**
     * Output device types for which isSupportSpatializerforDevices reports true; the set can grow
     * at runtime to include the speaker.
     */
    final static Set<Integer> audioDevicesforSpatializer = new HashSet<>();

    static {
        audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_WIRED_HEADSET);
        audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_WIRED_HEADPHONE);
        audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_USB_HEADSET);
        audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP);
        audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP_HEADPHONES);
        audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_BLE_HEADSET);
    }

    private MiEffectUtils() {
    }

    private static void init() {
        if (!has_init) {
            // Needs a running application; the cached context is the application's own, not any
            // context a caller passes in.
            mContext = ActivityThread.currentApplication().getApplicationContext();
            AudioManager audioManager = (AudioManager) mContext.getSystemService(AudioManager.class);
            mSpatializer = audioManager.getSpatializer();
            has_init = true;
            // Evaluated after has_init is set; the two conditions make the Spatializer path and
            // the ADSP spatial path mutually exclusive.
            supportGoogleSpatializer = (mSpatializer.getImmersiveAudioLevel() > 0)
                    && !SystemProperties.getBoolean("ro.vendor.audio.adsp.spatial", false);
        }
    }

    public static boolean isSupportDolbyDax() {
        return SystemProperties.getBoolean("ro.vendor.audio.dolby.dax.support", false);
    }

    public static boolean isSupportHarmanKardon() {
        return SystemProperties.getBoolean("ro.vendor.audio.sfx.harmankardon", false);
    }

    public static boolean isSupportIndependentEqualizer() {
        return SystemProperties.getBoolean("ro.vendor.audio.sfx.independentequalizer", false);

    }

    public static boolean isSupportFadeSwitch() {
        return SystemProperties.getBoolean("ro.vendor.audio.dolby.fade_switch", false);
    }

    public static boolean isScenarioHeadphoneOnly() {
        return SystemProperties.getBoolean("ro.vendor.audio.scenario.headphone.only", false);
    }

    public static boolean isBluetoothMiSoundEnable() {
        return SystemProperties.getBoolean("ro.vendor.audio.bluetooth.support.misound", true);
    }

    public static boolean isSupportBluetoothEffect() {
        return SystemProperties.getBoolean("ro.vendor.audio.misound.bluetooth.enable", false);
    }

    // ro.vendor.audio.feature.spatial = int
    // value: bit 0 : Spatial Audio
    // value: bit 1 : 3D Surround
    private static long getSpatialFeatureProp() {
        return SystemProperties.getInt("ro.vendor.audio.feature.spatial", 0);
    }

    public static boolean isBothSupportDolbyAnd3DSurround() {
        return SystemProperties.getBoolean("ro.vendor.audio.dolby.surround.enable", false);
    }

    public static boolean isBothSupportDolbyAndSpatialAudio() {
        // Constant true; no property is read.
        return true;
    }

    public static boolean isSupportSpatialAudio() {
        init();
        if (supportGoogleSpatializer) {
            // Supported if any head tracking mode of 1 or above is available.
            List<Integer> modes = mSpatializer.getSupportedHeadTrackingModes();
            boolean ret = false;
            // Example: modes [0] leave ret false, while modes [0, 2] set it true at 2 and stop the
            // loop.
            for (Integer mode : modes) {
                if (mode >= 1) {
                    ret = true;
                    break;
                }
            }
            Log.d(TAG, "support google spatializer, isSupportSpatialAudio: " + ret);
            return ret;
        }

        // The fallback reads bit 0 of the feature word: 1 or 3 gives true, and 2 gives false.
        return (getSpatialFeatureProp() & (0x1 << 0)) == (0x1 << 0);
    }

    public static boolean isSupport3dSurround() {
        // Bit 1 is shifted down and compared with 1, so a value of 2 or 3 gives true.
        return (getSpatialFeatureProp() >> 1 & 0x1) == (0x1 << 0);
    }

    public static boolean isSingleSupportSpatialAndSurround() {
        // True when bit 2 is clear: 3 gives true, while 4 or 7 gives false.
        return (getSpatialFeatureProp() >> 2 & 0x1) == (0x0 << 0);
    }

    public static boolean isHeadphoneSupportOnly() {
        return SystemProperties.getBoolean("ro.vendor.audio.surround.headphone.only", false);
    }

    public static boolean isSupportSpatializerforDevices(Integer audioDeviceId) {
        // When the speaker property is set, the speaker type is added to the shared static set and
        // stays there for every later call; repeated adds change nothing because the set ignores
        // duplicates.
        if (SystemProperties.getBoolean("ro.vendor.audio.spatializer.support.speaker", false)) {
            audioDevicesforSpatializer.add(AudioSystem.DEVICE_OUT_SPEAKER);
        }
        // Matching uses Integer equality in the HashSet; a null id is not found and gives false.
        return audioDevicesforSpatializer.contains(audioDeviceId);
    }

    public static boolean getSpatialStatus() {
        init();
        if (supportGoogleSpatializer) {
            // Only mode 1 counts as enabled, so any other desired mode, including 2, reads as off;
            // this matches what switchSpatialAudio writes.
            boolean ret = (mSpatializer.getDesiredHeadTrackingMode() == 1);
            Log.d(TAG, "support google spatializer, getSpatialStatus: " + ret);
            return ret;
        }

        return SystemProperties.getBoolean("persist.vendor.audio.spatial.enable", false);
    }

    public static boolean get3dSurroundStatus() {
        return SystemProperties.getBoolean("persist.vendor.audio.3dsurround.enable", false);
    }

    public static void setLastSpatialStatus(Context context, boolean isSpatialEnable) {
        // Stored as 1 or 0 in global settings, so the value outlives the process.
        Settings.Global.putInt(context.getContentResolver(), "last_spatial_status", isSpatialEnable ? 1 : 0);
    }

    public static boolean getLastSpatialStatus(Context context) {
        // An absent setting defaults to 0, which reads as false.
        return 1 == Settings.Global.getInt(context.getContentResolver(), "last_spatial_status", 0);
    }

    public static boolean isSupportVideoboxSwitch() {
        return SystemProperties.getBoolean("ro.vendor.audio.videobox.switch", false);
    }

    public static void switchSpatialAudio(Context context, boolean enabled) {
        init();
        if (supportGoogleSpatializer) {
            Log.d(TAG, "support google spatializer, switchSpatialAudio: " + enabled);
            if (enabled) {
                // Writes mode 1, the value getSpatialStatus tests for; the context argument is not
                // used on this path.
                mSpatializer.setDesiredHeadTrackingMode(1);
            } else {
                mSpatializer.setDesiredHeadTrackingMode(Spatializer.HEAD_TRACKING_MODE_DISABLED);
            }
            return;
        }

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // The boolean concatenates as text, for example spatial_audio_enable=false.
            am.setParameters("spatial_audio_enable=" + enabled);
        } else {
            Log.e(TAG, "switchSpatialAudio AudioManager == NULL exception");
        }
    }

    public static boolean isSpeakMultiChannelSupport() {
        return SystemProperties.getBoolean("ro.vendor.audio.multichannel.5point1.speak", false);
    }

    public static boolean isHeadsetMultiChannelSupport() {
        init();
        if (supportGoogleSpatializer) {
            // Always return true if support google spatializer.
            Log.d(TAG, "support google spatializer, isHeadsetMultiChannelSupport return true");
            return true;
        }

        return SystemProperties.getBoolean("ro.vendor.audio.multichannel.5point1.headset", false);
    }

    public static boolean isSpatialAudioSupport(BluetoothDevice bluetoothDevice) {
        init();
        if (supportGoogleSpatializer) {
            Log.d(TAG, "support google spatializer, isSpatialAudioSupport");
            // Identifies the Bluetooth device as an A2DP output by its hardware address, so the
            // Spatializer can say whether that device has a head tracker.
            AudioDeviceAttributes mAudioDevice = new AudioDeviceAttributes(AudioDeviceAttributes.ROLE_OUTPUT,
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, bluetoothDevice.getAddress());
            return mSpatializer.hasHeadTracker(mAudioDevice);
        }

        AudioManager audioManager = (AudioManager) ActivityThread.currentActivityThread().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The fallback keys on the device name instead of the address: a device named X
            // queries spatial_device_X, and any reply containing true counts as support.
            return audioManager.getParameters("spatial_device_" + bluetoothDevice.getName()).contains("true");
        }
        Log.e("MiEffectUtils", "switchSpatialAudio AudioManager == NULL exception");
        return false;
    }

    public static boolean isSpatialAudioDeviceConnect() {
        init();
        if (supportGoogleSpatializer) {
            boolean ret = mSpatializer.isHeadTrackerAvailable();
            Log.d(TAG, "support google spatializer, isSpatialAudioDeviceConnect: " + ret);
            return ret;
        }

        AudioManager audioManager = (AudioManager) ActivityThread.currentActivityThread().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Substring test, so any reply containing true is taken as connected, and an empty
            // reply gives false.
            return audioManager.getParameters("spatial_audio_headphone_connect").contains("true");
        }
        Log.e(TAG, "isSpatialAudioDeviceConnect AudioManager == NULL exception");
        return false;
    }
}
