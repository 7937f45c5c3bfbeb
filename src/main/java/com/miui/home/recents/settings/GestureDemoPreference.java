/*
 * Preference whose row shows a Lottie gesture demo. On each bind it finds the row's animation view
 * and replaces its width with the no-frame demo dimension. It then asks, through the async helper,
 * whether the gesture line is hidden, and plays the matching raw animation.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.R;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.util.Utilities;

public class GestureDemoPreference extends Preference {
    private LottieAnimationView mFullScreenLottieView;

    public GestureDemoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.horizontal_sliding_item);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The field is replaced on every bind, so the animation chosen below always targets the
        // most recently bound row view.
        this.mFullScreenLottieView = (LottieAnimationView) holder.itemView.findViewById(R.id.gesture_demo_lottie_anim_view);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.mFullScreenLottieView.getLayoutParams();
        lp.width = getContext().getResources().getDimensionPixelSize(R.dimen.gesture_tutorial_demo_lottie_width_no_frame);
        this.mFullScreenLottieView.setLayoutParams(lp);
        updateFullScreenViewAnim();
    }

    /**
     * Call this only after onBindViewHolder has set mFullScreenLottieView, because the result
     * lambda dereferences it. The first lambda computes the setting, and the second receives it as
     * a Boolean to pick between the two raw animations.
     */
    public void updateFullScreenViewAnim() {
        AsyncTaskExecutorHelper.execParallel(v -> Utilities.isHideGestureLine(getContext()), isHideGestureLine -> {
            this.mFullScreenLottieView.setAnimation(isHideGestureLine.booleanValue() ? R.raw.gesture_tutorial_home_no_frame_gesture_line_hidden_pad : R.raw.gesture_tutorial_home_no_frame_pad);
            this.mFullScreenLottieView.playAnimation();
        }, null);
    }
}
