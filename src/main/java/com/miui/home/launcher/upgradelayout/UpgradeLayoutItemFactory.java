/*
 * Builds the fixed list of default home-screen nodes for the upgrade layout: two MAML widgets, a
 * folder, app shortcuts placed on desktop screens, two app widgets and shortcuts placed in a
 * folder. Five parallel static arrays describe the 41 shortcuts, and entry i of each array gives
 * one shortcut's column, row, screen index, class name and package name. Three loops slice these
 * arrays by index around the widget entries. Nothing is written here; each returned node writes
 * its row only when its parse is later called with an UpgradeLayoutContext.
 */
package com.miui.home.launcher.upgradelayout;

import java.util.ArrayList;
import java.util.List;

public class UpgradeLayoutItemFactory {

    /**
     * Number of array entries placed directly on desktop screens; every entry from this index
     * onward is added as a folder shortcut instead.
     */
    private static int COUNTS_DESKTOP_FAVORITE = 16;
    /**
     * Evaluates to 12, so desktop entries 0..11 are added before the two app widgets and entries
     * 12..15 after them.
     */
    private static int COUNTS_DESKTOP_FAVORITE_BEFORE_APPWIDGET = COUNTS_DESKTOP_FAVORITE - 4;

    /**
     * Column of each shortcut. All five arrays must keep the same length (41), because every loop
     * indexes them together and the last loop stops at this array's length. Entries from index 16
     * onward run 0 through 24.
     */
    private static int[] favoriteCellXList = {2, 3, 2, 3,
        0, 1, 2, 3, 0, 1,
        0, 1, 2, 3, 2,
        3, 0, 1, 2, 3, 4, 5, 6, 7, 8,
        9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
        19, 20, 21, 22, 23, 24};
    /**
     * Row of each shortcut; every entry from index 16 onward uses row 0.
     */
    private static int[] favoriteCellYList = {3, 3, 4, 4,
        5, 5, 5, 5, 0, 0,
        1, 1, 2, 2, 3,
        3, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0};

    /**
     * Screen index of each shortcut, which UpgradeLayoutItemInfo later maps to a real screen id.
     * Entries 0..7 are on screen 0, entries 8..15 on screen 1, and folder entries use -1 so that
     * mapping is skipped.
     */
    private static int[] favoriteScreenList = {0, 0, 0, 0,
        0, 0, 0, 0, 1, 1,
        1, 1, 1, 1, 1,
        1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1};

    /**
     * Activity class of each shortcut, aligned by index with favoritePackageNameList; entries 14
     * and 15 are null here and in the package list.
     */
    private static String[] favoriteClassNameList = {
        "com.xiaomi.shop.activity.MainTabActivity",
        "com.miui.video.HomeActivity",
        "com.xiaomi.gamecenter.ui.MainTabActivity",
        "com.xiaomi.market.ui.MarketTabActivity",
        "com.android.settings.MiuiSettings",
        "com.miui.gallery.activity.HomePageActivity",
        "com.miui.securityscan.MainActivity",
        "com.miui.notes.ui.NotesListActivity",
        "com.xiaomi.smarthome.SmartHomeMainActivity",
        "com.duokan.reader.DkReaderActivity",
        "com.xiaomi.vipaccount.ui.VipAccountActivity",
        "com.android.thememanager.ThemeResourceTabActivity",
        "com.mipay.wallet.ui.MipayEntryActivity",
        "com.xiaomi.youpin.activity.SplashActivity",
        null,
        null,
        "com.miui.calculator.cal.CalculatorActivity",
        "com.android.fileexplorer.FileExplorerTabActivity",
        "com.android.calendar.homepage.AllInOneActivity",
        "com.android.email.activity.Welcome",
        "com.miui.huanji.MainActivity",
        "com.android.deskclock.DeskClockTabActivity",
        "com.android.soundrecorder.SoundRecorder",
        "com.miui.weather2.ActivityWeatherMain",
        "com.miui.player.ui.MusicBrowserActivity",
        "com.mi.health.home.HomeActivity",
        "cn.com.smartdevices.bracelet.activity.MainActivity",
        "com.miui.miservice.main.MainActivity",
        "com.android.contacts.activities.PeopleActivity",
        "com.miui.compass.CompassActivity",
        "com.xiaomi.scanner.app.ScanActivity",
        "com.android.providers.downloads.ui.DownloadList",
        "com.miui.voiceassist.CTAAlertActivity",
        "com.miui.virtualsim.ui.MainActivity",
        "com.miui.bugreport.ui.MainTabActivity",
        "com.miui.screenrecorder.activity.ScreenRecorderHomeActivity",
        "com.android.updater.MainActivity",
        "com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2",
        "com.mi.misupport.activity.MainActivity",
        "com.xiaomi.tag.MiTagActivity",
        "com.mi.vtalk.business.activity.loginActivity",
    };

