package com.miui.home.launcher.transitioneffects;

import com.miui.home.R;

/**
 * The screen transition effects that the edit mode offers, indexed by effect type (the values of
 * R.array.transformation_values).
 */
public class TransitionEffectSwitcher {
    private static final int[] EFFECT_DRAWABLE_IDS = {
            R.drawable.transition_effect_thumb_classic,
            R.drawable.transition_effect_thumb_fade,
            R.drawable.transition_effect_thumb_cube,
            R.drawable.transition_effect_thumb_rotate,
            R.drawable.transition_effect_thumb_stack
    };

    /** The thumbnail drawable of the given effect type. */
    public static int getEffectsDrawableIds(int type) {
        return EFFECT_DRAWABLE_IDS[type];
    }
}
