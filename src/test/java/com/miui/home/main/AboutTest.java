/*
 * Checks that the About screen's text, which sits in the first child of the content frame, starts
 * with the application name followed by a newline. The actual text is passed as the assertion
 * message, so a failure shows it.
 */
package com.miui.home.main;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheApplicationName() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        String text = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith(about.getString(R.string.application_name) + "\n"));
    }
}
