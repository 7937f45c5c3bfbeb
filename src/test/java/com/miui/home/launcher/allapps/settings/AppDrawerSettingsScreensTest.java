/*
 * Checks two drawer settings screens without a launcher, reading results through the
 * AllAppsSettingHelper singleton. The group screen's switch state is read as stored only after the
 * screen is paused and stopped, and the background screen's apply button must store a colour mode
 * and start the home screen.
 */
package com.miui.home.launcher.allapps.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppDrawerSettingsScreensTest {

    /**
     * The category setting starts on, and the screen's switch reflects it when the screen opens.
     */
    @Test
    public void appGroupScreenSavesTheCategorySwitchWhenLeft() {
        assertTrue(AllAppsSettingHelper.getInstance().isAppCategoryEnable());
        ActivityController<AppGroupActivity> controller =
                Robolectric.buildActivity(AppGroupActivity.class).setup();
        CompoundButton groupSwitch = controller.get().findViewById(R.id.switch_app_group);
        assertTrue(groupSwitch.isChecked());
        groupSwitch.setChecked(false);
        // The change is checked only after pause and stop, the point at which leaving the screen
        // stores it.
        controller.pause().stop();
        assertFalse(AllAppsSettingHelper.getInstance().isAppCategoryEnable());
    }

    @Test
    public void drawerBackgroundApplySavesTheModeAndGoesHome() {
        // No colour mode is stored before the screen is used.
        assertNull(AllAppsSettingHelper.getInstance().getString("color_mode", null));
        DrawerBackgroundActivity activity =
                Robolectric.buildActivity(DrawerBackgroundActivity.class).setup().get();
        activity.findViewById(R.id.apply).performClick();
        assertNotNull(AllAppsSettingHelper.getInstance().getString("color_mode", null));
        // Apply must also start an intent carrying the home category.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertNotNull(home);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
