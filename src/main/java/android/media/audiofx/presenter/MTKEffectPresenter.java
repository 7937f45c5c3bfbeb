/*
 * Chooses and switches sound effects for this platform variant on top of BaseEffectPresenter.
 * setDolbyActive and setMiSoundActive each turn the other main effect off, restore the remembered
 * spatial state, record the choice in Settings.Global and then notify listeners. The availability
 * checks read the shared base flags (mIsDolbySupported, mIsSurroundSupported and the like)
 * together with the headset and Bluetooth state. Spatial audio is also gated by the Bluetooth
 * codec, which is compared against a list of unsupported codecs built once per construction from a
 * read-only system property. onDeviceChange re-applies these rules whenever the output device
 * changes.
 */
package android.media.audiofx.presenter;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiEffectUtils;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTKEffectPresenter extends BaseEffectPresenter {

    public static final String TAG = MTKEffectPresenter.class.getName();

    /**
     * Maps codec names, as spelled in the unsupported-codec property, to the integers compared
     * against persist.sys.audio.BTCodec; names are matched exactly and are case-sensitive.
     */
    protected static final Map<String, Integer> BLUETOOTH_CODEC_MAP = new HashMap<String, Integer>() {{
        put("INVALID", 1000000);
        put("SBC", 0);
        put("AAC", 1);
        put("APTX", 2);
        put("APTX_HD", 3);
        put("LDAC", 4);
        put("LC3", 5);
        put("OPUS", 6);
        put("APTX_ADAPTIVE", 7);
        put("APTX_TWSP", 8);
        put("LHDCV1", 14);
        put("LHDCV2", 12);
        put("LHDCV3", 13);
        put("LHDCV5", 19);
    }};

    private static final String KEY_CODEC = "Bt_codec";

    /**
     * Default for an unset persist.sys.audio.BTCodec; 0 is also the number this map gives SBC.
     */
    private static final int VALUE = 0;

    /**
     * Static, so every instance shares one list and each new construction replaces it.
     */
    private static List<Integer> mUnSupportCodecforSpatial;

    /**
     * True only inside setEffectDeactivate, so that switching spatial audio off there leaves the
     * remembered last spatial status untouched.
     */
    private boolean mIsDdactivating;
    /**
     * Read once in the constructor and never refreshed; it is true when the audio parameter reply
     * contains "true".
     */
    private boolean mA2dpOffloadDisable = false;

    public MTKEffectPresenter(Context context) {
        super(context);
        mUnSupportCodecforSpatial = getUnSupportCodecforSpatial();
        AudioManager audioManager = (AudioManager) ActivityThread.currentActivityThread().getApplication().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            mA2dpOffloadDisable = audioManager.getParameters("a2dp_offload_disable").contains("true");
        }
    }

    @Override
    public void setDolbyActive() {
        Log.d(TAG, "setDolbyActive");
        if (!mIsDolbySupported) {
            Log.w(TAG, "setDolbyActive Unsupported Device");
            return;
        }
        // mIsPauseFresh stays raised while the effects are being switched and is lowered only
        // after the new state is fully applied, just before notifyEffectChanged.
        mIsPauseFresh = true;
        setMiSoundEnableSafely(false);
        setDolbyDsSafely(true);
        // setSpatialAudioActive(true) writes the last status back as true, so the remembered
        // choice survives a switch between the two effects.
        boolean isSpatialLastStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + isSpatialLastStatus);
        if (isSpatialAudioAvailable() && isSpatialLastStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "dolby");
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public boolean isMiSoundAvailable() {
        // Unavailable only when Bluetooth output is on and the Bluetooth variant of the effect is
        // unsupported or disabled; wired output always qualifies.
        return !EffectUtils.isBluetoothSetOn() || isBluetoothSupportMisound();
    }

    @Override
    public void setMiSoundActive() {
        Log.d(TAG, "setMiSoundActive");
        if (!mIsMisoundSupported) {
            Log.w(TAG, "setMiSoundActive Unsupported Device");
            return;
        }
        mIsPauseFresh = true;
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(true);
        boolean isSpatialLastStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + isSpatialLastStatus);
        if (isSpatialAudioAvailable() && isSpatialLastStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "misound");
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public boolean isSurroundAvailable() {
        if (!mIsSurroundSupported) {
            Log.w(TAG, "isSurroundAvailable Unsupported Device");
            return false;
        }
        boolean isDolbyActive = isDolbyActive();
        boolean isMiSoundActive = isMiSoundActive();
        Log.d(TAG, "isSurroundAvailable: isDolbyActive" + isDolbyActive + " isMiSoundActive " + isMiSoundActive);
        return isDolbyActive || isMiSoundActive;
    }

    @Override
    public boolean isSurroundActive() {
        if (!mIsSurroundSupported) {
            Log.w(TAG, "isSurroundActive Unsupported Device");
            return false;
        }
        boolean active = MiEffectUtils.get3dSurroundStatus();
        Log.d(TAG, "isSurroundActive: " + active);
        return active;
    }

    @Override
    public void setSurroundActive(boolean active) {
        Log.d(TAG, "setSurroundActive: " + active);
        if (!mIsSurroundSupported) {
            Log.w(TAG, "setSurroundActive Unsupported Device");
            return;
        }
        // Returning early when nothing changes means the broadcast and notification are sent only
        // on a real change.
        if (isSurroundActive() == active) {
            return;
        }
        setMi3DActiveSafely(active);
        Intent i = new Intent();
        i.setAction("com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED");
        i.putExtra("state", active);
        mContext.sendBroadcast(i);
        notifyEffectChanged();
    }

    @Override
    public boolean isSpatialAudioAvailable() {
        if (!mIsSpatialSupported) {
            Log.w(TAG, "isSpatialAudioAvailable Unsupported Device");
            return false;
        }
        // With no headset attached this returns true before the offload and codec checks run, so
        // those gates apply only to headset output.
        if (!EffectUtils.isHeadSetOn(mContext)) {
            Log.d(TAG, "isSpatialAudioAvailable !isBluetoothSetOn");
            return true;
        }
        if (mA2dpOffloadDisable && EffectUtils.isBluetoothSetOn()) {
            Log.d(TAG, "isSpatialAudioAvailable mA2dpOffloadDisable && isBluetoothSetOn");
            return false;
        }
        boolean isDolbyActive = isDolbyActive();
        boolean isMiSoundActive = isMiSoundActive();
        boolean isSupportCodecforSpatial = true;

        // For example, if the unsupported property is "LDAC;LHDCV5", the list is [4, 19], so a
        // Bluetooth codec of 4 makes spatial audio unavailable while codec 1 keeps it.
        int BtCodec = SystemProperties.getInt("persist.sys.audio.BTCodec", VALUE);

        if (EffectUtils.isBluetoothSetOn()) {
            isSupportCodecforSpatial = isSupportCodecforSpatial(BtCodec);
        }
        Log.d(TAG, "isSpatialAudioAvailable: isDolbyActive" + isDolbyActive + " isMiSoundActive " + isMiSoundActive + " isSupportCodecforSpatial " + isSupportCodecforSpatial);

        return (isDolbyActive || isMiSoundActive) && isSupportCodecforSpatial;
    }

    @Override
    public boolean isSpatialAudioActive() {
        if (!mIsSpatialSupported) {
            Log.w(TAG, "isSpatialAudioActive Unsupported Device");
            return false;
        }
        boolean active =  mSpatializer.isEnabled();
        Log.d(TAG, "isSpatialAudioActive: " + active);
        return mSpatializer.isEnabled();
    }

    @Override
    public void setSpatialAudioActive(boolean active) {
        Log.d(TAG, "setSpatialAudioActive: " + active);
        if (!mIsSpatialSupported) {
            Log.w(TAG, "setSpatialAudioActive Unsupported Device");
            return;
        }
        setSpatialAudioActiveAsync(active);
        // Records only choices made outside setEffectDeactivate, so setDolbyActive and
        // setMiSoundActive can later restore what was chosen before a deactivation.
        if (!mIsDdactivating) {
            MiEffectUtils.setLastSpatialStatus(mContext, active);
        }
    }

    @Override
    public boolean isNoneAvailable() {
        // The "none" option is offered only while a headset is attached.
        return EffectUtils.isHeadSetOn(mContext);
    }

    @Override
    public boolean isNoneActive() {
        return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
    }

    @Override
    public void setEffectDeactivate() {
        Log.d(TAG, "setEffectDeactivate");
        // Surround and spatial are switched off before the two main effects; setSurroundActive
        // sends its broadcast only if surround was on.
        mIsDdactivating = true;
        setSurroundActive(false);
        setSpatialAudioActive(false);
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(false);
        notifyEffectChanged();
        mIsDdactivating = false;
    }

    @Override
    public void onDeviceChange() {
        Log.d(TAG, "onDeviceChange");
        // With a headset, an active effect is kept if it is still available on the new device, and
        // otherwise everything is deactivated. Without one, MiSound becomes the default when
        // neither main effect is on.
        if (EffectUtils.isHeadSetOn(mContext)) {
            if (isDolbyActive() && isDolbyAvailable()) {
                notifyEffectChanged();
            } else if (isMiSoundActive() && isMiSoundAvailable()) {
                notifyEffectChanged();
            } else {
                setEffectDeactivate();
            }
        } else {
            if (!isDolbyActive() && !isMiSoundActive()) {
                setMiSoundActive();
            } else {
                notifyEffectChanged();
            }
        }
    }

    private boolean isBluetoothSupportMisound() {
        return MiEffectUtils.isSupportBluetoothEffect() && MiEffectUtils.isBluetoothMiSoundEnable();
    }

    private List<Integer> getUnSupportCodecforSpatial() {
        // An unset property, or names not found in BLUETOOTH_CODEC_MAP, add no entries, so in that
        // case every codec counts as supported.
        String unSupportCodec = SystemProperties.get("ro.vendor.audio.BTCodec.unsupport.spatial");
        Log.d(TAG, "getUnSupportCodecforSpatial unSupportCodec: " + unSupportCodec);
        List<Integer> result = new ArrayList<>();
        String[] codecStrs = unSupportCodec.split(";");
        for (String codecString : codecStrs) {
            Integer value = BLUETOOTH_CODEC_MAP.get(codecString);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    public boolean isSupportCodecforSpatial(int codec) {
        // Relies on the list built in the constructor; a codec that is not listed is supported.
        return !mUnSupportCodecforSpatial.contains(codec);
    }
}
