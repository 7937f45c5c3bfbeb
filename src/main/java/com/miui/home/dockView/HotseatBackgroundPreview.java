/*
 * Shows a live preview of the dock: a row of sample app icons drawn over a rounded, coloured
 * background bar, all sized and styled from system settings. Construction inflates a layout, finds
 * two nested LinearLayouts and paints them once through updateBackgroundAndLayout. That method
 * rebuilds the icon row with setupHotseatIcons and then either clears the bar or gives it a
 * GradientDrawable and new layout params. One ContentObserver watches six setting URIs and repeats
 * the same repaint whenever any of them changes. Each setting key, resource name and colour string
 * is produced at the point of use by a decryptString helper from the shared short table and three
 * integer keys. Most calls go through static helpers that act only when a runtime check passes.
 */
package com.miui.home.dockView;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.LauncherCompat;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsGuard;
import com.miui.home.recents.settings.RecentsSettingsCompat;
import com.miui.home.recents.settings.RecentsSettingsHelper;

/**
 * A FrameLayout whose whole content comes from the inflated layout; all three constructors run the
 * same setup, so inflating from XML or creating it in code gives the same view.
 */
public class HotseatBackgroundPreview extends FrameLayout {
    /**
     * Row that receives one ImageView per sample icon; setupHotseatIcons empties and refills it on
     * every repaint.
     */
    private LinearLayout hotseatContainer;
    /**
     * Bar that carries the rounded background drawable and whose layout params set the bar's
     * height and margins.
     */
    private LinearLayout hotseatContainerBackground;
    /**
     * Six drawable resource ids in display order, filled by setUpIcons; setupHotseatIcons reads
     * its length to cap how many icons it adds.
     */
    private int[] ICON_RESOURCES;

    public HotseatBackgroundPreview(Context context) {
        super(context);
        // prepareView runs before initView, so the view has been prepared before the layout is
        // inflated into it.
        RecentsSettingsCompat.prepareView(this);
        // Inflation, the first repaint and observer registration all happen here, so the preview
        // is populated as soon as it is constructed.
        initView(this, context);
    }

