/*
 * Robolectric tests that drive the theme browser's activities from start to finish: the tab screen
 * with its local and online tabs, the old entry screen, the theme and wallpaper detail screens and
 * the recommendation list. Several tests first reset the shared ResourceBrowserConfig, so the
 * detail screen builds its own context. Each test checks visible results: titles, button text and
 * visibility, the in-use paths recorded by ThemeHelper and the wallpaper on the shadow
 * WallpaperManager. One test checks that a priced theme is neither marked bought nor downloaded
 * while the store is unreachable.
 */
package com.android.thememanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.util.ThemeHelper;

import com.miui.home.R;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.thememanager.ThemeResourceTabActivity;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.ResourceDirectories;
import miui.mihome.resourcebrowser.browse.BaseResourceFragment;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.ApplicationContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeBrowserScreensTest {

    /**
     * Builds the tab activity with the given REQUEST_RESOURCE_TYPE extra, and setup() runs it
     * through create, start and resume.
     */
    private static ThemeTabActivity openThemeTab(long resourceType) {
        Intent intent = new Intent().putExtra("REQUEST_RESOURCE_TYPE", resourceType);
        return Robolectric.buildActivity(ThemeTabActivity.class, intent).setup().get();
    }

    @Test
    public void themeTabListsTheStoreInItsOnlineTab() {
        ThemeTabActivity activity = openThemeTab(4096L);
        // tag-0 must hold the local controller fragment and tag-1 the online list fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag-0") instanceof miui.mihome.resourcebrowser.browse.LocalResourceController);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag-1") instanceof ResourceListActivity);
    }

    @Test
    public void themeScreensOfTheOldEntryListTheComponentOfTheirApplyFlags() {
        // The old entry reads its type from the apply flags extra rather than
        // REQUEST_RESOURCE_TYPE, and 4096 there must give the lockstyles title.
        Intent intent = new Intent().putExtra("com.android.thememanager.extra_theme_apply_flags", 4096L);
        ThemeResourceTabActivity activity =
                Robolectric.buildActivity(ThemeResourceTabActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.resource_title_lockstyles), activity.getTitle().toString());
    }

    @Test
    public void themeDetailShowsTheThemesAuthor() {
        // The tab is opened first, so the detail screen starts with the shared config as the tab
        // left it rather than reset.
        openThemeTab(4096L);
        Resource resource = new Resource();
        resource.setLocalId("sea-1");
        resource.setTitle("Blue sea");
        resource.setAuthor("Ann");
        // The resource reaches the detail screen only through the REQUEST_EXTERNAL_RESOURCE extra,
        // and its author must appear in the resourceauthor view.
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
        // setup() alone is enough: the list activity must put the recommendation id into the
        // shared context's list URL, which is read back next.
        Robolectric.buildActivity(ThemeRecommendListActivity.class, intent).setup();
        String url = ResourceBrowserConfig.getInstance().getResourceContext().getListUrl().getUrl();
        // getUrl encodes each parameter, and "r42" needs no escaping, so it appears literally; the
        // URL doubles as the failure message.
        assertTrue(url, url.contains("recommendId=r42"));
    }

    /** The browser's shared config as a new process has it: the detail screen builds its own context. */
    private static void startBrowserProcess() {
        ResourceBrowserConfig config = ResourceBrowserConfig.getInstance();
        config.setApplicationContext(RuntimeEnvironment.getApplication());
        // Clearing the context and controller stops the detail activity from reusing whatever an
        // earlier test or the tab screen left in the singleton.
        config.setResourceContext(null);
        config.setController(null);
    }

    @Test
    public void pricedOnlineThemeStaysUnboughtAndIsNotDownloaded() throws Exception {
        startBrowserProcess();
        Resource resource = new Resource();
        resource.setLocalId("gold-1");
        resource.setOnlineId("gold-1");
        resource.setTitle("Gold");
        resource.setProductId("p-gold");
        // A product id with a price turns the download button into a buy button; the failure
        // message prints the button's text and tag to show the state reached.
        resource.setProductPrice(300);
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_EXTERNAL_RESOURCE", resource);
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, view).setup().get();
        TextView buy = activity.findViewById(R.id.downloadButton);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // startsWith is used because the price and its unit follow the buy label, as the locale
        // test spells out.
        assertTrue(buy.getText() + " " + buy.getTag(), buy.getText().toString().startsWith(activity.getString(R.string.resource_buy)));

        // A signed-in user with a token: the tap asks the store whether the theme is bought.
        Account account = new Account("ann", "com.xiaomi");
        // Registers the account with the shadow account manager, so the buy flow finds a signed-in
        // user.
        shadowOf(AccountManager.get(activity)).addAccount(account);
        // The token is stored under "thememarket", the AUTH_TOKEN_TYPE of AccountConstants.
        AccountManager.get(activity).setAuthToken(account, "thememarket", "token,security");
        buy.performClick();
        // The tap disables the button and starts background work. The loop waits up to 100 × 50
        // ms, about 5 s, for the button to come back, idling the main looper each round so posted
        // callbacks and AsyncTask results are delivered.
        for (int i = 0; i < 100 && !buy.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final wait and idle lets any late background result reach the main thread before the
        // checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // With the store unreachable, the theme must stay unbought: the button still reads buy, no
        // download is queued for the resource and apply stays hidden.
        assertTrue(buy.getText().toString().startsWith(activity.getString(R.string.resource_buy)));
        assertFalse(ApplicationContextProvider.getInstance().getDownloadManager().isDownloading(resource));
        assertEquals(View.GONE, activity.findViewById(R.id.applyButton).getVisibility());
    }

    @Test
    public void wholePriceReadsWithoutASeparatorUnderACommaLocale() {
        Locale old = Locale.getDefault();
        // Switching to the German locale makes the default decimal separator a comma; the finally
        // block restores the old locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            startBrowserProcess();
            Resource resource = new Resource();
            resource.setLocalId("gold-1");
            resource.setOnlineId("gold-1");
            resource.setTitle("Gold");
            resource.setProductId("p-gold");
            // A price of 500 must read as "5" with no ",00", so the button text is exactly the buy
            // label, "5" and the price unit.
            resource.setProductPrice(500);
            Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_EXTERNAL_RESOURCE", resource);
            ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, view).setup().get();
            TextView buy = activity.findViewById(R.id.downloadButton);
            assertEquals(activity.getString(R.string.resource_buy) + "5" + activity.getString(R.string.resource_price_unit),
                    buy.getText().toString());
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void freeLocalWallpaperIsAppliedFromItsDetailScreen() throws Exception {
        startBrowserProcess();
        // A valid 4 × 4 PNG is written at the path the resource points to.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sea.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Resource resource = new Resource();
        resource.setTitle("Sea");
        resource.setDownloadPath(file.getPath());
        // Resource type 2, as in the wallpaper tab test, with only a title and a download path,
        // must still show the apply button.
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_RESOURCE_TYPE", 2L)
                .putExtra("REQUEST_EXTERNAL_RESOURCE", resource);
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, view).setup().get();
        TextView apply = activity.findViewById(R.id.applyButton);
        assertEquals(View.VISIBLE, apply.getVisibility());

        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper lets the posted apply work finish, after which ThemeHelper must
        // record the file as the current wallpaper.
        assertEquals(file.getPath(), ThemeHelper.getCurrentUsingPath("wallpaper"));
    }

    @Test
    public void themeWithAMissingComponentIsNotRecordedAsInUse() throws Exception {
        startBrowserProcess();
        // External storage is reported as mounted for the theme paths used below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A stored theme whose icons are there but whose fonts content is missing.
        File meta = new File(ThemeConstants.themeMetaThemePath, "sea-1.mrm");
        File icons = new File(ThemeConstants.themeContentDir + "icons", "sea-icons");
        meta.getParentFile().mkdirs();
        icons.getParentFile().mkdirs();
        meta.createNewFile();
        try (FileOutputStream out = new FileOutputStream(icons)) {
            out.write(1);
        }
        Resource resource = new Resource();
        resource.setLocalId("sea-1");
        resource.setTitle("Sea");
        resource.setDownloadPath(ThemeConstants.themeRootPath + "sea.mtz");
        // The theme lists two parts: icons, whose content file exists, and fonts, whose content
        // file was never written.
        for (String[] part : new String[][]{{"icons", "sea-icons"}, {"fonts", "sea-fonts"}}) {
            RelatedResource related = new RelatedResource();
            related.setResourceCode(part[0]);
            related.setLocalId(part[1]);
            resource.addSubResources(related);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).putExtra("REQUEST_EXTERNAL_RESOURCE", resource);
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class, view).setup().get();
        TextView apply = activity.findViewById(R.id.applyButton);
        assertEquals(View.VISIBLE, apply.getVisibility());

        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The present icons part is recorded with the theme's download path, while the theme as a
        // whole is not recorded because fonts is missing.
        assertEquals(resource.getDownloadPath(), ThemeHelper.getCurrentUsingPath("icons"));
        assertNull(ThemeHelper.getCurrentUsingPath("theme"));
    }

    @Test
    public void tappedWallpaperOpensItsDetailWhoseApplySetsIt() throws Exception {
        // External storage is reported as mounted so the wallpaper folder below can be listed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(ResourceDirectories.miuiBase1WallpaperA);
        folder.mkdirs();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The two images in the wallpaper folder give the local tab items titled by their file
        // names without the extension.
        for (String name : new String[]{"hill.jpg", "sea.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ThemeTabActivity tab = openThemeTab(2L);
        View list = ((BaseResourceFragment) tab.getSupportFragmentManager().findFragmentByTag("tag-0")).getView();
        // The list loads asynchronously, so the test waits for "sea" to appear before it checks
        // "hill".
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(list, "sea") != null);
        assertNotNull(LauncherStartTest.titled(list, "hill"));

        ((View) LauncherStartTest.titled(list, "sea").getParent()).performClick();
        // Robolectric does not start the detail activity itself, so the intent is taken from the
        // shadow tab and the detail screen is built from it.
        Intent detail = shadowOf(tab).getNextStartedActivityForResult().intent;
        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().get();
        // The detail screen must stay open on this intent and take the file name without its
        // extension as its title.
        assertFalse(activity.isFinishing());
        assertEquals("sea", activity.getTitle().toString());

        // The downloadButton of this local wallpaper screen must set the image, leaving a system
        // bitmap in the shadow wallpaper manager.
        activity.findViewById(R.id.downloadButton).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
