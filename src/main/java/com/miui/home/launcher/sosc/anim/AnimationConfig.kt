/*
 * Shared easing styles and animation configs for SOSC screen transitions. Each config is built
 * with the same arguments as its matching ease, so changing one without the other makes the two
 * diverge.
 */
package com.miui.home.launcher.sosc.anim

import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.utils.EaseManager

object AnimationConfig {
    val screenTransitionAppearEase = EaseManager.getStyle(
        -2,
        0.95f, 0.35f
    )

    val screenTransitionDisappearEase = EaseManager.getStyle(
        15,
        150f
    )

    /**
     * The slide parameters are also used by all three scale-in values below.
     */
    val screenTransitionSlideEase = EaseManager.getStyle(
        -2,
        0.90f, 0.45f
    )
    val screenTransitionAppearConfig = AnimSpecialConfig().setEase(
        -2,
        0.95f, 0.35f
    ) as AnimSpecialConfig
    /**
     * Unlike the appear and slide configs, this one is a plain AnimConfig.
     */
    val screenTransitionDisappearConfig = AnimConfig().setEase(
        15,
        150f
    )
    val screenTransitionSlideConfig = AnimSpecialConfig().setEase(
        -2,
        0.90f, 0.45f,
    ) as AnimSpecialConfig

    val scaleInAnimationEase = EaseManager.getStyle(-2, 0.90f, 0.45f)
    val scaleInAnimationConfig = AnimSpecialConfig().setEase(-2, 0.90f, 0.45f) as AnimSpecialConfig
    val scaleInAnimationNormalConfig = AnimConfig().setEase(-2, 0.90f, 0.45f)

}
