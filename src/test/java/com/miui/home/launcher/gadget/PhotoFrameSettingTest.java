package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.miui.home.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void aPickedPictureIsStoredInTheFrameWhenSet() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File frame = new File(dir, "frame.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(frame))) {
            zip.putNextEntry(new ZipEntry("manifest.xml"));
            zip.write("<PhotoFrame width=\"200\" height=\"100\"/>".getBytes(StandardCharsets.UTF_8));
        }
        File picture = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PhotoFrameSetting.class)
                .putExtra("callback_id", 7L).putExtra("size_descript_key", "2x2")
                .putExtra("backup_photo_frame_key", frame.getPath()).putExtra("system_theme_path_key", frame.getPath());
        PhotoFrameSetting activity = Robolectric.buildActivity(PhotoFrameSetting.class, edit).setup().get();

        activity.findViewById(R.id.btn_photo_picker).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_set_wallpaper).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File stored = new File(shadowOf(activity).getResultIntent().getStringExtra("pick_result"));
        assertTrue(stored.isFile());
        assertEquals(200, BitmapFactory.decodeFile(stored.getPath()).getWidth());
    }
}
