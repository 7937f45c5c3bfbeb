/*
 * Opens the two category editing screens directly, with a launcher started in @Before because both
 * screens are reached from its drawer settings. One test confirms an add request with a name but
 * no apps and expects a toast and an unfinished screen; the other saves the category passed in by
 * id with no apps and expects a delete prompt.
 */
package com.miui.home.launcher.allapps.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Both screens are opened from the launcher's drawer settings, so the launcher runs first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class AppCategoryScreensTest {
    @After
    public void destroyLauncher() {
        // Destroys the launcher started in @Before so the next test starts its own.
        LauncherStartTest.destroyLaunchers();
    }


    @Before
    public void startLauncher() {
        // The device is marked as provisioned before the launcher starts.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        LauncherStartTest.startLauncher();
    }

    @Test
    public void addingACategoryWithoutAppsIsRefused() {
        // Built without an intent, so no apps are preselected.
        AppCategoryAddActivity activity = Robolectric.buildActivity(AppCategoryAddActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_category_text)).setText("Games");
        activity.findViewById(R.id.btn_ok).performClick();
        // Runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tip is formatted with 1 as its argument, and it must be the text of the latest
        // toast.
        assertEquals(String.format(activity.getString(R.string.category_choose_no_app_select_tip), 1),
                ShadowToast.getTextOfLatestToast());
        // The screen stays open for the user to choose apps.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savingACategoryLeftWithoutAppsAsksToDeleteIt() {
        // The select screen edits the category named by key_category; no app is chosen before
        // saving.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppCategorySelectActivity.class)
                .putExtra("key_category", 1);
        AppCategorySelectActivity activity =
                Robolectric.buildActivity(AppCategorySelectActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_category_text)).setText("Tools");
        activity.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if no alert dialog was shown, which the next assertion catches.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.auto_delete_category_dialog_title),
                shadowOf(dialog).getTitle().toString());
    }
}
