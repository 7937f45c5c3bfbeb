package com.android.thememanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.thememanager.ThemeResourceTabActivity;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeBrowserScreensTest {

    private static ThemeTabActivity openThemeTab(long resourceType) {
        Intent intent = new Intent().putExtra("REQUEST_RESOURCE_TYPE", resourceType);
        return Robolectric.buildActivity(ThemeTabActivity.class, intent).setup().get();
    }

    @Test
    public void themeTabListsTheStoreInItsOnlineTab() {
        ThemeTabActivity activity = openThemeTab(4096L);
        assertTrue(activity.ek().by("tag-0") instanceof miui.mihome.resourcebrowser.browse.LocalResourceController);
        assertTrue(activity.ek().by("tag-1") instanceof ResourceListActivity);
    }

    @Test
    public void themeScreensOfTheOldEntryListTheComponentOfTheirApplyFlags() {
        Intent intent = new Intent().putExtra("com.android.thememanager.extra_theme_apply_flags", 4096L);
        ThemeResourceTabActivity activity =
                Robolectric.buildActivity(ThemeResourceTabActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.resource_title_lockstyles), activity.getTitle().toString());
    }

    @Test
    public void themeDetailShowsTheThemesAuthor() {
        Resource resource = new Resource();
        resource.setLocalId("sea-1");
        resource.setTitle("Blue sea");
        resource.setAuthor("Ann");
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_EXTERNAL_RESOURCE", resource);
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, view).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.resourceauthor)).getText().toString());
    }

    @Test
    public void recommendListAsksTheStoreForTheRecommendation() {
        openThemeTab(4096L);
        ResourceContext context = ResourceBrowserConfig.getInstance().getResourceContext();
        // As the recommendation grid opens it.
        Intent intent = new Intent().setClassName(context.getRecommendActivityPackage(), context.getRecommendActivityClass())
                .putExtra("REQUEST_RES_CONTEXT", context)
                .putExtra("REQUEST_IS_RECOMMEND_LIST", true).putExtra("REQUEST_RECOMMEND_ID", "r42");
        Robolectric.buildActivity(ThemeRecommendListActivity.class, intent).setup();
        String url = ResourceBrowserConfig.getInstance().getResourceContext().getListUrl().getUrl();
        assertTrue(url, url.contains("recommendId=r42"));
    }
}