    /**
     * The package at index i belongs with the class at index i, so inserting or removing a
     * shortcut means editing all five arrays at the same position.
     */
    private static String[] favoritePackageNameList = {
        "com.xiaomi.shop",
        "com.miui.video",
        "com.xiaomi.gamecenter",
        "com.xiaomi.market",
        "com.android.settings",
        "com.miui.gallery",
        "com.miui.securitycenter",
        "com.miui.notes",
        "com.xiaomi.smarthome",
        "com.duokan.reader",
        "com.xiaomi.vipaccount",
        "com.android.thememanager",
        "com.mipay.wallet",
        "com.xiaomi.youpin",
        null,
        null,
        "com.miui.calculator",
        "com.android.fileexplorer",
        "com.android.calendar",
        "com.android.email",
        "com.miui.huanji",
        "com.android.deskclock",
        "com.android.soundrecorder",
        "com.miui.weather2",
        "com.miui.player",
        "com.mi.health",
        "com.xiaomi.hm.health",
        "com.miui.miservice",
        "com.android.contacts",
        "com.miui.compass",
        "com.xiaomi.scanner",
        "com.android.providers.downloads.ui",
        "com.miui.voiceassist",
        "com.miui.virtualsim",
        "com.miui.bugreport",
        "com.miui.screenrecorder",
        "com.android.updater",
        "com.duokan.phone.remotecontroller",
        "com.mi.misupport",
        "com.xiaomi.tag",
        "com.mi.vtalk",
    };

    /**
     * Replaced by a new list on every getLayoutItemInfos call, so a list returned earlier is not
     * changed by later calls.
     */
    private static List<UpgradeLayoutNode> layoutItemInfos;

    /**
     * Builds the default layout nodes in this order:
     *      Maml/Folder/Desktop Favorite/Plugin/Desktop Favorite/Folder Favorite
     */
    public static List<UpgradeLayoutNode> getLayoutItemInfos() {
        layoutItemInfos = new ArrayList<>();

        // ----------------------
        // MAML
        // ----------------------
        layoutItemInfos.add(new UpgradeMamlItemInfo(0, 0, 4, 2, 0,
                "com.miui.home:string/gadget_clock_label",
                "d7b7cf12-29ab-4cd6-afe5-f006d5112d48",
                "file:///system/media/theme/default/maml/maml_clock_4x2_new.mtz",
                12, 160, "ma_0220210813165003011950", null));
        // Weather widget at column 0, row 3, spanning 2x2 on screen 0 with version code 1; unlike
        // the clock it passes a package name, which getMamlInfo copies into the widget info.
        layoutItemInfos.add(new UpgradeMamlItemInfo(0, 3, 2, 2, 0,
                "com.miui.home:string/gadget_weather_title",
                "b8006e83-c497-4642-9815-f674b82842b0",
                "file:///system/media/theme/default/maml/maml_weather_2x2_new.mtz",
                1, 160, "ma_0220210813165003011950",
                "com.miui.weather2"));

        // ----------------------
        // Folder Tool
        // ----------------------
        layoutItemInfos.add(new UpgradeFolderItemInfo(0, 2, 2, 2, 1,
                "com.miui.home:string/new_default_folder_title_tools"));
        // Adds entries 0..11 with container -100L, the value fillCommonContentValues treats as a
        // desktop item; for example i = 0 gives column 2, row 3 on screen 0.
        for (int i = 0; i < COUNTS_DESKTOP_FAVORITE_BEFORE_APPWIDGET; ++i) {
            layoutItemInfos.add(new UpgradeDesktopFavoriteInfo(favoriteCellXList[i],
                    favoriteCellYList[i], favoriteScreenList[i], -100L,
                    favoriteClassNameList[i], favoritePackageNameList[i]));
        }

        // ----------------------
        // Plugin
        // ----------------------

        // Music appWidget
        layoutItemInfos.add(new UpgradeAppwidgetItemInfo(2, 0, 2, 1, 1, -100L,
                null, "com.miui.player.widget.MiuiHomeCapsuleWidget", "com.miui.player", 160,
                "wd_0216668697221920600085"));

        // Health appWidget
        layoutItemInfos.add(new UpgradeAppwidgetItemInfo(2, 1, 2, 1, 1, -100L,
                null, "com.mi.health.exercise.widget.StepRingWidgetProvider_2_1", "com.mi.health",
                160, "wd_0216584106741650601032"));

        // ----------------------
        // Desktop Favorite 12~16
        // ----------------------
        for (int i = COUNTS_DESKTOP_FAVORITE_BEFORE_APPWIDGET; i < COUNTS_DESKTOP_FAVORITE; ++i) {
            // Adds entries 12..15 after the widgets, all on screen 1; for example i = 12 gives
            // column 2, row 2 and i = 15 gives column 3, row 3.
            layoutItemInfos.add(new UpgradeDesktopFavoriteInfo(favoriteCellXList[i],
                    favoriteCellYList[i], favoriteScreenList[i], -100L,
                    favoriteClassNameList[i], favoritePackageNameList[i]));
        }

        // ----------------------
        // Folder Favorite
        // ----------------------
        for (int i = COUNTS_DESKTOP_FAVORITE; i < favoriteCellXList.length; ++i) {
            // Adds entries 16..40 with container 0 and screen -1, so fillCommonContentValues
            // writes no screen column for them; i = 16 gives column 0, row 0.
            layoutItemInfos.add(new UpgradeFolderFavoriteInfo(favoriteCellXList[i],
                    favoriteCellYList[i], favoriteScreenList[i], 0,
                    favoriteClassNameList[i], favoritePackageNameList[i]));
        }

        // The list holds 46 nodes: 2 MAML widgets, 1 folder, 16 desktop shortcuts, 2 app widgets
        // and 25 folder shortcuts, in insertion order.
        return layoutItemInfos;
    }
}
