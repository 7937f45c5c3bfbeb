/*
 * Full-screen tip view that inflates the internal compatibility tip layout, shows localized text
 * and plays an animated vector drawable in a loop. The loop comes from a callback that restarts
 * the drawable each time a run ends. show() registers that callback and starts the animation;
 * hide() stops it and unregisters the callback so the loop ends. The text is reapplied on
 * configuration changes so it follows the locale.
 */
package android.appcompat;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Slog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View that shows a tip with a looping animation and a localized text.
 */

public class FlipTipView extends LinearLayout {
    private static final String TAG = "FlipTipView";
    private static final int LETTER_BOX_OUTER_REGION_WIDTH = 398;
    private static final int LETTER_BOX_OUTER_HALF_REGION_WIDTH = 199;

    private final WindowManager mWm;

    private final View mTipView;
    private final LinearLayout mTipLayout;
    private final AnimatedVectorDrawable mSendingDrawable;

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;

    /**
     * Restarts the drawable whenever a run ends, so the animation repeats for as long as this
     * callback stays registered; a failure to force UI-thread animation is only logged, and the
     * restart still happens.
     */
    private final Animatable2.AnimationCallback mAnimationCallback = new Animatable2.AnimationCallback() {
        @Override public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            mSendingDrawable.setVisible(true, true);
            try {
                mSendingDrawable.forceAnimationOnUI();
            } catch (Exception exception) {
                Slog.e(TAG, "forceAnimationOnUI catch some exception:", exception);
            }
            mSendingDrawable.start();
        }
    };


    public FlipTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutInflater = LayoutInflater.from(context);

        // init tip view
        mTipView = mLayoutInflater.inflate(
                com.android.internal.R.layout.application_compatibility_tip_view, this);
        // Because inflate attached the layout to this view and returned it, mTipView is this
        // FlipTipView, and lookups search the inflated children.
        mTipLayout = mTipView.findViewById(com.android.internal.R.id.application_tip_layout);
        mSendingDrawable = (AnimatedVectorDrawable) mContext.getDrawable(
                com.android.internal.R.drawable.animation_feedback_to_fullscreen);

        final int MAX_ALPHA = 255;
        // Makes the tip background fully opaque.
        mTipLayout.getBackground().setAlpha(MAX_ALPHA);

        final ImageView iv = mTipView.findViewById(com.android.internal.R.id.animation_feedback);
        iv.setImageDrawable(mSendingDrawable);
        updateLocaleText();

        // A failure here is only logged, so construction still completes.
        try {
            mSendingDrawable.forceAnimationOnUI();
        } catch (Exception exception) {
            Slog.e(TAG, "forceAnimationOnUI catch some exception:", exception);
        }
        final int FULL_SCREEN_FLAG = 4870;
        mTipView.setSystemUiVisibility(FULL_SCREEN_FLAG);
    }


    /**
     * Shows the tip view and starts its animation.
     */
    public void show() {
        if (mTipView != null) {
            mTipView.setVisibility(View.VISIBLE);
        }
        if (mSendingDrawable != null) {
            mSendingDrawable.registerAnimationCallback(mAnimationCallback);
            // A running animation is stopped first so that start() begins a fresh run; otherwise
            // UI-thread animation is forced before the first start.
            if (mSendingDrawable.isRunning()) {
                mSendingDrawable.stop();
            } else {
                try {
                    mSendingDrawable.forceAnimationOnUI();
                } catch (Exception exception) {
                    Slog.e(TAG, "forceAnimationOnUI catch some exception:", exception);
                }
            }
            mSendingDrawable.start();
        }
    }

    /**
     * Stops the animation and hides the tip view.
     */
    public void hide() {
        if (mSendingDrawable != null) {
            mSendingDrawable.stop();
            // Mirrors the setVisible(true, true) that the loop callback does before each restart.
            mSendingDrawable.setVisible(false, true);
            // Without this, a later run ending would restart the animation even though the tip is
            // hidden.
            mSendingDrawable.unregisterAnimationCallback(mAnimationCallback);
        }
        if (mTipView != null) {
            mTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the string resource so a locale change shows the new translation.
        updateLocaleText();
    }

    private void updateLocaleText() {
        if (mTipView != null) {
            TextView tv = mTipView.findViewById(com.android.internal.R.id.application_tip_text);
            tv.setText(com.android.internal.R.string.application_compatibility_tip_text);
            // Allows up to four lines, but adds an end ellipsis once the laid-out text runs past
            // three lines.
            final int MAX_LINES_VALUE = 4;
            tv.setMaxLines(MAX_LINES_VALUE);
            final int MAX_LINES = 3;
            if (tv.getLineCount() > MAX_LINES) {
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }
}
