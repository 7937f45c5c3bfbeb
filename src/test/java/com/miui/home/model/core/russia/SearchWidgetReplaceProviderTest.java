/*
 * Calls the provider's doReplaceWidget method through the content resolver from the test
 * application, with an empty extras bundle. It expects result_code 90, the answer given to a
 * caller the provider refuses.
 */
package com.miui.home.model.core.russia;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchWidgetReplaceProviderTest {

    @Test
    public void callerWithoutTheTrustedSignatureIsRefused() {
        Bundle result = RuntimeEnvironment.getApplication().getContentResolver().call(
                Uri.parse("content://com.miui.home.model.core.russia.SearchWidgetReplaceProvider"),
                "doReplaceWidget", null, new Bundle());
        assertEquals(90, result.getInt("result_code"));
    }
}
