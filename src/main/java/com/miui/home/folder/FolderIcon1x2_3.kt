/*
 * Extends the 2x2 folder icon: a nonzero system setting read at construction reconfigures its
 * large-icon, item and column counts, and its preview bounds are reported in drag-layer
 * coordinates at one and a half times the preview container's size. getPreviewPosition finds the
 * launcher through ILauncher.Companion, maps the preview container's origin into the drag layer
 * through the shared tmpPos array, and writes the resulting rectangle into the caller's Rect.
 * Almost every access goes through a companion helper that checks a state value and otherwise
 * returns null, 0, 0f or false, or does nothing. Setting keys are decoded at runtime from one
 * shared short array, with offset, length and key each mixed through seedHash.
 */
package com.miui.home.folder

import android.content.ContentResolver
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.home.common.utils.ViewUtils
import com.miui.home.dragdrop.IDragLayer
import com.miui.home.launcher.LauncherAccessors
import com.miui.home.launcher.common.LauncherCommonUtils
import com.miui.home.launcher.hotseats.HotseatAccessors
import com.miui.home.recents.settings.RecentsSettingsAccessors
import com.miui.home.recents.settings.SettingsHelper
import com.miui.home.temp_business_api.ILauncher
import java.util.function.Predicate
import kotlin.math.roundToInt

/**
 * Folder icon based on [FolderIcon2x2] that, when the setting read in the constructor is enabled,
 * previews two large icons, holds up to six items and opens with three icon columns.
 */
