/*
 * Keeps one process-wide effect center that picks a single presenter through platform checks and
 * forwards effect queries and settings to it. Effects are named by the string constants, and each
 * switch-based method maps a name to the matching presenter call. getInstance must be called
 * first. release drops both the presenter and the instance, so the next getInstance builds a new
 * center and runs the platform checks again.
 */
package android.media.audiofx;

import android.content.Context;
import android.media.audiofx.presenter.ADSPSpatialPresenter;
import android.media.audiofx.presenter.BaseEffectPresenter;
import android.media.audiofx.presenter.FranklinEffectPresenter;
import android.media.audiofx.presenter.MTKEffectPresenter;
import android.media.audiofx.presenter.QcomEffectPresenter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectCenter {
    private final static String TAG = AudioEffectCenter.class.getName();

    public static final String EFFECT_DOLBY = "dolby";
    public static final String EFFECT_MISOUND = "misound";
    public static final String EFFECT_SPATIAL_AUDIO = "spatial";
    public static final String EFFECT_SURROUND = "surround";
    public static final String EFFECT_NONE = "none";

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AudioEffectCenter mCenter;
    /**
     * Stays null when no platform check matches; release also resets it to null.
     */
    private BaseEffectPresenter mPresenter;

    private AudioEffectCenter() {}

    private AudioEffectCenter(Context context) {
        Log.d(TAG, "Create AudioEffectCenter " + EffectUtils.isFranklinPlatform());
        // The checks run in this order and the first true one wins, so a device that passes both
        // the spatial check and a platform check gets the spatial presenter.
        if (EffectUtils.isSupportADSPSpatial()) {
            mPresenter = new ADSPSpatialPresenter(context);
        } else if (EffectUtils.isQcomPlatform()) {
            mPresenter = new QcomEffectPresenter(context);
        } else if (EffectUtils.isMTKPlatform()) {
            mPresenter = new MTKEffectPresenter(context);
        } else if (EffectUtils.isFranklinPlatform()) {
            mPresenter = new FranklinEffectPresenter(context);
        } else {
            Log.e(TAG, "Unsupported Device");
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance until release
     * clears it.
     */
    public static AudioEffectCenter getInstance(Context context) {
        if (mCenter == null) {
            synchronized (AudioEffectCenter.class) {
                if (mCenter == null) {
                    mCenter = new AudioEffectCenter(context);
                }
            }
        }
        return mCenter;
    }

    /**
     * Builds the list in the order EFFECT_DOLBY, EFFECT_MISOUND, EFFECT_SURROUND,
     * EFFECT_SPATIAL_AUDIO, EFFECT_NONE, keeping only the names the presenter supports. The result
     * may be empty.
     */
    public List<String> getSupportedAudioEffects() {
        List<String> supportedEffectList = new ArrayList<>();
        if (isEffectSupported(EFFECT_DOLBY)) {
            supportedEffectList.add(EFFECT_DOLBY);
        }
        if (isEffectSupported(EFFECT_MISOUND)) {
            supportedEffectList.add(EFFECT_MISOUND);
        }
        if (isEffectSupported(EFFECT_SURROUND)) {
            supportedEffectList.add(EFFECT_SURROUND);
        }
        if (isEffectSupported(EFFECT_SPATIAL_AUDIO)) {
            supportedEffectList.add(EFFECT_SPATIAL_AUDIO);
        }
        if (isEffectSupported(EFFECT_NONE)) {
            supportedEffectList.add(EFFECT_NONE);
        }
        return supportedEffectList;
    }

    /**
     * An unknown name returns false without logging, unlike isEffectAvailable and isEffectActive.
     */
    public boolean isEffectSupported(String effect) {
        switch (effect) {
            case EFFECT_DOLBY: return mPresenter.isSupportDolby();
            case EFFECT_MISOUND: return mPresenter.isSupportMiSound();
            case EFFECT_SURROUND: return mPresenter.isSupportSurround();
            case EFFECT_SPATIAL_AUDIO: return mPresenter.isSupportSpatialAudio();
            case EFFECT_NONE: return mPresenter.isSupportNone();
        }
        return false;
    }

    public boolean isEffectAvailable(String effect) {
        switch (effect) {
            case EFFECT_DOLBY: return mPresenter.isDolbyAvailable();
            case EFFECT_MISOUND: return mPresenter.isMiSoundAvailable();
            case EFFECT_SURROUND: return mPresenter.isSurroundAvailable();
            case EFFECT_SPATIAL_AUDIO: return mPresenter.isSpatialAudioAvailable();
            case EFFECT_NONE: return mPresenter.isNoneAvailable();
            default: Log.e(TAG, "Unsupported effect"); return false;
        }
    }

    public boolean isEffectActive(String effect) {
        switch (effect) {
            case EFFECT_DOLBY: return mPresenter.isDolbyActive();
            case EFFECT_MISOUND: return mPresenter.isMiSoundActive();
            case EFFECT_SURROUND: return mPresenter.isSurroundActive();
            case EFFECT_SPATIAL_AUDIO: return mPresenter.isSpatialAudioActive();
            case EFFECT_NONE: return mPresenter.isNoneActive();
            default: Log.e(TAG, "Unsupported effect"); return false;
        }
    }

    public void setEffectActive(String effect, boolean active) {
        switch (effect) {
            // Passing false for EFFECT_DOLBY activates EFFECT_MISOUND, and passing false for
            // EFFECT_MISOUND activates EFFECT_DOLBY, so this path never switches both off.
            case EFFECT_DOLBY: {
                if (active) {
                    mPresenter.setDolbyActive();
                } else {
                    mPresenter.setMiSoundActive();
                }
                break;
            }
            case EFFECT_MISOUND: {
                if (active) {
                    mPresenter.setMiSoundActive();
                } else {
                    mPresenter.setDolbyActive();
                }
                break;
            }
            // Surround and spatial audio pass the flag straight to the presenter.
            case EFFECT_SURROUND: {
                mPresenter.setSurroundActive(active);
                break;
            }
            case EFFECT_SPATIAL_AUDIO: {
                mPresenter.setSpatialAudioActive(active);
                break;
            }
            // The flag is ignored here; both true and false deactivate effects.
            case EFFECT_NONE: {
                mPresenter.setEffectDeactivate();
                break;
            }
            default: Log.e(TAG, "Unsupported effect"); break;
        }
    }

    public void onBtCodecChange(int codec) {
        mPresenter.onBtCodecChange(codec);
    }

    /**
     * Forwards to the presenter's Safely variant, as setSelectedTuningDevice does for the
     * tuning-device call.
     */
    public void setDolbyMovieActive(boolean active) {
        mPresenter.setDolbyMovieActiveSafely(active);
    }

    public void setGeqBandGainsForDolbySpatializer(int[] bandGains) {
        mPresenter.setGeqBandGainsForDolbySpatializer(bandGains);
    }

    public boolean isSupportAudioEnhancer() {
        return mPresenter.isSupportAudioEnhancer();
    }

    public void setDialogEnhancerEnabled(boolean enable) {
        mPresenter.setDialogEnhancerEnabled(enable);
    }

    public void setDialogEnhancerAmount(int amount) {
        mPresenter.setDialogEnhancerAmount(amount);
    }

    public void setHeadphoneVirtualizerEnabled(boolean enable) {
        mPresenter.setHeadphoneVirtualizerEnabled(enable);
    }

    public void setStereoWideningAmount(int amount, int port) {
        mPresenter.setStereoWideningAmount(amount, port);
    }

    public void setSelectedTuningDevice(int port, String device) {
        mPresenter.setDolbyTuningDeviceSafely(port, device);
    }

    public void onDeviceChanged() {
        mPresenter.onDeviceChange();
    }

    /**
     * A second call skips the presenter release because the field is already null, and the next
     * getInstance creates a new center.
     */
    public void release() {
        if (mPresenter != null) {
            mPresenter.release();
            mPresenter = null;
        }
        mCenter = null;
    }
}
