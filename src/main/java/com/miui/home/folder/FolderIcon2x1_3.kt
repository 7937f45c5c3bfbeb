/*
 * Sets up a FolderIcon2x2 subclass that switches to a three-column layout with two large icons and
 * six items at most when a stored integer setting is non-zero. It also computes where its preview
 * sits in the launcher's drag layer. getPreviewPosition resets a temporary position array on the
 * instance and maps the preview container's origin into drag-layer coordinates through that array.
 * It then writes an enlarged rectangle into the caller's Rect and returns the mapping scale. Every
 * companion helper acts only when an accessor's guard value passes its comparison; otherwise it
 * returns null, zero or false, or does nothing.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.miui.home.common.utils.ViewUtils
import com.miui.home.dragdrop.IDragLayer
import com.miui.home.launcher.LauncherAccessors
import com.miui.home.launcher.common.CommonAccessors
import com.miui.home.launcher.hotseats.HotseatAccessors
import com.miui.home.recents.settings.RecentsAccessors
import com.miui.home.recents.settings.SettingsAccessors
import com.miui.home.temp_business_api.ILauncher
import java.util.function.Predicate
import kotlin.math.roundToInt

/**
 * Construction may overwrite three layout fields that the companion setters reach on this
 * instance, so any values the parent sets before this point can be replaced.
 */
