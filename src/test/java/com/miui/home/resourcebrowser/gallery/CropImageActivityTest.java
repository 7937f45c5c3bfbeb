/*
 * One test writes a 40 by 30 PNG to the cache directory, opens the crop screen on its file URI
 * with a 1:1 aspect, and checks that the screen stays open and shows a drawable 40 pixels wide.
 */
package com.miui.home.resourcebrowser.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void showsThePickedImageForCropping() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // The sides differ, so asserting a width of 40 rules out the height (30) being
            // reported; PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, CropImageActivity.class)
                .putExtra("srcImageUri", Uri.fromFile(source)).putExtra("aspectX", 1).putExtra("aspectY", 1);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // A screen that rejected its extras or image could finish during setup, so this checks it
        // stayed open.
        assertFalse(activity.isFinishing());
        Drawable shown = ((ImageView) activity.findViewById(R.id.image)).getDrawable();
        assertNotNull(shown);
        assertEquals(40, shown.getIntrinsicWidth());
    }
}
