/*
 * Starts the commercial web view screen with URL and title extras, then checks that its WebView,
 * found by the branch_web id, last loaded exactly that URL.
 */
package com.mi.globallauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommercialWebViewActivityTest {

    @Test
    public void loadsTheRequestedPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommercialWebViewActivity.class)
                .putExtra(CommercialWebViewActivity.EXTRA_URL, "https://example.com/privacy")
                .putExtra(CommercialWebViewActivity.EXTRA_TITLE, "Privacy");
        CommercialWebViewActivity activity =
                Robolectric.buildActivity(CommercialWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.branch_web);
        // Robolectric's WebView shadow records the URL passed to loadUrl instead of fetching it,
        // so the test uses no network.
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }
}
