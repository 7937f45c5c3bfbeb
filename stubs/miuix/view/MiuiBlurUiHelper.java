package miuix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import miuix.core.util.MaterialConfig;
import miuix.core.util.MiuiBlurUtils;

/**
 * Stand-in for the miuix view library (not served): turns a view's background blur on and off.
 * Blur is applied only while both supported and enabled, with the config that the callback gives
 * for the current light or dark theme.
 */
public class MiuiBlurUiHelper {
    public interface BlurStateCallback {
        boolean isLightTheme();

        MaterialConfig.BlurConfig getBlurConfig(boolean isLight);

        Drawable getBackground();

        void onBlurApplyStateChanged(boolean blurApplied);

        void onBlurEnableStateChanged(boolean enabled);
    }

    private final View mView;
    private final BlurStateCallback mCallback;
    private boolean mSupportBlur;
    private boolean mEnableBlur;
    private boolean mApplyRequested;
    private boolean mApplied;

    public MiuiBlurUiHelper(Context context, View view, boolean supportBlur, boolean enableBlur,
            BlurStateCallback callback) {
        mView = view;
        mSupportBlur = supportBlur;
        mEnableBlur = enableBlur;
        mCallback = callback;
    }

    public void setSupportBlur(boolean supportBlur) {
        mSupportBlur = supportBlur;
        refreshBlur();
    }

    public void setEnableBlur(boolean enableBlur) {
        if (mEnableBlur != enableBlur) {
            mEnableBlur = enableBlur;
            mCallback.onBlurEnableStateChanged(enableBlur);
        }
        refreshBlur();
    }

    public boolean isApplyBlur() {
        return mApplied;
    }

    public void applyBlur(boolean apply) {
        mApplyRequested = apply;
        refreshBlur();
    }

    /** Takes the blur parameters off the view; the next refresh puts the current ones back. */
    public void resetBlurParams() {
        MiuiBlurUtils.setBackgroundBlendConfig(mView, null, null);
    }

    /** Applies or removes the blur to match the current request, support and theme. */
    public void refreshBlur() {
        MaterialConfig.BlurConfig config = mApplyRequested && mSupportBlur && mEnableBlur
                ? mCallback.getBlurConfig(mCallback.isLightTheme()) : null;
        boolean applied = config != null && MiuiBlurUtils.setViewBlurMode(mView, 1);
        if (applied) {
            MiuiBlurUtils.setBackgroundBlurRadius(mView, config.blurRadius);
            MiuiBlurUtils.setBackgroundBlendConfig(mView, config.blendColors, config.blendModes);
        } else if (mApplied) {
            MiuiBlurUtils.setBackgroundBlendConfig(mView, null, null);
            MiuiBlurUtils.setViewBlurMode(mView, 0);
        }
        if (applied != mApplied) {
            mApplied = applied;
            mCallback.onBlurApplyStateChanged(applied);
        }
    }

    /** The theme may have changed; the blur follows it. */
    public void onConfigChanged() {
        if (mApplied) {
            resetBlurParams();
        }
    }
}
