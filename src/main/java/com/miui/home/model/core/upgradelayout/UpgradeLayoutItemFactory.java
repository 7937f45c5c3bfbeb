/*
 * Builds the fixed list of nodes for an upgraded home layout: two MaML widgets, a folder, desktop
 * shortcuts, two app widgets and folder entries. Shortcut and folder-entry data come from five
 * parallel arrays read by the same index, so every array must have the same length (41 here), and
 * entry i of each array describes one item. Each call of getLayoutItemInfos builds a new list,
 * stores it in the shared static field and returns it. The factory only constructs nodes and never
 * calls parse on them.
 */
package com.miui.home.model.core.upgradelayout;

import java.util.ArrayList;
import java.util.List;

public class UpgradeLayoutItemFactory {
    /**
     * Reassigned on every getLayoutItemInfos call, so it holds only the most recently built list.
     */
    private static List<UpgradeLayoutNode> layoutItemInfos;
    private static int COUNTS_DESKTOP_FAVORITE = 16;
    /**
     * Computed once at class load from the line above as 16 - 4 = 12, so indices 0..11 are added
     * before the app widgets and 12..15 after them; it does not follow later changes to
     * COUNTS_DESKTOP_FAVORITE.
     */
    private static int COUNTS_DESKTOP_FAVORITE_BEFORE_APPWIDGET = COUNTS_DESKTOP_FAVORITE - 4;
    /**
     * Indices 0..15 are desktop shortcuts on screens 0 and 1; for indices 16..40 cellX just counts
     * 0..24, and cellY and screen are 0 and -1.
     */
    private static int[] favoriteCellXList = {2, 3, 2, 3, 0, 1, 2, 3, 0, 1, 0, 1, 2, 3, 2, 3, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
    private static int[] favoriteCellYList = {3, 3, 4, 4, 5, 5, 5, 5, 0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static int[] favoriteScreenList = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Entries 14 and 15 hold null in both name arrays and map to screen 1 cells (2,3) and (3,3).
     */
    private static String[] favoriteClassNameList = {"com.xiaomi.shop.activity.MainTabActivity","com.miui.video.HomeActivity", "com.xiaomi.gamecenter.ui.MainTabActivity", "com.xiaomi.market.ui.MarketTabActivity", "com.android.settings.MiuiSettings",
            "com.miui.gallery.activity.HomePageActivity", "com.miui.securityscan.MainActivity", "com.miui.notes.ui.NotesListActivity", "com.xiaomi.smarthome.SmartHomeMainActivity", "com.duokan.reader.DkReaderActivity", "com.xiaomi.vipaccount.ui.VipAccountActivity",
            "com.android.thememanager.ThemeResourceTabActivity", "com.mipay.wallet.ui.MipayEntryActivity", "com.xiaomi.youpin.activity.SplashActivity", null, null, "com.miui.calculator.cal.CalculatorActivity","com.android.fileexplorer.FileExplorerTabActivity",
            "com.android.calendar.homepage.AllInOneActivity", "com.android.email.activity.Welcome", "com.miui.huanji.MainActivity", "com.android.deskclock.DeskClockTabActivity", "com.android.soundrecorder.SoundRecorder", "com.miui.weather2.ActivityWeatherMain",
            "com.miui.player.ui.MusicBrowserActivity", "com.mi.health.home.HomeActivity","cn.com.smartdevices.bracelet.activity.MainActivity", "com.miui.miservice.main.MainActivity", "com.android.contacts.activities.PeopleActivity", "com.miui.compass.CompassActivity",
            "com.xiaomi.scanner.app.ScanActivity", "com.android.providers.downloads.ui.DownloadList", "com.miui.voiceassist.CTAAlertActivity", "com.miui.virtualsim.ui.MainActivity", "com.miui.bugreport.ui.MainTabActivity", "com.miui.screenrecorder.activity.ScreenRecorderHomeActivity",
            "com.android.updater.MainActivity", "com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2", "com.mi.misupport.activity.MainActivity", "com.xiaomi.tag.MiTagActivity", "com.mi.vtalk.business.activity.loginActivity"};
    private static String[] favoritePackageNameList = {"com.xiaomi.shop", "com.miui.video", "com.xiaomi.gamecenter", "com.xiaomi.market", "com.android.settings",
            "com.miui.gallery", "com.miui.securitycenter", "com.miui.notes", "com.xiaomi.smarthome", "com.duokan.reader", "com.xiaomi.vipaccount",
            "com.android.thememanager", "com.mipay.wallet", "com.xiaomi.youpin", null, null, "com.miui.calculator", "com.android.fileexplorer",
            "com.android.calendar", "com.android.email", "com.miui.huanji", "com.android.deskclock", "com.android.soundrecorder", "com.miui.weather2",
            "com.miui.player", "com.mi.health", "com.xiaomi.hm.health", "com.miui.miservice", "com.android.contacts", "com.miui.compass",
            "com.xiaomi.scanner", "com.android.providers.downloads.ui", "com.miui.voiceassist", "com.miui.virtualsim", "com.miui.bugreport", "com.miui.screenrecorder",
            "com.android.updater", "com.duokan.phone.remotecontroller", "com.mi.misupport", "com.xiaomi.tag", "com.mi.vtalk"};

    public static List<UpgradeLayoutNode> getLayoutItemInfos() {
        layoutItemInfos = new ArrayList<>();

        // Clock widget at cell (0,0), spanning 4x2 on screen index 0, with version code 12, item
        // flags 160 and a null package name.
        layoutItemInfos.add(new UpgradeMamlItemInfo(0, 0, 4, 2, 0L,
                "com.miui.home:string/gadget_clock_label", "d7b7cf12-29ab-4cd6-afe5-f006d5112d48",
                "file:///system/media/theme/default/maml/maml_clock_4x2_new.mtz",
                12, 160,
                "ma_0220210813165003011950", null));
        // Weather widget spans 2x2 from (0,3), filling columns 0-1 of rows 3-4, and favorites 0..3
        // fill columns 2-3 of the same rows at (2,3), (3,3), (2,4) and (3,4).
        layoutItemInfos.add(new UpgradeMamlItemInfo(0, 3, 2, 2, 0L,
                "com.miui.home:string/gadget_weather_title", "b8006e83-c497-4642-9815-f674b82842b0",
                "file:///system/media/theme/default/maml/maml_weather_2x2_new.mtz",
                1, 160,
                "ma_0220210813165003011950", "com.miui.weather2"));

        layoutItemInfos.add(new UpgradeFolderItemInfo(0,2,2,2,1L,
                "com.miui.home:string/new_default_folder_title_tools"));

        // Indices 0..11 give eight shortcuts on screen 0 and four on screen 1 at (0,0), (1,0),
        // (0,1) and (1,1); container -100 is the value UpgradeLayoutItemInfo checks before it
        // writes a screen column.
        for (int i = 0; i < COUNTS_DESKTOP_FAVORITE_BEFORE_APPWIDGET; i++) {
            layoutItemInfos.add(new UpgradeDesktopFavoriteInfo(favoriteCellXList[i], favoriteCellYList[i], favoriteScreenList[i],
                    -100L, favoriteClassNameList[i], favoritePackageNameList[i]));
        }

        // Both app widgets are added between the two shortcut batches, so in the returned list
        // they follow index 11 and come before index 12.
        layoutItemInfos.add(new UpgradeAppwidgetItemInfo(2, 0,2,1, 1L,
                -100L, null,
                "com.miui.player.widget.MiuiHomeCapsuleWidget","com.miui.player",
                160,
                "wd_0216668697221920600085"));
        layoutItemInfos.add(new UpgradeAppwidgetItemInfo(2,1,2,1, 1L,
                -100L, null,
                "com.mi.health.exercise.widget.StepRingWidgetProvider_2_1","com.mi.health",
                160,
                "wd_0216584106741650601032"));

        // Indices 12..15 land on screen 1 at (2,2), (3,2), (2,3) and (3,3).
        for (int i = COUNTS_DESKTOP_FAVORITE_BEFORE_APPWIDGET; i < COUNTS_DESKTOP_FAVORITE; i++) {
            layoutItemInfos.add(new UpgradeDesktopFavoriteInfo(favoriteCellXList[i], favoriteCellYList[i], favoriteScreenList[i],
                    -100L, favoriteClassNameList[i], favoritePackageNameList[i]));
        }

        // All remaining indices become folder entries with container 0, which adds 25 nodes for
        // 16..40; an array shorter than favoriteCellXList would throw an exception here.
        for (int i = COUNTS_DESKTOP_FAVORITE; i < favoriteCellXList.length; i++) {
            layoutItemInfos.add(new UpgradeFolderFavoriteInfo(favoriteCellXList[i], favoriteCellYList[i], favoriteScreenList[i],
                    0L, favoriteClassNameList[i], favoritePackageNameList[i]));
        }

        return layoutItemInfos;
    }
}
