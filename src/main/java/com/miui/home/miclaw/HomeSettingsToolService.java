/*
 * Holds three static sets of allowed strings for this tool service: launcher modes, no-word values
 * and setting target names. Lookups through contains match exact, case-sensitive strings.
 */
package com.miui.home.miclaw;

import com.lorlarix.apptoolsdk.AnnotatedToolService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HomeSettingsToolService extends AnnotatedToolService {

    /**
     * Three accepted launcher mode values. Because matching is case-sensitive, "Desktop" would not
     * be found.
     */
    private static final Set<String> VALID_LAUNCHER_MODE_VALUES = new HashSet<>(Arrays.asList(
            "desktop", "drawer", "elderlyMan"));

    /**
     * Three accepted values, stored as lowercase strings with underscores.
     */
    private static final Set<String> VALID_NO_WORD_VALUES = new HashSet<>(Arrays.asList(
            "off", "all", "widget_only"));

    /**
     * Nine target identifiers, kept in a HashSet, so lookup order is not preserved.
     */
    private static final Set<String> SUPPORTED_TARGETS = new HashSet<>(Arrays.asList(
            "no_word_model", "auto_fill_empty", "lock_layout", "double_tap_lock",
            "screen_grid", "slide_up_gesture", "pull_down_gesture",
            "personal_assistant", "launcher_mode"));
}
