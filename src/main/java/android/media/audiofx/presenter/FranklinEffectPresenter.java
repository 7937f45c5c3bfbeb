/*
 * Runs MiSound and Dolby as mutually exclusive main effects, with surround and spatial audio
 * offered only while one of them is on. Switching the main effect pauses broadcasts and turns the
 * other effect off first. It then restores the saved spatial choice, records the implementer in
 * Settings.Global "effect_implementer" and broadcasts once. setEffectDeactivate turns everything
 * off, and mIsDdactivating keeps the saved spatial choice unchanged while it does.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiEffectUtils;
import android.provider.Settings;
import android.util.Log;

public class FranklinEffectPresenter extends BaseEffectPresenter {
    public static final String TAG = FranklinEffectPresenter.class.getName();
    /**
     * True only inside setEffectDeactivate, so the spatial-off it triggers does not overwrite the
     * saved spatial status.
     */
    private boolean mIsDdactivating;

    public FranklinEffectPresenter(Context context) {
        super(context);
    }

    @Override
    public void onDeviceChange() {
        Log.d(TAG, "onDeviceChange");
        // With a headset only a broadcast is sent. Without one, MiSound becomes the default when
        // neither main effect is on, and setMiSoundActive broadcasts itself.
        if (EffectUtils.isHeadSetOn(mContext)) {
            notifyEffectChanged();
        } else {
            if(isDolbyActive() || isMiSoundActive()) {
                notifyEffectChanged();
            } else {
                setMiSoundActive();
            }
        }
    }

    @Override
    public void setDolbyActive() {
        Log.d(TAG, "setDolbyActive");
        if (mIsDolbySupported == false) {
            Log.w(TAG, "setDolbyActive Unsupported Device");
            return;
        }
        // Suppresses the intermediate broadcasts from the spatial switch so that only the final
        // notifyEffectChanged is sent.
        mIsPauseFresh = true;
        // The other effect is disabled first, so both are never enabled together.
        setMiSoundEnableSafely(false);
        setDolbyDsSafely(true);
        boolean lastSpatialStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + lastSpatialStatus);
        // Spatial audio is restored only if the user last had it on and a main effect is now
        // active, which is what isSpatialAudioAvailable tests.
        if (isSpatialAudioAvailable() && lastSpatialStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "dolby");
        // Cleared before notifying; otherwise the final broadcast would be suppressed too.
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public void setMiSoundActive() {
        Log.d(TAG, "setMiSoundActive");
        if (mIsMisoundSupported == false) {
            Log.w(TAG, "setMiSoundActive Unsupported Device");
            return;
        }
        mIsPauseFresh = true;
        // Mirrors setDolbyActive: Dolby off before MiSound on.
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(true);
        boolean lastSpatialStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + lastSpatialStatus);
        if (isSpatialAudioAvailable() && lastSpatialStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "misound");
        mIsPauseFresh = false;
        notifyEffectChanged();
    }

    @Override
    public boolean isSurroundAvailable() {
        if (mIsSurroundSupported == false) {
            Log.w(TAG, "isSurroundAvailable Unsupported Device");
            return false;
        }
        boolean dolbyActive = isDolbyActive();
        boolean misoundActive = isMiSoundActive();
        // Surround is usable only on top of an active main effect.
        Log.d(TAG, "isSurroundAvailable: isDolbyActive" + dolbyActive + " isMiSoundActive " + misoundActive);   
        return dolbyActive || misoundActive;
    }

    @Override
    public boolean isSurroundActive() {
        if (mIsSurroundSupported == false) {
            Log.w(TAG, "isSurroundActive Unsupported Device");
            return false;
        }
        boolean active = MiEffectUtils.get3dSurroundStatus();
        Log.d(TAG, "isSurroundActive: " + active);
        return active;
    }

    @Override
    public void setSurroundActive(boolean enable) {
        Log.d(TAG, "setSurroundActive: " + enable);
        if (mIsSurroundSupported == false) {
            Log.w(TAG, "setSurroundActive Unsupported Device");
            return;
        }
        // No change and no broadcasts when the state already matches.
        if (isSurroundActive() == enable) return;
        setMi3DActiveSafely(enable);
        Intent intent = new Intent();
        // A separate broadcast carrying the new boolean "state" extra, sent in addition to the
        // general effect-change broadcast.
        intent.setAction(ACTION_3D_SURROUND_STATE_CHANGED);
        intent.putExtra("state", enable);
        mContext.sendBroadcast(intent);
        notifyEffectChanged();
    }

    @Override
    public boolean isSpatialAudioAvailable() {
        if (mIsSpatialSupported == false) {
            Log.w(TAG, "isSpatialAudioAvailable Unsupported Device");
            return false;
        }
        boolean dolbyActive = isDolbyActive();
        boolean misoundActive = isMiSoundActive();

        Log.d(TAG, "isSpatialAudioAvailable: isDolbyActive" + dolbyActive + " isMiSoundActive " + misoundActive);  
        return dolbyActive || misoundActive;
    }

    @Override
    public boolean isSpatialAudioActive() {
        if (mIsSpatialSupported == false) {
            Log.w(TAG, "isSpatialAudioActive Unsupported Device");
            return false;
        }
        boolean active = mSpatializer.isEnabled();
        Log.d(TAG, "isSpatialAudioActive: " + active);
        // Reflects the spatializer immediately, so it can lag a switch that is still pending in
        // the handler.
        return mSpatializer.isEnabled();
    }

    @Override
    public void setSpatialAudioActive(boolean enable) {
        Log.d(TAG, "setSpatialAudioActive: " + enable);
        if (mIsSpatialSupported == false) {
            Log.w(TAG, "setSpatialAudioActive Unsupported Device");
            return;
        }
        // The switch itself lands about 100 ms later, but the saved status below is updated
        // immediately.
        setSpatialAudioActiveAsync(enable);
        if (mIsDdactivating == false) {
            MiEffectUtils.setLastSpatialStatus(mContext, enable);
        }
    }

    @Override
    public boolean isNoneAvailable() {
        // The no-effect option is offered only while a headset is on.
        return EffectUtils.isHeadSetOn(mContext);
    }

    @Override
    public boolean isNoneActive() {
        // "None" means all four effects are off.
        return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
    }

    @Override
    public void setEffectDeactivate() {
        Log.d(TAG, "setEffectDeactivate");
        // Surround and spatial are turned off before the main effects, while those still report
        // active.
        mIsDdactivating = true;
        setSurroundActive(false);
        setSpatialAudioActive(false);
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(false);
        notifyEffectChanged();
        mIsDdactivating = false;
    }

}
