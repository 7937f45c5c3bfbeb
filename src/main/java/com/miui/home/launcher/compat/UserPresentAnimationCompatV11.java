/*
 * Hides a view and then reveals it with spring animations whose strength and timing depend on the
 * view's distance from a fixed point. prepareUserPresentAnimation zeroes the view's alpha, and
 * showUserPresentAnimation builds springs for translation Y, alpha and scale. A view farther from
 * the point starts with a smaller offset, starts later, and gets less damping and more stiffness.
 * An ItemIcon's title container fades in with its own spring after twice the delay.
 */
package com.miui.home.launcher.compat;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.animate.SpringAnimator;
import com.miui.home.launcher.common.Utilities;

public class UserPresentAnimationCompatV11 extends UserPresentAnimationCompatComplex {
    private final int[] mTmpLocation = new int[2];
    /**
     * Reference point at the horizontal screen center, 100 px above the window top, computed once
     * when the instance is created.
     */
    private final int[] mPoivt = new int[]{DeviceConfig.getScreenWidth() / 2, -100};

    UserPresentAnimationCompatV11(Launcher launcher) {
        super(launcher);
    }

    @Override
    void prepareUserPresentAnimation(View v) {
        if (v != null) {
            v.setAlpha(0f);
        }
    }

    @Override
    void showUserPresentAnimation(View v) {
        v.getLocationInWindow(mTmpLocation);
        int centerX = mTmpLocation[0] + v.getWidth() / 2;
        int centerY = mTmpLocation[1] + v.getHeight() / 2;

        int distance = (int) Utilities.calcDistance(centerX - mPoivt[0], centerY - mPoivt[1]);

        // 300000 / distance is integer division before the 1.5 factor, so distance 1000 gives 300
        // * 1.5 = 450 px of starting downward offset.
        float ampCircle = 300000 / distance * 1.5f;

        float smallScale = v instanceof DesktopIcon ? 0.2f : 0.8f;

        float min;
        // With distance 1170, 1 - 0.5 = 0.5, so a DesktopIcon starts at 0.5 scale and any other
        // view is clamped up to 0.8.
        min = Math.max(1 - distance / 2340f, smallScale);

        // Damping stays in 0.8..1 and the stiffness level in 0.5..0.7; distance 600 gives damping
        // 0.9 and level 0.575.
        float dampingRatio = 1 - Math.min(distance / 6000f, 0.2f);
        float stiffnessLevel = 0.5f + Math.min(distance / 8000f, 0.2f);
        float finalStiffness = SpringAnimator.stiffnessConvert(stiffnessLevel);
        SpringAnimation animY = new SpringAnimation(v, DynamicAnimation.TRANSLATION_Y)
                .setSpring(SpringAnimator.getSpringForce(0, dampingRatio, finalStiffness))
                .setStartValue(ampCircle);
        // Negative, so the view is launched upward; distance 1000 gives -5000.
        animY.setStartVelocity(-5000000 / distance);
        // Alpha and both scales share this force with target 1, while the Y spring above targets
        // 0.
        SpringForce springForce = SpringAnimator.getSpringForce(1, dampingRatio, finalStiffness);

        SpringAnimation animAlpha = new SpringAnimation(v, DynamicAnimation.ALPHA).setSpring(springForce)
                .setStartValue(0);
        SpringAnimation animScaleX = new SpringAnimation(v, DynamicAnimation.SCALE_X).setSpring(springForce)
                .setStartValue(min);
        SpringAnimation animScaleY = new SpringAnimation(v, DynamicAnimation.SCALE_Y).setSpring(springForce)
                .setStartValue(min);
        // Views closer than 480 start immediately; distance 1000 gives 1000 / 16 - 30 = 32.
        long delay = Math.max(0, distance / 16 - 30);

        Utilities.useViewToPostDelay(() -> {
            animY.start();
            animAlpha.start();
            animScaleX.start();
            animScaleY.start();
        }, delay);

        if (v instanceof ItemIcon) {
            ItemIcon icon = (ItemIcon) v;
            if (icon.getTitleContainer() != null) {
                View titleContainer = icon.getTitleContainer();
                SpringAnimation iconTitleAnim = new SpringAnimation(titleContainer, DynamicAnimation.ALPHA)
                        .setSpring(SpringAnimator.getSpringForce(1, 0.9f, SpringAnimator.stiffnessConvert(0.7f)))
                        .setStartValue(0);
                // Firmer, fixed spring for the title, started after twice the body delay.
                Utilities.useViewToPostDelay(iconTitleAnim::start, delay * 2);
            }
        }
    }

    @Override
    public void endAnimation(View v) {

    }
}
