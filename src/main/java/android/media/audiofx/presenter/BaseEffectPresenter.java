/*
 * Coordinates a DolbyAudioEffect, a MiSound effect and the platform Spatializer behind one
 * presenter, and leaves to subclasses the choice of which effect is active. The support flags are
 * fixed once in the constructor. The effect objects are built lazily and set back to null when a
 * call throws UnsupportedOperationException, so the next call builds a fresh one. Availability
 * checks go through isEffetAvailableForDevice, which excludes HDMI routes on ADSP-spatial
 * hardware. A spatializer switch is deferred through a main-looper handler: music is muted, the
 * switch runs 100 ms later, and an unmute follows 200 ms after that, with changes announced by an
 * ACTION_EFFECT_CHANGE broadcast.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Spatializer;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.zalsalin.dax.DolbyAudioEffect;
import com.zalsalin.dax.DolbySpatializerHelper;

import java.util.List;

/**
 * Subclasses implement the availability, activity and activation rules, and call the protected
 * setters here, which all skip unsupported effects.
 */
abstract public class BaseEffectPresenter {
    private static final String TAG = BaseEffectPresenter.class.getName();
    public static final String KEY_BUNDLE = "bundle";
    public static final String KEY_DOLBY_AVAILABLE = "dolby_available";
    public static final String KEY_DOLBY_ACTIVE = "dolby_active";
    public static final String KEY_MISOUND_AVAILABLE = "misound_available";
    public static final String KEY_MISOUND_ACTIVE = "misound_active";
    public static final String KEY_SURROUND_AVAILABLE = "surround_available";
    public static final String KEY_SURROUND_ACTIVE = "surround_active";
    public static final String KEY_SPATIAL_AVAILABLE = "spatial_available";
    public static final String KEY_SPATIAL_ACTIVE = "spatial_active";
    public static final String KEY_NONE_AVAILABLE = "none_available";
    public static final int KEY_DOLBY_PROFILE_DYNAMIC = 0;
    public static final int KEY_DOLBY_PROFILE_MOVIE = 1;
    public static final String KEY_MI_3D_SURROUND_EFFECT_ENABLE = "persist.vendor.audio.3dsurround.enable";
    public static final String ACTION_EFFECT_CHANGE = "miui.intent.action.ACTION_AUDIO_EFFECT_CHANGED";
    public static final String ACTION_3D_SURROUND_STATE_CHANGED = "com.miui.misound.ACTION_3D_SURROUND_STATE_CHANGED";
    public static final String ACTION_EFFECT_REFRESH = "miui.intent.action.ACTION_AUDIO_EFFECT_REFRESH";

    /**
     * Message codes for EffectMessageHandler; MSG_SWITCH_SPATIAL_AUDIO carries the target Boolean
     * state in msg.obj.
     */
    private static final int MSG_SWITCH_SPATIAL_AUDIO = 1;
    private static final int MSG_END_MUSIC_MUTE = 2;

    protected Context mContext;
    protected AudioManager mAudioManager;
    private EffectMessageHandler mHandler;
    private DolbyAudioEffect mDolbyAudio;
    private DolbySpatializerHelper mDolbySpatializerHelper;
    private MiSound mMiSound;
    /**
     * Serialises the mute flag, muting and spatializer switching between direct callers and
     * handler messages.
     */
    private Object mSettingLock = new Object();
    /**
     * True only while the music mute was applied by this class, not by the user; it tells
     * setSpatialAudioActiveLocked to schedule the unmute.
     */
    private boolean mMutedInternal;

    protected boolean mIsDolbySupported;
    protected boolean mIsMisoundSupported;
    protected boolean mIsSurroundSupported;
    protected boolean mIsSpatialSupported;
    protected boolean mIsAudioEnhancerSupported;
    protected Spatializer mSpatializer;
    /**
     * While true, notifyEffectChanged returns without broadcasting, so a subclass can apply
     * several changes and announce them once.
     */
    protected boolean mIsPauseFresh;

    public BaseEffectPresenter(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mIsDolbySupported = EffectUtils.isSupportDolby();
        mIsMisoundSupported = true;
        mIsSurroundSupported = EffectUtils.isSupportSurround();
        mSpatializer = mAudioManager.getSpatializer();
        // Spatial audio is offered only when surround is unsupported and the spatializer reports
        // an immersive level above 0.
        mIsSpatialSupported = !mIsSurroundSupported && mSpatializer.getImmersiveAudioLevel() > 0;
        mIsAudioEnhancerSupported = EffectUtils.isSupportAudioEnhancer();
        // Bound to the main looper, so delayed switches and unmutes always run on the main thread.
        mHandler = new EffectMessageHandler(context.getMainLooper());
    }

