/*
 * Chooses and switches sound effects for this platform variant on top of BaseEffectPresenter, with
 * simpler rules than the codec-aware variant. Activating one main effect turns the other off,
 * restores the remembered spatial state, records the choice in Settings.Global and notifies
 * listeners. Spatial audio is available whenever either main effect is active, with no headset or
 * Bluetooth codec checks. onDeviceChange only re-notifies while a headset is attached, and picks
 * MiSound as the default effect when none is attached and neither main effect is on.
 */
package android.media.audiofx.presenter;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.EffectUtils;
import android.media.audiofx.MiEffectUtils;
import android.provider.Settings;
import android.util.Log;

public class QcomEffectPresenter extends BaseEffectPresenter {

    public static final String TAG = QcomEffectPresenter.class.getName();

    /**
     * Set only during setEffectDeactivate, so that disabling spatial audio there does not
     * overwrite the remembered last spatial status.
     */
    private boolean mIsDdactivating;

    public QcomEffectPresenter(Context context) {
        super(context);
    }

    @Override
    public void setDolbyActive() {
        Log.d(TAG, "setDolbyActive");
        if (!mIsDolbySupported) {
            Log.w(TAG, "setDolbyActive Unsupported Device");
            return;
        }
        // mIsPauseFresh stays raised during the switch and is lowered just before
        // notifyEffectChanged, after the new state has been applied.
        mIsPauseFresh = true;
        // The other effect is disabled before this one is enabled.
        setMiSoundEnableSafely(false);
        setDolbyDsSafely(true);
        boolean isSpatialLastStatus = MiEffectUtils.getLastSpatialStatus(mContext);
        Log.d(TAG, "isSpatialAudioAvailable: " + isSpatialAudioAvailable() + " getLastSpatialStatus " + isSpatialLastStatus);
        // Restores spatial audio only if the user last had it on; the call also re-records that
        // status as true.
        if (isSpatialAudioAvailable() && isSpatialLastStatus) {
            setSpatialAudioActive(true);
        }
        Settings.Global.putString(mContext.getContentResolver(), "effect_implementer", "dolby");
        mIsPauseFresh = false;
        notifyEffectChanged();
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
        // Surround is offered only on top of one of the two main effects.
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
        // Skips the broadcast and notification when the state would not change.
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
        boolean isDolbyActive = isDolbyActive();
        boolean isMiSoundActive = isMiSoundActive();
        Log.d(TAG, "isSpatialAudioAvailable: isDolbyActive" + isDolbyActive + " isMiSoundActive " + isMiSoundActive);
        // Unlike the codec-aware variant, neither the output device nor the Bluetooth codec is
        // consulted here.
        return isDolbyActive || isMiSoundActive;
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
        // Remembers only choices made outside setEffectDeactivate, which setDolbyActive and
        // setMiSoundActive later read back.
        if (!mIsDdactivating) {
            MiEffectUtils.setLastSpatialStatus(mContext, active);
        }
    }

    @Override
    public boolean isNoneAvailable() {
        return EffectUtils.isHeadSetOn(mContext);
    }

    @Override
    public boolean isNoneActive() {
        // True only when all four effects report inactive.
        return !isDolbyActive() && !isMiSoundActive() && !isSurroundActive() && !isSpatialAudioActive();
    }

    @Override
    public void setEffectDeactivate() {
        Log.d(TAG, "setEffectDeactivate");
        mIsDdactivating = true;
        // Here the main effects are turned off first, then surround and spatial; the flag stays
        // set for the whole sequence, including notifyEffectChanged.
        setDolbyDsSafely(false);
        setMiSoundEnableSafely(false);
        setSurroundActive(false);
        setSpatialAudioActive(false);
        notifyEffectChanged();
        mIsDdactivating = false;
    }

    @Override
    public void onDeviceChange() {
        Log.d(TAG, "onDeviceChange");
        // With a headset attached, the current effects are kept as they are and listeners are only
        // notified.
        if (EffectUtils.isHeadSetOn(mContext)) {
            notifyEffectChanged();
        } else {
            if (!isDolbyActive() && !isMiSoundActive()) {
                setMiSoundActive();
            } else {
                notifyEffectChanged();
            }
        }
    }
}