open class FolderIcon2x1_3(
    context: Context,
    attrs: AttributeSet?
) : FolderIcon2x2(context, attrs), ListenerInfo {

    /**
     * The setting is read with a default of 0, so a missing setting leaves the inherited layout
     * untouched.
     */
    init {
        val resolver = RecentsAccessors.getContentResolver(context)
        val table = getEncodedTable()
        // The key, offset and length are each a constant XORed with seedHash, which returns 0
        // unless HotseatAccessors.guardValue() is negative; with 0 the constant passes through
        // unchanged.
        val settingNameKey = 0x1ab332 xor seedHash(LauncherAccessors.settingNameKeySeed())
        // The larger layout is applied only when the stored setting is non-zero.
        if (CommonAccessors.getSettingInt(
                resolver,
                LauncherAccessors.resolveSettingName(
                    encodedStringCall(
                        table,
                        0x1ab669 xor seedHash(RecentsAccessors.settingNameOffsetSeed()),
                        0xdcbb xor seedHash(CommonAccessors.settingNameLengthSeed()),
                        settingNameKey
                    )
                ),
                0
            )
            != 0
        ) {
            // The expression evaluates to 2 large icons, which gives a maximum of 2 + 4 = 6 items
            // in 3 columns. Each setter checks its own guard, so each value may be applied on its
            // own.
            val largeIconNum = 3 * 1 - 1
            setLargeIconNum(this, largeIconNum)
            setItemsMaxCount(this, largeIconNum + 4)
            setIconColumCount(this, 3)
        }
    }

    /**
     * Fills start with the preview bounds in drag-layer coordinates, widened by 3/2, and returns
     * the scale from the preview container to the drag layer. Without a launcher, start is left
     * unchanged and 1.0f is returned.
     */
    override fun getPreviewPosition(start: Rect): Float {
        val launcher = getLauncherInstance(getLauncherCompanion())
        if (launcher == null) {
            // Both decoded strings are computed and discarded.
            val table = getEncodedTable()
            val textKey = 0x1ab51c xor seedHash(CommonAccessors.noLauncherTextKeySeed())
            encodedStringCall(
                table,
                0x1aabb3 xor seedHash(LauncherAccessors.noLauncherTextOffsetSeed()),
                0x1ac943 xor seedHash(RecentsAccessors.noLauncherTextLengthSeed()),
                textKey
            )
            val detailTable = getEncodedTable()
            val detailKey = 0x1ab46f xor seedHash(LauncherAccessors.noLauncherDetailKeySeed())
            decodeHotseatString(
                detailTable,
                0x1aa776 xor seedHash(SettingsAccessors.noLauncherDetailOffsetSeed()),
                0x1abac8 xor seedHash(RecentsAccessors.noLauncherDetailLengthSeed()),
                detailKey
            )
            // The decoded results above are not used, and start keeps whatever the caller put in
            // it.
            return 1.0f
        }
        // Zeroing this shared array makes the mapping start from the container's top-left corner;
        // the later lines read the same array again to get the mapped result.
        val tmpPos = LauncherAccessors.getTmpPos(this)
        tmpPos[1] = 0.0f
        tmpPos[0] = 0.0f

        val scaleToTarget =
            getDescendantCoordScale(getMPreviewContainer2x2(this),
                getDragLayerView(getDragLayerFromLauncher(launcher)),
                LauncherAccessors.getTmpPos(this), true, false, Predicate {
                    // The filter is true only for this icon itself or for the launcher's screen
                    // content view, both compared by identity.
                    checkPreviewTarget(this, launcher, it)
                })

        val previewWidth = RecentsAccessors.previewWidth(getMPreviewContainer2x2(this))
        val half = 2f
        val multiplier = 3f
        // Example: a preview width of 100 and a scale of 1.0 give 100 / 2 * 3 * 1 = 150 for the
        // rectangle's width.
        val scaledWidth = previewWidth / half * multiplier * scaleToTarget
        // Index 1 holds the mapped top once the coordinate mapping has run.
        val tmpTop = LauncherAccessors.getTmpPos(this)[1]
        // Center vertically when the preview container is not square.
        val targetTop =
            if (SettingsAccessors.previewHeight(getMPreviewContainer2x2(this))
                != RecentsAccessors.previewWidth(getMPreviewContainer2x2(this))
            ) tmpTop - (SettingsAccessors.previewHeight(getMPreviewContainer2x2(this))
                    - RecentsAccessors.previewWidth(getMPreviewContainer2x2(this))) / 2
            else tmpTop

        // The bottom is measured from the mapped top, not from targetTop. Example: a top of 40, a
        // height of 120 and a scale of 1 give 40 + 120 / 2 * 3 = 220.
        SettingsAccessors.setRect(
            start,
            roundFloat(LauncherAccessors.getTmpPos(this)[0]),
            roundFloat(targetTop),
            LauncherAccessors.roundToInt(LauncherAccessors.getTmpPos(this)[0] + scaledWidth),
            LauncherAccessors.roundToInt(
                LauncherAccessors.getTmpPos(this)[1]
                        + SettingsAccessors.previewHeight(getMPreviewContainer2x2(this)) / half * multiplier
                        * scaleToTarget
            )
        )
        return scaleToTarget
    }


    // Each accessor below only does its work when the guard value allows it.
    companion object {
        /**
         * Encoded character table that is read only through encodedStringCall or
         * decodeHotseatString, each with an offset, a length and a key.
         */
        private val encodedStrings = shortArrayOf(
            2546, 2556, 2472, 2533, 2505, 2467, 2537, 2553, 2549, 2502, 2468,
            2555, 2544, 2518, 2503, 2536, 2505, 2467, 2507, 2529, 2546, 2559,
            2527, 2465, 2505, 2466, 2507, 2529, 2507, 2505, 2546, 2476, 1246,
            1174, 1179, 1167, 1172, 1177, 1170, 1183, 1160, 2239, 2198, 2197,
            2205, 2204, 2187, 2224, 2202, 2198, 2199, 675, 686, 698, 673, 684,
            679, 682, 701, 751, 678, 700, 751, 673, 698, 675, 675, 751, 683,
            698, 701, 678, 673, 680, 751, 680, 682, 699, 671, 701, 682, 697,
            678, 682, 696, 671, 672, 700, 678, 699, 678, 672, 673
        )

        @JvmStatic
        fun getEncodedTable(): ShortArray? {
            // A positive guard yields null, and that null is then what gets passed on to the
            // decoders.
            return if (HotseatAccessors.guardValue() <= 0) encodedStrings else null
        }

        @JvmStatic
        fun encodedStringCall(
            table: ShortArray?,
            start: Int,
            count: Int,
            key: Int
        ): String? {
            // Uses the same guard test as getEncodedTable, so whenever the table is returned this
            // helper also decodes.
            return if (HotseatAccessors.guardValue() <= 0) SettingsAccessors.decode(table, start, count, key) else null
        }

        @JvmStatic
        fun decodeHotseatString(
            table: ShortArray?,
            start: Int,
            count: Int,
            key: Int
        ): String? {
            // Decodes only when CommonAccessors.guardValue() is positive, which is the opposite
            // sign test from encodedStringCall.
            return if (CommonAccessors.guardValue() > 0) HotseatAccessors.decode(table, start, count, key) else null
        }

        @JvmStatic
        fun seedHash(seed: Any?): Int {
            return if (HotseatAccessors.guardValue() < 0) RecentsAccessors.hashCodeOf(seed) else 0
        }

        @JvmStatic
        fun getDescendantCoordScale(
            descendant: View?,
            ancestor: View?,
            coord: FloatArray?,
            includeRootScroll: Boolean,
            ignoreTransform: Boolean,
            preApplyFilter: Predicate<View>?
        ): Float {
            // Returns 0.0f when the guard is not positive, and in that case the coordinate array
            // is never handed to ViewUtils.
            return if (RecentsAccessors.guardValue() > 0) ViewUtils.getDescendantCoordRelativeToAncestor(
                descendant, ancestor, coord, includeRootScroll,
                ignoreTransform, preApplyFilter
            ) else 0.0f
        }


        @JvmStatic
        fun checkPreviewTarget(
            iconIconDrag2x1: FolderIcon2x1_3,
            launcher: ILauncher,
            view: View
        ): Boolean {
            return if (CommonAccessors.guardValue() >= 0)
                // Both checks use ===, so an equal but distinct view does not match.
                view === iconIconDrag2x1 || view === getScreenContent2(launcher)
            else false
        }

        @JvmStatic
        fun getDragLayerView(dragLayer: IDragLayer?): ViewGroup? {
            // The !! throws a NullPointerException if dragLayer is null while the guard is
            // non-negative.
            return if (CommonAccessors.guardValue() >= 0) dragLayer!!.getView() else null
        }

        @JvmStatic
        fun getDragLayerFromLauncher(launcher: ILauncher?): IDragLayer? {
            // The !! throws a NullPointerException if launcher is null while the guard is
            // positive.
            return if (RecentsAccessors.guardValue() > 0) launcher!!.getIDragLayer() else null
        }


        @JvmStatic
        fun setItemsMaxCount(folderIcon2x1Drag3: FolderIcon2x1_3, items: Int) {
            if (HotseatAccessors.guardValue() < 0) {
                // The field is written only for a negative guard; otherwise the inherited maximum
                // stays.
                folderIcon2x1Drag3.mItemsMaxCount = items
            }
        }

        @JvmStatic
        fun setLargeIconNum(folderIcon2x1Drag3: FolderIcon2x1_3, num: Int) {
            if (RecentsAccessors.guardValue() >= 0) {
                // The field is written only when the guard is zero or above.
                folderIcon2x1Drag3.mLargeIconNum = num
            }
        }

        @JvmStatic
        fun setIconColumCount(folderIcon2x1Drag3: FolderIcon2x1_3, count: Int) {
            if (RecentsAccessors.guardValue() > 0) {
                // The column count is set only when the guard is strictly positive.
                folderIcon2x1Drag3.mIconColumCount = count
            }
        }

        @JvmStatic
        fun getLauncherInstance(launcherClass: ILauncher.Companion?): ILauncher? {
            // The !! throws if launcherClass is null while the guard is positive;
            // getLauncherCompanion returns null exactly when that guard is not positive.
            return if (LauncherAccessors.guardValue() > 0) launcherClass!!.getInstance() else null
        }

        @JvmStatic
        fun getLauncherCompanion(): ILauncher.Companion? {
            return if (LauncherAccessors.guardValue() > 0) ILauncher.Companion else null
        }

        @JvmStatic
        fun roundFloat(num: Float): Int {
            // Kotlin's roundToInt rounds ties upward (2.5 becomes 3) and throws
            // IllegalArgumentException for NaN.
            return if (RecentsAccessors.guardValue() >= 0) num.roundToInt() else 0
        }

        @JvmStatic
        fun getMPreviewContainer2x2(folderIcon2x2: FolderIcon2x2): BaseFolderIconPreviewContainer2X2? {
            // A null result here feeds previewWidth and previewHeight in getPreviewPosition.
            return if (CommonAccessors.guardValue() > 0) folderIcon2x2.mPreviewContainer else null
        }

        @JvmStatic
        fun getScreenContent2(launcher: ILauncher?): FrameLayout? {
            // The !! throws if launcher is null while the guard is non-negative.
            return if (CommonAccessors.guardValue() >= 0) launcher!!.getScreenContent() else null
        }
    }
}