class FolderIcon1x2_3(context: Context?, attrs: AttributeSet?) : FolderIcon2x2(context, attrs),
    com.miui.home.folder.ListenerInfo {
    /**
     * Fills iconLoc with the preview's drag-layer bounds and returns the preview-to-drag-layer
     * scale; the caller uses the Rect only after this returns.
     */
    override fun getPreviewPosition(iconLoc: Rect): Float {
        val launcher = getLauncherInstance(getLauncherCompanion())
        // With no launcher instance, the method returns 1f and leaves iconLoc untouched.
        if (launcher == null) {
            val chars = getEncodedChars()
            val primaryKey = 0x1ac5d6 xor seedHash(LauncherAccessors.nullLauncherPrimaryKeySeed())
            decodeCommonString(chars,
                    0x1ac1ee xor seedHash(SettingsHelper.nullLauncherPrimaryOffsetSeed()),
                    0x1aab75 xor seedHash(LauncherCommonUtils.nullLauncherPrimaryLengthSeed()),
                    primaryKey)
            val secondaryChars = getEncodedChars()
            val secondaryKey = 0x1abf8b xor seedHash(LauncherAccessors.nullLauncherSecondaryKeySeed())
            decodeRecentsString(secondaryChars,
                    0x1aaed7 xor seedHash(SettingsHelper.nullLauncherSecondaryOffsetSeed()),
                    0x1aab92 xor seedHash(RecentsSettingsAccessors.nullLauncherSecondaryLengthSeed()),
                    secondaryKey)
            return 1f
        }
        // The position must start at (0,0) so the mapping below measures the preview container's
        // own origin; a leftover value from an earlier call would offset the result.
        val tmpPos = LauncherAccessors.getFolderIconTmpPos(this)
        tmpPos[1] = 0f
        tmpPos[0] = 0f

        // The same tmpPos array is passed in as the coordinate and read afterward as the mapped
        // origin. The filter is true only for this icon or the launcher's screen content, and only
        // when settingsState is above 0.
        val previewToDragLayerScale = getDescendantCoordScale(getPreviewContainer(this),
                getDragLayerView(getDragLayerOf(launcher)),
                LauncherAccessors.getFolderIconTmpPos(this),
                true,
                false,
                Predicate<View> { view ->
                    if (SettingsHelper.settingsState() > 0) isPreviewBoundary(this, launcher, view) else false
                })
        // The drawn preview is 1.5 times the container. Example: width 100 at scale 1 gives 100 /
        // 2 * 3 * 1 = 150.
        val previewWidth = SettingsHelper.previewWidthOf(getPreviewContainer(this)) / 2f * 3f * previewToDragLayerScale
        var top = LauncherAccessors.getFolderIconTmpPos(this)[1]
        // Non-square previews are shifted up by half of the height/width difference.
        if (RecentsSettingsAccessors.previewHeightOf(getPreviewContainer(this))
                != SettingsHelper.previewWidthOf(getPreviewContainer(this))) {
            // Example: height 120 and width 100 move top up by (120 - 100) / 2 = 10 pixels.
            top -= (RecentsSettingsAccessors.previewHeightOf(getPreviewContainer(this))
                    - SettingsHelper.previewWidthOf(getPreviewContainer(this))) / 2
        }
        // Left and top are rounded with roundToPixel, which yields 0 unless hotseatState is
        // negative. Right and bottom use toPixel, and bottom starts from the mapped y rather than
        // the shifted top.
        RecentsSettingsAccessors.setRect(iconLoc,
                roundToPixel(LauncherAccessors.getFolderIconTmpPos(this)[0]),
                roundToPixel(top),
                LauncherAccessors.toPixel(LauncherAccessors.getFolderIconTmpPos(this)[0] + previewWidth),
                LauncherAccessors.toPixel(LauncherAccessors.getFolderIconTmpPos(this)[1]
                        + RecentsSettingsAccessors.previewHeightOf(getPreviewContainer(this)) / 2f * 3f * previewToDragLayerScale))
        return previewToDragLayerScale
    }

    /**
     * Runs after the 2x2 base constructor, so the values set here replace its defaults. A missing
     * setting reads as the default 0 and keeps those defaults.
     */
    init {
        val resolver: ContentResolver? = SettingsHelper.getContentResolver(context)
        val chars = getEncodedChars()
        val settingKey = 0x1aad3c xor seedHash(LauncherCommonUtils.settingKeySeed())
        if (LauncherCommonUtils.getIntSetting(resolver,
                        LauncherAccessors.toSettingKey(decodeRecentsString(chars,
                                0x1aa780 xor seedHash(RecentsSettingsAccessors.settingOffsetSeed()),
                                0xdc61 xor seedHash(SettingsHelper.settingLengthSeed()), settingKey)), 0) != 0) {
            // Evaluates to 2, and the item limit is derived from it: 2 + 4 = 6.
            val largeIconNum = 1 * 3 - 1
            applyLargeIconNum(this, largeIconNum)
            applyItemsMaxCount(this, largeIconNum + 4)
            applyIconColumnCount(this, 3)
        }
    }

    companion object {
        /**
         * Single source for every decoded string. Each decode call picks a slice by offset and
         * length and applies its key.
         */
        private val encodedChars = shortArrayOf(1596, 1586, 1638, 1579, 1543, 1645, 1575, 1591, 1595, 1544, 1642, 1589,
            1598, 1560, 1545, 1574, 1543, 1645, 1541, 1583, 1596, 1585, 1553, 1647, 1543, 1644, 1541, 1583, 1541, 1543,
            1596, 1634, 1951, 2007, 2010, 1998, 2005, 2008, 2003, 2014, 1993, 1078, 1055, 1052, 1044, 1045, 1026, 1081,
            1043, 1055, 1054, 1371, 1366, 1346, 1369, 1364, 1375, 1362, 1349, 1303, 1374, 1348, 1303, 1369, 1346, 1371,
            1371, 1303, 1363, 1346, 1349, 1374, 1369, 1360, 1303, 1360, 1362, 1347, 1383, 1349, 1362, 1345, 1374, 1362,
            1344, 1383, 1368, 1348, 1374, 1347, 1374, 1368, 1369)

        /**
         * Decodes through LauncherCommonUtils only when settingsState is positive, and otherwise
         * returns null.
         */
        @JvmStatic
        fun decodeCommonString(chars: Any?, offset: Int, length: Int, key: Int): String? {
            return if (SettingsHelper.settingsState() > 0)
                LauncherCommonUtils.decodeString(chars as ShortArray?, offset, length, key) else null
        }

        @JvmStatic
        fun getScreenContentOf(launcher: Any?): FrameLayout? {
            return if (SettingsHelper.settingsState() >= 0) (launcher as ILauncher).getScreenContent() else null
        }

        @JvmStatic
        fun applyIconColumnCount(icon: Any?, count: Int) {
            if (HotseatAccessors.hotseatState() < 0) {
                (icon as FolderIcon1x2_3).mIconColumCount = count
            }
        }

        @JvmStatic
        fun seedHash(seed: Any?): Int {
            return if (LauncherCommonUtils.commonState() >= 0) SettingsHelper.hashOf(seed) else 0
        }

        @JvmStatic
        fun getDragLayerView(dragLayer: Any?): ViewGroup? {
            return if (LauncherAccessors.launcherState() >= 0) (dragLayer as IDragLayer).getView() else null
        }

        @JvmStatic
        fun applyItemsMaxCount(icon: Any?, count: Int) {
            if (LauncherCommonUtils.commonState() > 0) {
                (icon as FolderIcon1x2_3).mItemsMaxCount = count
            }
        }

        @JvmStatic
        fun roundToPixel(value: Float): Int {
            return if (HotseatAccessors.hotseatState() < 0) value.roundToInt() else 0
        }

        /**
         * Uses identity comparison, so only these exact view instances count.
         */
        private fun isIconOrScreenContent(icon: FolderIcon1x2_3, launcher: ILauncher, view: View): Boolean {
            return view === icon || view === getScreenContentOf(launcher)
        }

        @JvmStatic
        fun getDragLayerOf(launcher: Any?): IDragLayer? {
            return if (LauncherCommonUtils.commonState() > 0) (launcher as ILauncher).getIDragLayer() else null
        }

        @JvmStatic
        fun getLauncherCompanion(): ILauncher.Companion? {
            return if (HotseatAccessors.hotseatState() < 0) ILauncher.Companion else null
        }

        @JvmStatic
        fun getEncodedChars(): ShortArray? {
            return if (LauncherCommonUtils.commonState() > 0) encodedChars else null
        }

        @JvmStatic
        fun getLauncherInstance(companion: Any?): ILauncher? {
            return if (LauncherAccessors.launcherState() >= 0) (companion as ILauncher.Companion).getInstance() else null
        }

        @JvmStatic
        fun getPreviewContainer(icon: Any?): BaseFolderIconPreviewContainer2X2? {
            return if (SettingsHelper.settingsState() >= 0) (icon as FolderIcon2x2).mPreviewContainer else null
        }

        @JvmStatic
        fun getDescendantCoordScale(descendant: Any?, ancestor: Any?, coord: Any?, includeRootScroll: Boolean,
                                    ignoreTransform: Boolean, filter: Any?): Float {
            @Suppress("UNCHECKED_CAST")
            return if (SettingsHelper.settingsState() >= 0)
                ViewUtils.getDescendantCoordRelativeToAncestor(descendant as View?, ancestor as View?,
                        coord as FloatArray?, includeRootScroll, ignoreTransform, filter as Predicate<View>?)
            else 0f
        }

        @JvmStatic
        fun decodeRecentsString(chars: Any?, offset: Int, length: Int, key: Int): String? {
            return if (SettingsHelper.settingsState() >= 0)
                RecentsSettingsAccessors.decodeText(chars as ShortArray?, offset, length, key) else null
        }

        @JvmStatic
        fun applyLargeIconNum(icon: Any?, num: Int) {
            if (SettingsHelper.settingsState() >= 0) {
                (icon as FolderIcon1x2_3).mLargeIconNum = num
            }
        }

        @JvmStatic
        fun isPreviewBoundary(icon: Any?, launcher: Any?, view: Any?): Boolean {
            return if (HotseatAccessors.hotseatState() <= 0)
                isIconOrScreenContent(icon as FolderIcon1x2_3, launcher as ILauncher, view as View) else false
        }
    }
}
