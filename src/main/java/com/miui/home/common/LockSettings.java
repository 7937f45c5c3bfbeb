package com.miui.home.common;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.internal.widget.LockPatternUtils;

/**
 * The system screen lock as the lock screen app sees it: whether one is set, of which kind, and
 * whether the home key is taken over.
 */
public class LockSettings {
    private final Context mContext;
    private final KeyguardManager mKeyguardManager;
    private final LockPatternUtils mLockPatternUtils;

    public LockSettings(Context context) {
        mContext = context;
        mKeyguardManager = context.getSystemService(KeyguardManager.class);
        mLockPatternUtils = new LockPatternUtils(context);
    }

    private int getQuality() {
        return mLockPatternUtils.getKeyguardStoredPasswordQuality(UserHandle.myUserId());
    }

    /** True when the keyguard asks for a credential now. */
    public boolean isKeyguardSecure() {
        return mKeyguardManager != null && mKeyguardManager.isKeyguardSecure();
    }

    /** True when a PIN, password or pattern is set. */
    public boolean isLockPasswordEnabled() {
        return mLockPatternUtils.isSecure(UserHandle.myUserId());
    }

    /** True for a PIN or a password. */
    public boolean isSupportedPasswordType() {
        int quality = getQuality();
        return LockPatternUtils.isQualityNumericPin(quality) || LockPatternUtils.isQualityAlphabeticPassword(quality);
    }

    public boolean isSupportedPatternType() {
        return getQuality() == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
    }

    /** True once the user chose a home app for the lock screen to hand the home key to. */
    public boolean isHomeKeyLocked() {
        return !TextUtils.isEmpty(ComponentStore.getCurrentHome(mContext).componentName.getPackageName());
    }
}