    // dolby safely sdk
    private DolbyAudioEffect getDolbyAudioInstanceSafely() {
        // Rebuilds the effect when none exists yet or when this instance no longer has control of
        // it.
        if (mDolbyAudio == null || !mDolbyAudio.hasControl()) {
            mDolbyAudio = new DolbyAudioEffect(0, 0);
        }
        return mDolbyAudio;
    }

    private DolbySpatializerHelper getDolbySpatializerHelperSafely() {
        if (mDolbySpatializerHelper == null && mSpatializer != null) {
            mDolbySpatializerHelper = new DolbySpatializerHelper(mSpatializer);
        }
        return mDolbySpatializerHelper;
    }

    protected void setDolbyDsSafely(boolean on) {
        if (!mIsDolbySupported) return;

        // Turning the effect off is never blocked by routing, but turning it on is refused when
        // the current output excludes effects.
        if (on && !isDolbyAvailable()) {
            Log.d(TAG, "setDolbyDsSafely !isDolbyAvailable");
            return;
        }

        try {
            getDolbyAudioInstanceSafely().setDsOn(on);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDolbyDsSafely error");
            // Dropping the instance makes the next getDolbyAudioInstanceSafely call construct a
            // new one.
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setDolbyTuningDeviceSafely(int id, String type) {
        if (!mIsDolbySupported) return;

        try {
            getDolbyAudioInstanceSafely().setSelectedTuningDevice(id, type);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDolbyTuningDevice error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    // misound safely sdk
    private MiSound getMiSoundInstanceSafely() {
        if (mMiSound == null || !mMiSound.hasControl()) {
            mMiSound = new MiSound(0, 0);
        }
        return mMiSound;
    }

    protected void setMiSoundEnableSafely(boolean enable) {
        if (!mIsMisoundSupported) return;

        if (enable && !isMiSoundAvailable()) {
            Log.d(TAG, "setMiSoundEnableSafely !isMiSoundAvailable");
            return;
        }

        try {
            getMiSoundInstanceSafely().setEnabled(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setMisoundEnableSafely error");
            mMiSound = null;
            e.printStackTrace();
        }
    }

    protected void setMi3DActiveSafely(boolean enable) {
        if (!mIsMisoundSupported) return;

        try {
            // set3dSurround takes an int flag: 1 for on, 0 for off.
            getMiSoundInstanceSafely().set3dSurround(enable ? 1 : 0);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setMi3DActive error");
            mMiSound = null;
            e.printStackTrace();
        }
    }

    protected boolean isEffetAvailableForDevice() {
        // Without ADSP spatial support, every output counts as able to take effects.
        if (!EffectUtils.isSupportADSPSpatial()) {
            return true;
        }
        List<AudioDeviceAttributes> deviceAttributes = null;
        // Default used when no media device is reported, which makes that case count as available.
        int deviceType = AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
        AudioAttributes audioAttrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // Only the first device returned for media/music attributes decides the result.
        deviceAttributes = mAudioManager.getDevicesForAttributes(audioAttrs);
        if (deviceAttributes != null && !deviceAttributes.isEmpty()) {
            deviceType = deviceAttributes.get(0).getType();
        }
        boolean isEffetAvailable = true;
        // Example: a first device of TYPE_HDMI_EARC gives false, and a built-in speaker or a
        // headset gives true.
        switch (deviceType) {
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_HDMI_ARC:
            case AudioDeviceInfo.TYPE_HDMI_EARC:
                isEffetAvailable = false;
                break;
            default:
                break;
        }
        Log.d(TAG, "isEffetAvailableForDevice " + isEffetAvailable + ",type " + deviceType);
        return isEffetAvailable;
    }

    abstract public void onDeviceChange();

    // available
    public boolean isSupportDolby() {
        return mIsDolbySupported;
    }

    public boolean isDolbyAvailable() {
        return mIsDolbySupported && isEffetAvailableForDevice();
    }

    // active
    public boolean isDolbyActive() {
        boolean active = false;
        // Reads the DS state live. On a RuntimeException the effect is rebuilt and read once more,
        // and a second failure propagates to the caller.
        if (mIsDolbySupported && isEffetAvailableForDevice()) {
            try {
                if (mDolbyAudio == null) {
                    mDolbyAudio = new DolbyAudioEffect(0, 0);
                }
                active = mDolbyAudio.getDsOn();
            } catch (RuntimeException e) {
                Log.d(TAG, "[TF-EFFECT] isDolbyActive error");
                e.printStackTrace();
                mDolbyAudio = new DolbyAudioEffect(0, 0);
                active = mDolbyAudio.getDsOn();
            }
            return mIsDolbySupported && active;
        }
        return false;
    }

    public void setDolbyMovieActiveSafely(boolean isActive) {
        if (!mIsDolbySupported) return;

        // true selects profile 1 (movie) and false selects profile 0 (dynamic).
        getDolbyAudioInstanceSafely().setProfile(isActive ? KEY_DOLBY_PROFILE_MOVIE : KEY_DOLBY_PROFILE_DYNAMIC);
    }

    public void onBtCodecChange(int codec) {
        try {
            // Stores the codec as a decimal string, so codec 3 becomes "3"; any exception is
            // printed and ignored.
            SystemProperties.set("persist.sys.audio.BTCodec", Integer.toString(codec));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSupportMiSound() {
        return mIsMisoundSupported;
    }

    public boolean isMiSoundAvailable() {
        // MiSound is always marked supported, so only the current output decides availability.
        return isEffetAvailableForDevice();
    }

    public boolean isMiSoundActive() {
        boolean active = false;
        if (mIsMisoundSupported && isEffetAvailableForDevice()) {
            try {
                if (mMiSound == null) {
                    mMiSound = new MiSound(0, 0);
                }
                active = mMiSound.getEnabled();
            } catch (RuntimeException e) {
                Log.d(TAG, "[TF-EFFECT] isMiSoundActive error");
                e.printStackTrace();
                mMiSound = new MiSound(0, 0);
                active = mMiSound.getEnabled();
            }
            return mIsMisoundSupported && active;
        }
        return false;
    }

    public boolean isSupportSurround() {
        return mIsSurroundSupported;
    }

    abstract public boolean isSurroundAvailable();

    abstract public boolean isSurroundActive();

    public boolean isSupportSpatialAudio() {
        return mIsSpatialSupported;
    }
    abstract public boolean isSpatialAudioAvailable();

    abstract public boolean isSpatialAudioActive();

    abstract public void setSpatialAudioActive(boolean enable);

    public boolean isSupportNone() {
        return true;
    }

    abstract public boolean isNoneAvailable();

    abstract public boolean isNoneActive();

    // set, start effect
    abstract public void setDolbyActive();

    abstract public void setMiSoundActive();

    abstract public void setSurroundActive(boolean enable);

    abstract public void setEffectDeactivate();

    public void notifyEffectChanged() {
        Log.d(TAG, "notifyEffectChanged");
        if (mIsPauseFresh) {
            Log.d(TAG, "pause notifyEffectChanged");
            return;
        }
        Intent intent = new Intent(ACTION_EFFECT_CHANGE);
        mContext.sendBroadcast(intent);
    }

    public void release() {
        Log.d(TAG, "release");
        // Handler matches obj by reference; Boolean.valueOf returns the same cached instance that
        // autoboxing put into obtainMessage(what, enable). A pending switch is applied now instead
        // of being lost.
        if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO, Boolean.valueOf(true))) {
            mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
            setSpatialAudioActiveLocked(true);
        } else if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO, Boolean.valueOf(false))) {
            mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
            setSpatialAudioActiveLocked(false);
        }
        // A pending unmute runs now so music does not stay muted after release.
        if(mHandler.hasMessages(MSG_END_MUSIC_MUTE)) {
            mHandler.removeMessages(MSG_END_MUSIC_MUTE);
            muteMusicStream(false);
        }

        if (mDolbyAudio != null) {
            mDolbyAudio.release();
            mDolbyAudio = null;
        }
        if (mMiSound != null) {
            mMiSound.release();
            mMiSound = null;
        }

        // After this point mContext and mAudioManager are null, so most methods here would fail if
        // called.
        mAudioManager = null;
        mContext = null;
    }

    /**
     * The helper is created lazily from mSpatializer, and it is discarded on
     * UnsupportedOperationException so the next call rebuilds it.
     */
    public void setGeqBandGainsForDolbySpatializer(int[] gians) {
        if (!mIsSpatialSupported) return;

        try {
            getDolbySpatializerHelperSafely().setGeqBandGains(gians);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setGeqBandGainsForDolbySpatializer error");
            mDolbySpatializerHelper = null;
            e.printStackTrace();
        }
    }

    /**
     * A pending request for the same state is ignored. If the spatializer is already in that
     * state, a pending opposite request is cancelled and the state is re-applied, which also
     * schedules any unmute. Otherwise music is muted and one switch is posted 100 ms later,
     * replacing any earlier one.
     */
    void setSpatialAudioActiveAsync(boolean enable) {
        if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO, Boolean.valueOf(enable))) {
            Log.d(TAG, "setSpatialAudioActiveAsync(), mHandler already has MSG_SWITCH_SPATIAL_AUDIO, active: " + enable);
            return;
        }
        if (isSpatialAudioActive() == enable) {
            Log.d(TAG, "setSpatialAudioActiveAsync(), SpatialAudio was already: " + enable);
            if (mHandler.hasMessages(MSG_SWITCH_SPATIAL_AUDIO)) {
                mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
                setSpatialAudioActiveLocked(enable);
            }
            notifyEffectChanged();
            return;
        }
        synchronized (mSettingLock) {
            boolean alreadyMuted = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
            Log.d(TAG, "setSpatialAudioActiveAsync(), alreadyMuted : " + alreadyMuted + ", mutedInternal : " + mMutedInternal);
            // mute music briefly while the spatializer is switched
            if (!alreadyMuted || mMutedInternal) {
                mHandler.removeMessages(MSG_END_MUSIC_MUTE);
                muteMusicStream(true);
            }
            mHandler.removeMessages(MSG_SWITCH_SPATIAL_AUDIO);
            // Example timeline: a request at time t mutes at t, switches at t+100 ms and unmutes
            // at t+300 ms.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_SPATIAL_AUDIO, enable), 100);
        }
    }

    /**
     * Runs from the handler, from release or from the already-in-state path. The spatializer is
     * toggled and a broadcast sent only when the state actually changes.
     */
    private void setSpatialAudioActiveLocked(boolean enable) {
        synchronized (mSettingLock) {
            boolean wasActive = isSpatialAudioActive();
            Log.d(TAG, "setSpatialAudioActiveLocked(), wasActive : " + wasActive + ", active : " + enable);
            if (wasActive != enable) {
                mSpatializer.setEnabled(enable);
                notifyEffectChanged();
            }
            // The unmute is delayed 200 ms after the switch so that the switch happens while the
            // stream is still muted.
            if (mMutedInternal) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_END_MUSIC_MUTE), 200);
            }
        }
    }

    /**
     * The enhancer setters below need both the enhancer flag and Dolby support.
     */
    public boolean isSupportAudioEnhancer() {
        return mIsAudioEnhancerSupported && mIsDolbySupported;
    }

    public void setDialogEnhancerEnabled(boolean enable) {
        if (!mIsAudioEnhancerSupported||!mIsDolbySupported) return;
        try {
            Log.d(TAG, "setDialogEnhancerEnabled: " + enable);
            getDolbyAudioInstanceSafely().setDialogEnhancerEnabled(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDialogEnhancerEnabled error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setDialogEnhancerAmount(int amount) {
        if (!mIsAudioEnhancerSupported || !mIsDolbySupported) return;
        try {
            Log.d(TAG, "setDialogEnhancerAmount: " + amount);
            getDolbyAudioInstanceSafely().setDialogEnhancerAmount(amount);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setDialogEnhancerAmount error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setHeadphoneVirtualizerEnabled(boolean enable) {
        if (!mIsAudioEnhancerSupported||!mIsDolbySupported) return;
        try {
            Log.d(TAG, "setHeadphoneVirtualizerEnabled: " + enable);
            getDolbyAudioInstanceSafely().setHeadphoneVirtualizerEnabled(enable);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setHeadphoneVirtualizerEnabled error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }

    public void setStereoWideningAmount(int amount, int port) {
        if (!mIsAudioEnhancerSupported || !mIsDolbySupported) return;
        try {
            Log.d(TAG, "setStereoWideningAmount: " + amount + " port: " + port);
            getDolbyAudioInstanceSafely().setStereoWideningAmount(amount, port);
        } catch (UnsupportedOperationException e) {
            Log.d(TAG, "[TF-EFFECT] setStereoWideningAmount error");
            mDolbyAudio = null;
            e.printStackTrace();
        }
    }
    private void muteMusicStream(boolean mute) {
        synchronized (mSettingLock) {
            Log.d(TAG, "muteMusicStream mute internal : " + mute);
            // The flag is recorded before the volume change; flags 0 on adjustStreamVolume means
            // no UI and no sound.
            mMutedInternal = mute;

            int direction = mute ?  AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction , 0);
        }
    }

    private class EffectMessageHandler extends Handler {

        public EffectMessageHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Unknown message codes are ignored.
            switch (msg.what) {
                case MSG_SWITCH_SPATIAL_AUDIO:
                    setSpatialAudioActiveLocked((Boolean) msg.obj);
                    break;
                    
                case MSG_END_MUSIC_MUTE:
                    muteMusicStream(false);
                    break;
            }
        }
    }
}