    public HotseatBackgroundPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecentsSettingsCompat.prepareView(this);
        initView(this, context);
    }

    public HotseatBackgroundPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RecentsSettingsCompat.prepareView(this);
        initView(this, context);
    }

    /**
     * Converts dp to pixels with the density of this view's own resources, so the result follows
     * the display the view's context belongs to.
     */
    private int dp2px(float dpValue) {
        // Density comes from the DisplayMetrics of the view context's Resources; for example, at
        // density 2.75 a value of 25 dp becomes 68.75 before rounding.
        float scale = LauncherCommonUtils.getDensity(RecentsSettingsCompat.getDisplayMetrics(LauncherCommonUtils.getResources(RecentsSettingsCompat.getViewContext(this))));
        // Rounding happens once, after the multiplication, so fractional pixel values are not
        // rounded twice.
        return LauncherCompat.roundToInt(dpValue * scale);
    }

    /**
     * Inner, non-static observer, so it can reach the enclosing preview; one instance is shared by
     * all six registrations in init.
     */
    private class HotseatObserver extends ContentObserver {

        public HotseatObserver(Handler handler) {
            super(handler);
        }

        /**
         * Takes the observer as an Object and returns its enclosing preview, or null when the
         * compat level is negative.
         */
        public static HotseatBackgroundPreview getOuterPreview(Object observer) {
            return LauncherCompat.getCompatLevel() >= 0 ? ((HotseatObserver) observer).getPreview() : null;
        }

        /**
         * Repaints the given preview through updateBackgroundIfEnabled, but only while the runtime
         * check returns zero or less.
         */
        public static void refreshPreview(Object preview) {
            if (HotseatsGuard.runtimeCheck() <= 0) {
                updateBackgroundIfEnabled((HotseatBackgroundPreview) preview);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            // The superclass call comes first, then the repaint, so a change to any watched URI
            // triggers a full rebuild of icons and background.
            super.onChange(selfChange);
            refreshPreview(getOuterPreview(this));
        }

        /**
         * Returns the outer instance captured by this inner class; getOuterPreview uses it.
         */
        private HotseatBackgroundPreview getPreview() {
            return HotseatBackgroundPreview.this;
        }
    }

    /**
     * Builds the view tree and wires the refresh path, in this order: inflate, look up both
     * containers, paint once, then register the observer. The repaint dereferences both
     * containers, so the lookups must come first.
     */
    private void init(Context context) {
        LayoutInflater inflater = LauncherCommonUtils.getLayoutInflater(context);
        // Each decode call is given the table fetched just before it, together with three keys;
        // each key is a constant XORed with a value from resolveIntKey.
        short[] strings = getEncodedStrings();
        int seed = 0x1acac7 ^ resolveIntKey(RecentsSettingsHelper.layoutNameThirdKey());
        String layoutName = decryptStringFour(strings, 0x1ac266 ^ resolveIntKey(LauncherCommonUtils.layoutNameFirstKey()),
                0x1abd9d ^ resolveIntKey(LauncherCommonUtils.layoutNameSecondKey()), seed);
        strings = getEncodedStrings();
        seed = 0x1ab818 ^ resolveIntKey(LauncherCompat.layoutTypeThirdKey());
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // FrameLayout, and the later lookups search inside this view.
        RecentsSettingsCompat.inflate(inflater,
                LauncherCommonUtils.getResourceIdentifier(this, layoutName,
                decryptStringThree(strings, 0x1abdba ^ resolveIntKey(LauncherCommonUtils.layoutTypeFirstKey()),
                0x1aaf5c ^ resolveIntKey(LauncherCommonUtils.layoutTypeSecondKey()), seed)), this, true);
        strings = getEncodedStrings();
        seed = 0x1acf22 ^ resolveIntKey(RecentsSettingsCompat.containerNameThirdKey());
        String containerName = decryptStringOne(strings,
                0x1abe54 ^ resolveIntKey(LauncherCompat.containerNameFirstKey()),
                0x1ab676 ^ resolveIntKey(RecentsSettingsCompat.containerNameSecondKey()), seed);
        strings = getEncodedStrings();
        seed = 0x1abad1 ^ resolveIntKey(RecentsSettingsCompat.idTypeThirdKey());
        String idType = decryptStringOne(strings,
                0x1ab60b ^ resolveIntKey(RecentsSettingsCompat.idTypeFirstKey()),
                0x1aa79e ^ resolveIntKey(LauncherCommonUtils.idTypeSecondKey()), seed);
        // The same idType string is used for this lookup and the next one, so it is decoded only
        // once.
        hotseatContainer = (LinearLayout) LauncherCompat.findViewByResourceId(this,
                LauncherCommonUtils.getResourceIdentifier(this, containerName, idType));
        strings = getEncodedStrings();
        seed = 0x1acb0d ^ resolveIntKey(LauncherCompat.backgroundNameThirdKey());
        // Finds the background bar, which is resolved the same way as the icon row but under a
        // different name.
        hotseatContainerBackground = (LinearLayout) LauncherCompat.findViewByResourceId(this,
                LauncherCommonUtils.getResourceIdentifier(this,
                decryptStringTwo(strings,
                0x1aab54 ^ resolveIntKey(LauncherCommonUtils.backgroundNameFirstKey()),
                0x1abac1 ^ resolveIntKey(LauncherCommonUtils.backgroundNameSecondKey()), seed), idType));
        RecentsSettingsCompat.getContentResolver(context);
        // Paints the preview once, before the observer exists, so it shows the current settings
        // without waiting for a change.
        updateBackgroundIfEnabled(this);
        ContentResolver resolver = RecentsSettingsCompat.getContentResolver(context);
        // The handler is bound to the main looper, so onChange, and with it every view update it
        // causes, runs on the UI thread.
        HotseatObserver observer = new HotseatObserver(new Handler(LauncherCompat.getMainLooper()));

        // One observer refreshes the preview whenever any of the watched settings changes.
        strings = getEncodedStrings();
        seed = 0x1ab05f ^ resolveIntKey(LauncherCommonUtils.firstWatchedThirdKey());
        // notifyForDescendants is false, so only a change to this exact URI triggers the observer,
        // not a change to a URI beneath it.
        LauncherCompat.registerContentObserver(resolver,
                LauncherCommonUtils.toContentUri(decryptStringTwo(strings,
                0x1abd80 ^ resolveIntKey(LauncherCommonUtils.firstWatchedFirstKey()),
                0x1ab70d ^ resolveIntKey(LauncherCommonUtils.firstWatchedSecondKey()), seed)),
                false,
                observer);

        strings = getEncodedStrings();
        seed = 0x1abd44 ^ resolveIntKey(RecentsSettingsHelper.secondWatchedThirdKey());
        LauncherCompat.registerContentObserver(resolver,
                LauncherCommonUtils.toContentUri(decryptStringOne(strings,
                0x1aba7b ^ resolveIntKey(RecentsSettingsCompat.secondWatchedFirstKey()),
                0x1ab2e7 ^ resolveIntKey(LauncherCommonUtils.secondWatchedSecondKey()), seed)),
                false,
                observer);

        strings = getEncodedStrings();
        seed = 0x1acb51 ^ resolveIntKey(LauncherCommonUtils.thirdWatchedThirdKey());
        LauncherCompat.registerContentObserver(resolver,
                LauncherCommonUtils.toContentUri(decryptStringOne(strings,
                0xdce8 ^ resolveIntKey(RecentsSettingsHelper.thirdWatchedFirstKey()),
                0x1abadb ^ resolveIntKey(LauncherCommonUtils.thirdWatchedSecondKey()), seed)),
                false,
                observer);

        strings = getEncodedStrings();
        seed = 0x1ab9bb ^ resolveIntKey(LauncherCommonUtils.fourthWatchedThirdKey());
        LauncherCompat.registerContentObserver(resolver,
                LauncherCommonUtils.toContentUri(decryptStringTwo(strings,
                0x1aa70e ^ resolveIntKey(LauncherCommonUtils.fourthWatchedFirstKey()),
                0x1abe1d ^ resolveIntKey(RecentsSettingsCompat.fourthWatchedSecondKey()), seed)),
                false,
                observer);

        strings = getEncodedStrings();
        seed = 0x1ab34f ^ resolveIntKey(RecentsSettingsHelper.fifthWatchedThirdKey());
        LauncherCompat.registerContentObserver(resolver,
                LauncherCommonUtils.toContentUri(decryptStringTwo(strings,
                0x1ab67a ^ resolveIntKey(RecentsSettingsCompat.fifthWatchedFirstKey()),
                0x1aa7f2 ^ resolveIntKey(LauncherCompat.fifthWatchedSecondKey()), seed)),
                false,
                observer);

        strings = getEncodedStrings();
        seed = 0x1aa044 ^ resolveIntKey(LauncherCommonUtils.sixthWatchedThirdKey());
        // Last of the six registrations; all of them pass the same observer, so a burst of setting
        // changes causes one full repaint per notification.
        LauncherCompat.registerContentObserver(resolver,
                LauncherCommonUtils.toContentUri(decryptStringThree(strings,
                0x1aafaa ^ resolveIntKey(RecentsSettingsHelper.sixthWatchedFirstKey()),
                0x1abab2 ^ resolveIntKey(LauncherCompat.sixthWatchedSecondKey()), seed)),
                false,
                observer);
    }

    /**
     * Repaints from the current settings. The icon row is rebuilt first, whatever happens next,
     * and the background is then either cleared or rebuilt. The enabled flag defaults to 0, which
     * leaves the bar without a drawable.
     */
    private void updateBackgroundAndLayout() {
        ContentResolver resolver = RecentsSettingsCompat.getContentResolver(RecentsSettingsCompat.getViewContext(this));
        short[] strings = getEncodedStrings();
        int seed = 0x1acb1a ^ resolveIntKey(RecentsSettingsCompat.iconCountThirdKey());
        // Icon count defaults to 4 when the setting is missing; the value goes straight to
        // setupHotseatIcons, which caps it at the number of resources.
        setupIconsIfEnabled(this, LauncherCommonUtils.getSettingInt(resolver, decryptStringTwo(strings,
                0x1aafe7 ^ resolveIntKey(RecentsSettingsHelper.iconCountFirstKey()),
                0x1ab70c ^ resolveIntKey(RecentsSettingsHelper.iconCountSecondKey()), seed), 4));
        strings = getEncodedStrings();
        seed = 0x1abba2 ^ resolveIntKey(RecentsSettingsCompat.backgroundEnabledThirdKey());
        // Only the exact value 1 enables the background; 0, 2 or a missing setting all take the
        // clearing path.
        if (LauncherCommonUtils.getSettingInt(resolver, decryptStringThree(strings,
                0x1ab7ca ^ resolveIntKey(LauncherCompat.backgroundEnabledFirstKey()),
                0x1ab2ed ^ resolveIntKey(LauncherCompat.backgroundEnabledSecondKey()), seed), 0) != 1) {
            // Removes the drawable but keeps the bar's current layout params, so the height and
            // margins from an earlier enabled state stay in place.
            RecentsSettingsHelper.setLinearLayoutBackground(getHotseatContainerBackground(this), null);
            return;
        }
        strings = getEncodedStrings();
        seed = 0x1aa5e2 ^ resolveIntKey(LauncherCommonUtils.lightColorThirdKey());
        // Starts with the light colour string and swaps it for the dark one only when dark mode is
        // reported, so a failed dark-mode check falls back to light.
        String colorValue = decryptStringThree(strings,
                0x1abaab ^ resolveIntKey(LauncherCompat.lightColorFirstKey()),
                0x1ab2e9 ^ resolveIntKey(RecentsSettingsCompat.lightColorSecondKey()), seed);
        if (isDarkModeEnabled()) {
            strings = getEncodedStrings();
            seed = 0x1aa365 ^ resolveIntKey(RecentsSettingsCompat.darkColorThirdKey());
            colorValue = decryptStringThree(strings, 0x1aba57 ^ resolveIntKey(LauncherCompat.darkColorFirstKey()),
                    0x1aa7b2 ^ resolveIntKey(LauncherCompat.darkColorSecondKey()), seed);
        }
        // Both colour strings go through the same parse, so they must be in a format parseColor
        // accepts.
        int color = RecentsSettingsCompat.parseColor(colorValue);
        strings = getEncodedStrings();
        seed = 0x1accb5 ^ resolveIntKey(RecentsSettingsCompat.cornerRadiusThirdKey());
        // Corner radius defaults to 25 dp; every size read here is stored in dp and converted once
        // through convertDpToPx.
        int cornerRadius = convertDpToPx(this, LauncherCommonUtils.getSettingInt(resolver, decryptStringThree(strings,
                0x1ab60a ^ resolveIntKey(LauncherCommonUtils.sharedFirstKey()),
                0x1ac5d2 ^ resolveIntKey(LauncherCompat.cornerRadiusSecondKey()), seed), 25));
        strings = getEncodedStrings();
        seed = 0x1ab4e2 ^ resolveIntKey(RecentsSettingsHelper.heightThirdKey());
        // Bar height defaults to 94 dp; at density 3 that becomes 282 px for the layout params
        // below.
        int height = convertDpToPx(this, LauncherCommonUtils.getSettingInt(resolver, decryptStringFour(strings,
                0x1ab62f ^ resolveIntKey(LauncherCompat.heightFirstKey()),
                0x1abe17 ^ resolveIntKey(LauncherCommonUtils.heightSecondKey()), seed), 94));
        strings = getEncodedStrings();
        seed = 0x1abf5b ^ resolveIntKey(RecentsSettingsHelper.bottomMarginThirdKey());
        // Bottom margin defaults to 0, so by default the bar sits with no gap below it.
        int bottomMargin = convertDpToPx(this, LauncherCommonUtils.getSettingInt(resolver, decryptStringFour(strings,
                0x1ac8bc ^ resolveIntKey(RecentsSettingsHelper.bottomMarginFirstKey()),
                0x1ab6e7 ^ resolveIntKey(LauncherCommonUtils.bottomMarginSecondKey()), seed), 0));
        strings = getEncodedStrings();
        seed = 0x1abc66 ^ resolveIntKey(RecentsSettingsCompat.sideMarginThirdKey());
        // Side margin defaults to 12 dp and is applied to both left and right; at density 3 it
        // gives 36 px on each side.
        int sideMargin = convertDpToPx(this, LauncherCommonUtils.getSettingInt(resolver, decryptStringThree(strings,
                0x1aa613 ^ resolveIntKey(LauncherCommonUtils.sideMarginFirstKey()),
                0x1ab27a ^ resolveIntKey(RecentsSettingsHelper.sideMarginSecondKey()), seed), 12));

        // A new drawable is built on every repaint instead of changing the old one, so the earlier
        // background is simply replaced.
        GradientDrawable gradientDrawable = new GradientDrawable();
        LauncherCompat.setShape(gradientDrawable, GradientDrawable.RECTANGLE);
        RecentsSettingsHelper.setShapeSolidColor(gradientDrawable, color);
        RecentsSettingsHelper.setIconCornerRadius(gradientDrawable, cornerRadius);
        // Width -1 is MATCH_PARENT, so the bar spans the preview minus the side margins; only the
        // height comes from the setting.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height);
        // Margins are ordered left, top, right, bottom; top is always 0.
        RecentsSettingsCompat.setFrameMargins(params, sideMargin, 0, sideMargin, bottomMargin);
        // The bar is centred vertically inside the FrameLayout, so the bottom margin shifts it
        // within that centred position rather than pinning it to the bottom edge.
        params.gravity = android.view.Gravity.CENTER_VERTICAL;
        LauncherCommonUtils.setViewLayoutParams(getHotseatContainerBackground(this), params);
        // The params are set before the drawable, so the new background is drawn at the new size.
        RecentsSettingsHelper.setLinearLayoutBackground(getHotseatContainerBackground(this), gradientDrawable);
    }

    /**
     * Clears the row and adds one fixed-size ImageView per icon. The count is the smaller of
     * iconCount and the number of resources, so a count of 0 or less leaves the row empty.
     */
    private void setupHotseatIcons(int iconCount) {
        RecentsSettingsHelper.clearLinearLayoutViews(getHotseatContainer(this));
        // Icon size and gap come as dp values from helpers and are converted here; both are read
        // on every rebuild.
        int iconSize = convertDpToPx(this, LauncherCommonUtils.getIconSizeDp(this));
        int margin = convertDpToPx(this, LauncherCompat.getIconGap(this));

        // The loop bound is checked against the array on each pass; with setUpIcons' six entries,
        // a count of 8 adds six icons.
        for (int i = 0; i < iconCount && i < getIconResources(this).length; i++) {
            ImageView iconView = new ImageView(RecentsSettingsCompat.getViewContext(this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            // Every icon except the last one for the requested count gets a right margin equal to
            // the gap. For example, with a count of 4, icons 0 to 2 get the gap and icon 3 does
            // not, so there is no trailing space.
            if (i < iconCount - 1) RecentsSettingsHelper.setLayoutMargins(params, 0, 0, margin, 0);
            LauncherCompat.setImageLayoutParams(iconView, params);
            LauncherCompat.setImageScaleType(iconView, RecentsSettingsHelper.getImageScaleType());
            // Icon i shows resource i, so the row always uses the sample icons in array order,
            // starting from the first.
            RecentsSettingsCompat.setImageResource(iconView, getIconResources(this)[i]);
            LauncherCommonUtils.addView(getHotseatContainer(this), iconView);
        }
    }

    /**
     * Maps the icon-count setting to a fixed horizontal margin; a missing setting counts as 4 and
     * returns 31.
     */
    public int getIconsHorizontalMargin() {
        ContentResolver resolver = RecentsSettingsCompat.getContentResolver(RecentsSettingsCompat.getViewContext(this));
        short[] strings = getEncodedStrings();
        int seed = 0x1ab47c ^ resolveIntKey(RecentsSettingsCompat.marginIconCountThirdKey());
        int iconCount = LauncherCommonUtils.getSettingInt(resolver, decryptStringTwo(strings,
                0x1aae57 ^ resolveIntKey(LauncherCompat.marginIconCountFirstKey()),
                0x1aa7f8 ^ resolveIntKey(RecentsSettingsCompat.marginIconCountSecondKey()), seed), 4);
        // Counts 3 and 4 share 31. The value gets smaller as more icons must fit, and any count
        // outside 3 to 6 also gets 31.
        switch (iconCount) {
            case 3: return 31;
            case 4: return 31;
            case 5: return 23;
            case 6: return 20;
            default: return 31;
        }
    }

    /**
     * Maps the icon-count setting to a fixed icon size; a missing setting counts as 4 and returns
     * 54.
     */
    public int getIconsHorizontalSize() {
        ContentResolver resolver = RecentsSettingsCompat.getContentResolver(RecentsSettingsCompat.getViewContext(this));
        short[] strings = getEncodedStrings();
        int seed = 0x1aa704 ^ resolveIntKey(RecentsSettingsCompat.sizeIconCountThirdKey());
        int iconCount = LauncherCommonUtils.getSettingInt(resolver, decryptStringFour(strings,
                0x1ac026 ^ resolveIntKey(LauncherCompat.sizeIconCountFirstKey()),
                0x1ab2b0 ^ resolveIntKey(LauncherCompat.sizeIconCountSecondKey()), seed), 4);
        // The size shrinks from 57 to 40 as the count grows from 3 to 6; counts outside that range
        // fall back to the 3-icon value of 57, not the default 4-icon value.
        switch (iconCount) {
            case 3: return 57;
            case 4: return 54;
            case 5: return 48;
            case 6: return 40;
            default: return 57;
        }
    }

    /**
     * Looks up a resource id by name and type in this view's own package, using the view context's
     * Resources and package name.
     */
    public int getRes(String resName, String resType) {
        return RecentsSettingsCompat.getIdentifier(LauncherCommonUtils.getResources(RecentsSettingsCompat.getViewContext(this)), resName, resType, LauncherCompat.getPackageName(RecentsSettingsCompat.getViewContext(this)));
    }

    /**
     * Resolves six drawable ids by name and stores them in a new array that replaces
     * ICON_RESOURCES as a whole.
     */
    public void setUpIcons() {
        int[] iconResources = new int[6];
        short[] strings = getEncodedStrings();
        int seed = 0x1abd49 ^ resolveIntKey(RecentsSettingsCompat.firstIconThirdKey());
        String firstIconName = decryptStringFour(strings,
                0x1abb0c ^ resolveIntKey(LauncherCommonUtils.firstIconFirstKey()),
                0x1ac24a ^ resolveIntKey(LauncherCompat.firstIconSecondKey()), seed);
        strings = getEncodedStrings();
        seed = 0xdfea ^ resolveIntKey(RecentsSettingsHelper.iconTypeThirdKey());
        // The icon type is decoded once and reused for all six lookups, so all six names are
        // resolved as the same resource type.
        String iconType = decryptStringThree(strings,
                0x1ab782 ^ resolveIntKey(LauncherCommonUtils.sharedFirstKey()),
                0xdc2c ^ resolveIntKey(LauncherCommonUtils.iconTypeSecondKey()), seed);
        // Slot order fixes the order of icons in the preview row; the first name fills slot 0,
        // which is the leftmost icon.
        iconResources[0] = LauncherCommonUtils.getResourceIdentifier(this, firstIconName, iconType);
        strings = getEncodedStrings();
        seed = 0x1ac051 ^ resolveIntKey(RecentsSettingsCompat.secondIconThirdKey());
        iconResources[1] = LauncherCommonUtils.getResourceIdentifier(this,
                decryptStringOne(strings,
                0x1ab3e5 ^ resolveIntKey(RecentsSettingsCompat.secondIconFirstKey()),
                0x1aaeae ^ resolveIntKey(LauncherCompat.secondIconSecondKey()), seed), iconType);
        strings = getEncodedStrings();
        seed = 0x1abff8 ^ resolveIntKey(RecentsSettingsHelper.thirdIconThirdKey());
        iconResources[2] = LauncherCommonUtils.getResourceIdentifier(this,
                decryptStringTwo(strings,
                0x1ac815 ^ resolveIntKey(LauncherCompat.thirdIconFirstKey()),
                0x1aa7ca ^ resolveIntKey(RecentsSettingsCompat.thirdIconSecondKey()), seed), iconType);
        strings = getEncodedStrings();
        seed = 0x1aa235 ^ resolveIntKey(LauncherCompat.fourthIconThirdKey());
        iconResources[3] = LauncherCommonUtils.getResourceIdentifier(this,
                decryptStringFour(strings,
                0x1aa641 ^ resolveIntKey(LauncherCommonUtils.fourthIconFirstKey()),
                0x1ac209 ^ resolveIntKey(RecentsSettingsHelper.fourthIconSecondKey()), seed), iconType);
        strings = getEncodedStrings();
        seed = 0x1acec1 ^ resolveIntKey(LauncherCommonUtils.fifthIconThirdKey());
        iconResources[4] = LauncherCommonUtils.getResourceIdentifier(this,
                decryptStringOne(strings,
                0x1aaa18 ^ resolveIntKey(LauncherCommonUtils.fifthIconFirstKey()),
                0x1ac185 ^ resolveIntKey(RecentsSettingsCompat.fifthIconSecondKey()), seed), iconType);
        strings = getEncodedStrings();
        seed = 0x1aa6d5 ^ resolveIntKey(RecentsSettingsHelper.sixthIconThirdKey());
        iconResources[5] = LauncherCommonUtils.getResourceIdentifier(this,
                decryptStringTwo(strings,
                0x1ab353 ^ resolveIntKey(RecentsSettingsCompat.sixthIconFirstKey()),
                0x1ab64d ^ resolveIntKey(RecentsSettingsCompat.sixthIconSecondKey()), seed), iconType);
        // The field is set only after all six slots are filled, so setupHotseatIcons sees either
        // the old array or the complete new one.
        ICON_RESOURCES = iconResources;
    }

    /**
     * Hands out the shared table only when the runtime check is negative and returns null
     * otherwise; every decode call site fetches it again instead of keeping it.
     */
    public static short[] getEncodedStrings() {
        if (HotseatsGuard.runtimeCheck() < 0) {
            return encodedStrings;
        }

        return null;
    }

    /**
     * Each of the four decode helpers forwards the table and three keys to a different decoder
     * under its own check, and returns null when that check fails.
     */
    public static String decryptStringTwo(Object encodedStringsObj, int first, int second, int third) {
        if (HotseatsGuard.runtimeCheck() < 0) {
            return LauncherCommonUtils.decryptStringLauncher((short[]) encodedStringsObj, first, second, third);
        }

        return null;
    }

    /**
     * Decodes through HotseatsGuard, only when the launcher gate is strictly positive.
     */
    public static String decryptStringOne(Object encodedStringsObj, int first, int second, int third) {
        if (LauncherCommonUtils.getLauncherGate() > 0) {
            return HotseatsGuard.decryptStringPayload((short[]) encodedStringsObj, first, second, third);
        }

        return null;
    }

    /**
     * Decodes through RecentsSettingsHelper when the gate level is zero or more.
     */
    public static String decryptStringThree(Object encodedStringsObj, int first, int second, int third) {
        if (RecentsSettingsCompat.getGateLevel() >= 0) {
            return RecentsSettingsHelper.decryptStringHelper((short[]) encodedStringsObj, first, second, third);
        }

        return null;
    }

    /**
     * Decodes through RecentsSettingsCompat, only when the launcher gate is strictly positive.
     */
    public static String decryptStringFour(Object encodedStringsObj, int first, int second, int third) {
        if (LauncherCommonUtils.getLauncherGate() > 0) {
            return RecentsSettingsCompat.decryptStringCore((short[]) encodedStringsObj, first, second, third);
        }

        return null;
    }

    /**
     * Gives the integer that is XORed with each constant to form a key; when the runtime check is
     * not negative it returns 0.
     */
    public static int resolveIntKey(Object keyObj) {
        if (HotseatsGuard.runtimeCheck() < 0) {
            return RecentsSettingsCompat.getKeyValue(keyObj);
        }
        return 0;
    }

    /**
     * Static entry point to setupHotseatIcons; it casts its Object argument back to the preview
     * and does nothing when the check is not negative.
     */
    public static void setupIconsIfEnabled(Object selfObj, int iconCount) {
        if (HotseatsGuard.runtimeCheck() < 0) {
            ((HotseatBackgroundPreview) selfObj).setupHotseatIcons(iconCount);
        }
    }

    /**
     * Static entry point for every repaint, used both by init and by the observer; it runs only
     * when the gate level is zero or more.
     */
    public static void updateBackgroundIfEnabled(Object selfObj) {
        if (RecentsSettingsCompat.getGateLevel() >= 0) {
            ((HotseatBackgroundPreview) selfObj).updateBackgroundAndLayout();
        }
    }

    /**
     * Runs init only while the runtime check returns zero or less; otherwise the preview is left
     * empty and no observer is registered.
     */
    public static void initView(Object selfObj, Object contextObj) {
        if (HotseatsGuard.runtimeCheck() <= 0) {
            ((HotseatBackgroundPreview) selfObj).init((Context) contextObj);
        }
    }

    /**
     * Returns the icon row, or null when the compat level is negative.
     */
    public static LinearLayout getHotseatContainer(Object selfObj) {
        if (LauncherCompat.getCompatLevel() >= 0) {
            return ((HotseatBackgroundPreview) selfObj).hotseatContainer;
        }

        return null;
    }

    /**
     * Returns the background bar; it needs a strictly positive launcher gate, unlike
     * getIconResources, which also accepts zero.
     */
    public static LinearLayout getHotseatContainerBackground(Object selfObj) {
        if (LauncherCommonUtils.getLauncherGate() > 0) {
            return ((HotseatBackgroundPreview) selfObj).hotseatContainerBackground;
        }

        return null;
    }

    /**
     * Returns the current icon array, which stays null until setUpIcons has run.
     */
    public static int[] getIconResources(Object selfObj) {
        if (LauncherCommonUtils.getLauncherGate() >= 0) {
            return ((HotseatBackgroundPreview) selfObj).ICON_RESOURCES;
        }

        return null;
    }

    /**
     * Reports the device dark-mode flag; a failed gate returns false, so the light colour is used.
     */
    public static boolean isDarkModeEnabled() {
        if (RecentsSettingsCompat.getGateLevel() >= 0) {
            return DeviceConfigs.isDarkMode();
        }

        return false;
    }

    /**
     * Returns 0 when the launcher gate is not positive, so all sizes and margins computed through
     * it become zero pixels.
     */
    public static int convertDpToPx(Object selfObj, float dpValue) {
        if (LauncherCommonUtils.getLauncherGate() > 0) {
            return ((HotseatBackgroundPreview) selfObj).dp2px(dpValue);
        }

        return 0;
    }

    // Encoded string table, decoded by the decryptString helpers above.
    private static final short[] encodedStrings = new short[]{2820, 2819, 2840, 2847, 2825, 2829, 2840, 2867, 2844, 2846, 2825, 2842, 2821, 2825, 2843, 2867, 2816, 2829, 2837, 2819, 2841, 2840, 1622, 1627, 1603, 1621, 1615, 1614, 1704, 1711, 1716, 1715, 1701, 1697, 1716, 1695, 1699, 1711, 1710, 1716, 1697, 1705, 1710, 1701, 1714, 2301, 2288, 521, 526, 533, 530, 516, 512, 533, 574, 514, 526, 527, 533, 512, 520, 527, 516, 531, 574, 515, 512, 514, 522, 518, 531, 526, 532, 527, 517, 595, 600, 596, 604, 616, 606, 596, 600, 601, 616, 596, 600, 578, 601, 579, 2017, 2026, 2022, 2030, 2010, 2022, 2026, 2039, 2027, 2016, 2039, 2010, 2039, 2020, 2017, 2028, 2032, 2038, 2010, 2037, 2020, 2039, 2020, 2024, 605, 598, 602, 594, 614, 603, 598, 589, 589, 598, 596, 614, 596, 600, 587, 606, 592, 599, 614, 585, 600, 587, 600, 596, 2783, 2772, 2776, 2768, 2788, 2771, 2772, 2761, 2770, 2753, 2772, 2773, 2767, 2778, 2775, 2788, 2774, 2778, 2761, 2780, 2770, 2773, 2788, 2763, 2778, 2761, 2778, 2774, 2752, 2763, 2759, 2767, 2811, 2770, 2765, 2775, 2765, 2758, 2760, 2765, 2768, 2781, 1985, 1994, 1990, 1998, 2042, 1997, 1984, 1996, 1986, 1997, 2001, 2042, 2005, 1988, 2007, 1988, 1992, 2744, 2739, 2751, 2743, 2691, 2741, 2751, 2739, 2738, 2691, 2751, 2739, 2729, 2738, 2728, 2300, 2295, 2299, 2291, 2247, 2286, 2289, 2283, 2289, 2298, 2292, 2289, 2284, 2273, 677, 689, 689, 736, 736, 736, 736, 736, 736, 2087, 2099, 2099, 2100, 2100, 2100, 2100, 2100, 2100, 1432, 1427, 1439, 1431, 1443, 1439, 1427, 1422, 1426, 1433, 1422, 1443, 1422, 1437, 1432, 1429, 1417, 1423, 1443, 1420, 1437, 1422, 1437, 1425, 2786, 2793, 2789, 2797, 2777, 2798, 2787, 2799, 2785, 2798, 2802, 2777, 2806, 2791, 2804, 2791, 2795, 2083, 2088, 2084, 2092, 2072, 2085, 2088, 2099, 2099, 2088, 2090, 2072, 2090, 2086, 2101, 2080, 2094, 2089, 2072, 2103, 2086, 2101, 2086, 2090, 1511, 1516, 1504, 1512, 1500, 1515, 1516, 1521, 1514, 1529, 1516, 1517, 1527, 1506, 1519, 1500, 1518, 1506, 1521, 1508, 1514, 1517, 1500, 1523, 1506, 1521, 1506, 1518, 1753, 1746, 1758, 1750, 1762, 1748, 1758, 1746, 1747, 1762, 1758, 1746, 1736, 1747, 1737, 2471, 2476, 2464, 2472, 2460, 2474, 2464, 2476, 2477, 2460, 2464, 2476, 2486, 2477, 2487, 1219, 1225, 1221, 1220, 1269, 1219, 1220, 1225, 1227, 1222, 1222, 1247, 1219, 902, 912, 899, 917, 899, 896, 910, 903, 2480, 2490, 2486, 2487, 2438, 2490, 2486, 2487, 2477, 2488, 2490, 2477, 1493, 1503, 1491, 1490, 1507, 1489, 1489, 1487, 1532, 1526, 1530, 1531, 1482, 1527, 1511, 1530, 1506, 1510, 1520, 1511, 1804, 1798, 1802, 1803, 1850, 1804, 1803, 1798, 1796, 1801, 1801, 1808, 1804, 290, 296, 292, 293, 276, 294, 294, 312};

}
