package com.miui.home;

import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

/** Every view layout of the app inflates in the running home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LayoutsInflateTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /** Layouts whose views need another host: the recharge screen, the laptop mode's launchpad. */
    private static final List<String> OTHER_HOSTS = List.of("voucher_list_item", "voucher", "voucher_exchange", "laptop_all_apps");

    @Test
    public void eachLayoutInflates() throws IllegalAccessException {
        Launcher activity = LauncherStartTest.startLauncher();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field layout : R.layout.class.getFields()) {
            int id = layout.getInt(null);
            String root = rootTag(activity, id);
            if (root.endsWith("PreferenceScreen") || OTHER_HOSTS.contains(layout.getName())) {
                continue; // a preference screen kept among the layouts, or another screen's view
            }
            try {
                // As the app inflates them: without a parent, a <merge> into its host.
                inflater.inflate(id, root.equals("merge") ? new FrameLayout(activity) : null);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(layout.getName() + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    private static String rootTag(Launcher launcher, int id) {
        try (XmlResourceParser parser = launcher.getResources().getLayout(id)) {
            while (parser.next() != XmlPullParser.START_TAG) {
                // Skips the document start.
            }
            return parser.getName();
        } catch (XmlPullParserException | IOException e) {
            throw new AssertionError(e);
        }
    }
}
