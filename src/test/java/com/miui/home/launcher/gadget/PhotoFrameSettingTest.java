/*
 * Tests the photo frame settings screen alone and wired to a launcher. tapAFrameInEditMode stores
 * a 2x2 frame item at cell 0,0 of the first screen, writes its 200-wide theme zip, reloads the
 * model, enters edit mode and taps the frame, returning the settings start it asked for. Tests
 * build the settings screen from that intent, pick a 400x200 picture through pickAPicture, press
 * set and hand the result back to the launcher. Widths of the frame's cached photo show which
 * theme cut it.
 */
package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.miui.home.R;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class PhotoFrameSettingTest {

    @Test
    public void photoButtonAsksForAnImage() {
        PhotoFrameSetting activity = Robolectric.buildActivity(PhotoFrameSetting.class).setup().get();
        activity.findViewById(R.id.btn_photo_picker).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    /**
     * Destroys any launcher a test started; the first test starts none.
     */
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /** The photo frame shown on the first home screen, or null. */
    private static PhotoFrame frame(Launcher launcher) {
        // Null when the first screen is missing or holds no PhotoFrame child.
        CellLayout screen = launcher.getWorkspace().getCellLayout(0);
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof PhotoFrame) {
                return (PhotoFrame) screen.getChildAt(i);
            }
        }
        return null;
    }

    /** Writes a photo frame theme of the given width, 100 high, as a zip at the path. */
    private static void writeFrameTheme(String path, int width) throws Exception {
        // The zip holds only a manifest: width 200 writes <PhotoFrame width="200" height="100"/>.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            zip.putNextEntry(new ZipEntry("manifest.xml"));
            zip.write(("<PhotoFrame width=\"" + width + "\" height=\"100\"/>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Puts a 2x2 frame with a 200x100 theme on the first screen and taps it in edit mode: answers the
     * settings screen's start, asked for a result.
     */
    private static ShadowActivity.IntentForResult tapAFrameInEditMode(Launcher launcher) throws Exception {
        // Item type 5 with the 2x2 photo frame id as its widget id, placed by the helper at cell
        // 0,0.
        ContentValues values = new ContentValues();
        values.put("itemType", 5);
        values.put("appWidgetId", GadgetFactory.ID_PHOTO_FRAME_2X2);
        // The item id is the last part of the inserted row's URI.
        long id = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, 0, 0));
        // The frame's theme, as the item keeps it.
        writeFrameTheme(new ConfigableGadget.BackupManager(GadgetFactory.ID_PHOTO_FRAME_2X2).getBackupPath(launcher, id), 200);
        // The item was added to storage behind the model, so a reload is needed for the frame to
        // appear.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        LauncherStartTest.waitFor(() -> frame(launcher) != null);
        // Long pressing an empty cell puts the workspace in edit mode, where tapping the frame
        // opens its settings.
        LauncherStartTest.longPressAnEmptyCell(launcher);
        LauncherStartTest.tap(launcher, frame(launcher));
        // Read from the launcher's shadow: the settings start asked for a result.
        return shadowOf(launcher).getNextStartedActivityForResult();
    }

    /** Picks a 400x200 picture in the settings screen, as the picker answers. */
    private static void pickAPicture(PhotoFrameSetting activity) throws Exception {
        // A 400x200 PNG in the cache directory, twice as wide as the 200-wide theme.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_photo_picker).performClick();
        // Hands the picker's request back with the file URI, as a picker would answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aPictureSetForAFrameShowsInItAtOnceAndAfterAReload() throws Exception {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        ShadowActivity.IntentForResult edit = tapAFrameInEditMode(launcher);
        // Built from the launcher's own intent, so the screen edits that frame's item.
        PhotoFrameSetting activity = Robolectric.buildActivity(PhotoFrameSetting.class, edit.intent).setup().get();
        pickAPicture(activity);
        // Runs the work queued by the picked picture before set is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        // The settings screen's result code and intent go back to the launcher as its answer to
        // the request.
        shadowOf(launcher).receiveResult(edit.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // The picture the frame puts in its photo, cut to the frame.
        PhotoFrame shown = frame(launcher);
        // 200 is the theme width: the 400x200 picture was cut to it.
        assertEquals(200, shown.getCachedPhoto().getWidth());
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        // Waits for a new PhotoFrame instance, not the old one, so the width below comes from the
        // reloaded item.
        LauncherStartTest.waitFor(() -> frame(launcher) != null && frame(launcher) != shown);
        assertEquals(200, frame(launcher).getCachedPhoto().getWidth());
    }

    @Test
    public void aFramePickedBeforeTheScreenTurnsIsTheOneSet() throws Exception {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        ShadowActivity.IntentForResult edit = tapAFrameInEditMode(launcher);
        // The frame picked in the settings, 120x100.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.zip");
        // A second theme 120 wide, different from the item's 200, so the check shows which one was
        // used.
        writeFrameTheme(picked.getPath(), 120);
        ActivityController<PhotoFrameSetting> settings = Robolectric.buildActivity(PhotoFrameSetting.class, edit.intent).setup();
        PhotoFrameSetting activity = settings.get();
        pickAPicture(activity);
        // The frame picker's result carries the chosen zip path under RESPONSE_PICKED_RESOURCE.
        activity.findViewById(R.id.btn_frame_picker).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_PICKED_RESOURCE", picked.getPath()));
        // The screen turns before the user sets it.
        activity = settings.recreate().get();
        // Runs the work queued by the recreated screen before set is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_set_wallpaper).performClick();
        shadowOf(launcher).receiveResult(edit.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // 120 rather than 200: the theme picked before the recreation survived it.
        assertEquals(120, frame(launcher).getCachedPhoto().getWidth());
    }
}
