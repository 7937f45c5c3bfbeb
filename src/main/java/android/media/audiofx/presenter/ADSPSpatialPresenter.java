/*
 * Effect presenter for devices with ADSP spatial audio. It chooses between the DS effect and
 * MiSound and layers spatial audio on top of either. Each switch first sends key=value strings
 * through AudioManager.setParameters, then toggles the engines through the base class's Safely
 * helpers, and ends with notifyEffectChanged. Spatial audio counts as on only when one of the two
 * effects is active and the persisted surround property is set. Turning it on or off also maps the
 * current media output route to a tuning and an effect ID. The separate 3D surround feature is
 * always reported unavailable here.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceAttributes;
import android.media.AudioDeviceInfo;
import android.media.audiofx.EffectUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.zalsalin.dax.DsTuning;

import java.util.List;

public class ADSPSpatialPresenter extends BaseEffectPresenter {
    public static final String TAG = ADSPSpatialPresenter.class.getName();

    /**
     * Effect IDs for each output route, one used when spatial audio is on and one when it is off;
     * the wired and USB spatializer IDs are the same string.
     */
    public static final String ID_WIRED_SPATIALIZER = "headphone_spatializer";
    public static final String ID_WIRED_DEFAULT = "default_headphone";
    public static final String ID_USB_SPATIALIZER = "headphone_spatializer";
    public static final String ID_USB_DEFAULT = "default_usb";
    public static final String ID_SPK_SPATIALIZER = "speaker_spatializer_90";
    public static final String ID_SPK_DEFAULT = "default_internal_speaker";
    public static final String ID_BLUETOOTH_SPATIALIZER = "bluetooth_spatializer";
    public static final String ID_BLUETOOTH_DEFAULT = "default_bluetooth";


    public ADSPSpatialPresenter(Context context) {
        super(context);
        // Spatial support here comes from the ADSP spatial property.
        this.mIsSpatialSupported = EffectUtils.isSupportADSPSpatial();
    }

    @Override
    public void setDolbyActive() {
        Log.d(TAG, "setDolbyActive");
        if (!mIsDolbySupported) {
            Log.w(TAG, "setDolbyActive Unsupported Device");
            return;
        }

        String params = "dolby_effect_enable=true";

        // Checked before any engine is toggled, so the fade flag reflects the effect being
        // switched away from; with only MiSound on, the string becomes
        // dolby_effect_enable=true;effect_switch_fade=true;.
        if(isMiSoundActive()) {
            params += ";effect_switch_fade=true;";
        }

        if (isDolbySurroundActive()) {
            params += ";spatial_audio_active=true;";
        }
        mAudioManager.setParameters(params);

        // Held true across the three engine changes and cleared before the single notification
        // below.
        mIsPauseFresh = true;
        // The other effects are turned off before the DS effect is turned on.
        setMi3DActiveSafely(false);
        setMiSoundEnableSafely(false);
        setDolbyDsSafely(true);
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public void setMiSoundActive() {
        Log.d(TAG, "setMiSoundActive");
        // Also refused when isEffetAvailableForDevice is false, a check the DS path does not make.
        if (!mIsMisoundSupported || !isEffetAvailableForDevice()) {
            Log.w(TAG, "setMiSoundActive Unsupported Device");
            return;
        }

        String params = "dolby_effect_enable=false";
        if(isDolbyActive()) {
            params += ";effect_switch_fade=true;";
        }

        if (isDolbySurroundActive()) {
            params += ";spatial_audio_active=true;";
        }
        mAudioManager.setParameters(params);

        mIsPauseFresh = true;
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(true);
        // Re-apply spatial audio if it is currently active
        if (isSpatialAudioActive()) {
            // Runs after MiSound is enabled, so isSpatialAudioActive sees the new effect together
            // with the persisted surround property, and the route tuning is applied again.
            setSpatialAudioActive(true);
        }
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public boolean isSurroundAvailable() {
        Log.w(TAG, "isSurroundAvailable Unsupported Device");
        return false;
    }

    @Override
    public boolean isSurroundActive() {
        Log.w(TAG, "isSurroundActive Unsupported Device");
        return false;
    }

    @Override
    public void setSurroundActive(boolean isActive) {
        Log.w(TAG, "setSurroundActive Unsupported Device");
    }

    @Override
    public boolean isSpatialAudioAvailable() {
        if(!isEffetAvailableForDevice()) {
            return false;
        }
        boolean isDolbyActive = isDolbyActive();
        boolean isMiSoundActive = isMiSoundActive();
        Log.d(TAG, "isSpatialAudioAvailable: " + "isDolbyActive" + isDolbyActive+
                " isMiSoundActive " + isMiSoundActive);
        // Spatial audio needs a base effect beneath it, so with neither effect on it is
        // unavailable.
        return isDolbyActive || isMiSoundActive;
    }

    @Override
    public boolean isSpatialAudioActive() {
        // Both parts are required: with the DS effect on but the surround property false, the
        // result is false.
        return (isDolbyActive() || isMiSoundActive()) && isDolbySurroundActive();
    }

    @Override
    public void setSpatialAudioActive(boolean isActive) {
        // Read before any change, so Mi3D is driven only when the DS effect is off at the time of
        // the call.
        boolean isDolbyOn = isDolbyActive();
        Log.d(TAG, "setSpatialAudioActive: " + isActive + " isDolbyOn " + isDolbyOn);
        // Recorded in global settings as 1 or 0 before the parameter is sent.
        Settings.Global.putInt(mContext.getContentResolver(), "game_spatializer_enable", isActive ? 1 : 0);
        String params = "spatial_audio_active=false";
        if (isActive) {
            params = "spatial_audio_active=true";
        }
        mAudioManager.setParameters(params);

        if (!isDolbyOn) {
            setMi3DActiveSafely(isActive);
        }

        // Applies the route-specific tuning and effect ID for the current media output.
        setDolbySurroundActive(isActive);

        Intent intent = new Intent();
        // Listeners receive the new on or off value in the state extra.
        intent.setAction("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED");
        intent.putExtra("state", isActive);
        mContext.sendBroadcast(intent);
        notifyEffectChanged();
    }

    @Override
    public boolean isNoneAvailable() {
        boolean hasDevice = EffectUtils.isHeadSetOn(mContext);
        // True when a headset is connected or when effects are not available for this device.
        return hasDevice || !isEffetAvailableForDevice();
    }

    @Override
    public boolean isNoneActive() {
        return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
    }

    @Override
    public void setEffectDeactivate() {
        Log.d(TAG, "setEffectDeactivate");
        // The off parameter is sent only when spatial audio is currently on, but the engines below
        // are switched off in every case.
        if (isSpatialAudioActive()) {
            String params = "spatial_audio_active=false";
            mAudioManager.setParameters(params);
        }

        setMi3DActiveSafely(false);
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(false);

        notifyEffectChanged();
    }

    @Override
    public void onDeviceChange() {
        Log.d(TAG, "onDeviceChange");
        boolean hasDevice = EffectUtils.isHeadSetOn(mContext);
        // Each early return only notifies; MiSound is turned on only when no headset is present,
        // effects are available and neither effect is active, for example after unplugging with
        // everything off.
        if (hasDevice) {
            notifyEffectChanged();
            return;
        }
        if(!isEffetAvailableForDevice()) {
            notifyEffectChanged();
            return;
        }
        if(isDolbyActive() || isMiSoundActive()) {
            notifyEffectChanged();
            return;
        }

        setMiSoundActive();
    }

    private boolean isDolbySurroundActive() {
        // This persisted property is what isSpatialAudioActive and both activation methods read.
        boolean current = SystemProperties.getBoolean("persist.vendor.audio.dolbysurround.enable", false);
        Log.d(TAG, "isDolbySurroundActive " + current);
        return current;
    }

    private void setDolbySurroundActive(boolean isActive) {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        List<AudioDeviceAttributes> audioDevices = mAudioManager.getDevicesForAttributes(audioAttributes);
        // The speaker is assumed when the route list is null or empty; otherwise only the first
        // device is used.
        int type = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;

        if (audioDevices != null && !audioDevices.isEmpty()) {
            type = audioDevices.get(0).getType();
        }
        Log.d(TAG, "setDolbySurroundActive type" + type);

        int dolbyTuning = DsTuning.internal_speaker.toInt();
        String deviceEffect = ID_SPK_DEFAULT;

        // Unknown types, such as HDMI, fall to the default branch and keep the speaker tuning with
        // ID_SPK_DEFAULT, even when isActive is true.
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                dolbyTuning = DsTuning.internal_speaker.toInt();
                deviceEffect = isActive ? ID_SPK_SPATIALIZER : ID_SPK_DEFAULT;
                break;
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
                dolbyTuning = DsTuning.headphone.toInt();
                deviceEffect = isActive ? ID_WIRED_SPATIALIZER : ID_WIRED_DEFAULT;
                break;
            // SCO, A2DP and LE headset routes share the Bluetooth tuning.
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
                dolbyTuning = DsTuning.bluetooth.toInt();
                deviceEffect = isActive ? ID_BLUETOOTH_SPATIALIZER : ID_BLUETOOTH_DEFAULT;
                break;
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                dolbyTuning = DsTuning.usb.toInt();
                deviceEffect = isActive ? ID_USB_SPATIALIZER : ID_USB_DEFAULT;
                break;
            default:
                break;
        }
        setDolbyTuningDeviceSafely(dolbyTuning, deviceEffect);
    }
}
