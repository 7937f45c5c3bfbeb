/*
 * Opens ResourceDetailActivity for a Resource passed as the REQUEST_EXTERNAL_RESOURCE extra of an
 * ACTION_VIEW intent. It checks that the screen stays open and shows the resource's author. Before
 * each test, the ResourceBrowserConfig singleton is given the application context, a
 * ResourceContext with format 1, and a ResourceController built on that context. The detail screen
 * then finds these values in place.
 */
package miui.mihome.resourcebrowser.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.miui.home.R;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceBrowserScreensTest {
    /**
     * This is the same object the config singleton holds after openBrowser runs.
     */
    private ResourceContext context;

    /** What the browser's host screen (ResourceActivity) installs before it opens these screens. */
    @Before
    public void openBrowser() {
        ResourceBrowserConfig config = ResourceBrowserConfig.getInstance();
        // The application context is set first, before the context and controller are installed
        // that depend on the app.
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        context = ResourceHelper.buildResourceContext(new ResourceContext(), new Intent(),
                RuntimeEnvironment.getApplication());
        context.setResourceFormat(1);
        config.setResourceContext(context);
        // The controller wraps the same context the config holds, so both see any change made to
        // it.
        config.setController(new ResourceController(context));
    }

    @Test
    public void detailScreenShowsTheViewedResourcesInfo() {
        Resource resource = new Resource();
        // Only the id, title and author are set, and only the author is checked below.
        resource.setLocalId("sea-1");
        resource.setTitle("Blue sea");
        resource.setAuthor("Ann");
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_EXTERNAL_RESOURCE", resource);
        ResourceDetailActivity activity =
                Robolectric.buildActivity(ResourceDetailActivity.class, view).setup().get();
        // The screen stays open, which shows it accepted the resource extra and did not close at
        // once.
        assertFalse(activity.isFinishing());
        TextView author = activity.findViewById(R.id.resourceauthor);
        assertNotNull(author);
        // The author text must be exactly the value set on the Resource.
        assertEquals("Ann", author.getText().toString());
    }
}
