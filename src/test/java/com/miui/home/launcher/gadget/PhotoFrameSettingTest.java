package com.miui.home.launcher.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
