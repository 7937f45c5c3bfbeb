/*
 * Opens the resource browser's two list screens after installing a ResourceContext titled Themes
 * in the ResourceBrowserConfig singleton. A recommendation list must keep the context title and
 * put recommendId=r42 into the list URL. A search for sea, whose context travels in the APP_DATA
 * bundle, must show the query as its title and put keywords=sea into the list URL. Each URL is
 * read back from whatever context the singleton holds once the activity has started.
 */
package miui.mihome.resourcebrowser.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.ResourceController;
import miui.resourcebrowser.util.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceListScreensTest {

    /** What the browser's host screen installs before it opens a list. */
    private static ResourceContext installBrowser() {
        // Each test calls this first, so each activity starts with the config filled and the
        // controller built on the returned context.
        ResourceBrowserConfig config = ResourceBrowserConfig.getInstance();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        ResourceContext context = ResourceHelper.buildResourceContext(new ResourceContext(), new Intent(),
                RuntimeEnvironment.getApplication());
        // This title is what the recommendation list must show; the search screen must replace it.
        context.setResourceTitle("Themes");
        config.setResourceContext(context);
        config.setController(new ResourceController(context));
        return context;
    }

    @Test
    public void recommendationListOpensTheRecommendedList() {
        ResourceContext context = installBrowser();
        // As RecommendItemAdapter.openList sends it.
        Intent intent = new Intent().putExtra("REQUEST_RES_CONTEXT", context)
                .putExtra("REQUEST_IS_RECOMMEND_LIST", true).putExtra("REQUEST_RECOMMEND_ID", "r42");
        // The intent carries the context, the recommend flag and the recommend id; the screen is
        // expected to build its URL from these.
        ResourceListActivity activity = Robolectric.buildActivity(ResourceListActivity.class, intent).setup().get();
        // The title comes from the context, not from the recommend id.
        assertEquals("Themes", activity.getTitle().toString());
        // Only the presence of the id as a query parameter is checked, not the rest of the URL.
        assertTrue(ResourceBrowserConfig.getInstance().getResourceContext().getListUrl().toString().contains("recommendId=r42"));
    }

    @Test
    public void searchResultsShowTheQuery() {
        ResourceContext context = installBrowser();
        Bundle appData = new Bundle();
        // The context goes inside the APP_DATA bundle, where a search intent carries its caller's
        // data, not in a top-level extra.
        appData.putSerializable("REQUEST_RES_CONTEXT", context);
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sea")
                .putExtra(SearchManager.APP_DATA, appData);
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // For a search, the query itself becomes the title in place of Themes.
        assertEquals("sea", activity.getTitle().toString());
        // The query must reach the list URL as the keywords parameter.
        assertTrue(ResourceBrowserConfig.getInstance().getResourceContext().getListUrl().toString().contains("keywords=sea"));
    }
}
