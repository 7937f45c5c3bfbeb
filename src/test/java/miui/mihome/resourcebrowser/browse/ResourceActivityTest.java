/*
 * Checks the picker round trip of ResourceActivity. A ResourceContext for ringtones, marked as a
 * picker and naming ResourceDetailActivity as its detail screen, goes into the launch intent.
 * Opening an item from the fragment tagged tag-0 must start the detail screen for a result. When
 * an OK result comes back, the activity must finish and hand that same intent to its own caller.
 */
package miui.mihome.resourcebrowser.browse;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ResourceActivityTest {

    @Test
    public void pickerHandsThePickedResourceBackToItsCaller() {
        ResourceContext context = ResourceHelper.buildResourceContext(new ResourceContext(), new Intent(),
                RuntimeEnvironment.getApplication());
        context.setResourceCode("ringtone");
        context.setPicker(true);
        // The package and class set here direct the detail launch to this app's
        // ResourceDetailActivity.
        context.setDetailActivityPackage(RuntimeEnvironment.getApplication().getPackageName());
        context.setDetailActivityClass(ResourceDetailActivity.class.getName());
        Intent pick = new Intent().putExtra("REQUEST_RES_CONTEXT", context);
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class, pick).setup().get();
        // The fragment is looked up by the tag tag-0 and cast to BaseResourceFragment to reach
        // openDetail.
        BaseResourceFragment local = (BaseResourceFragment) activity.getSupportFragmentManager().findFragmentByTag("tag-0");
        local.openDetail(Pair.create(0, 0));
        ShadowActivity shadow = shadowOf(activity);
        // The recorded launch is needed because its intent is what receiveResult matches the
        // result to.
        Intent detail = shadow.getNextStartedActivityForResult().intent;
        Intent picked = new Intent().setData(Uri.parse("file:///sdcard/ringtones/a.mp3"));
        // receiveResult calls onActivityResult for the matching request, as if the detail screen
        // had returned this file URI.
        shadow.receiveResult(detail, Activity.RESULT_OK, picked);
        assertTrue(activity.isFinishing());
        // assertSame, not assertEquals: the result must be the received intent object itself.
        assertSame(picked, shadow.getResultIntent());
    }
}
