/*
 * Lays out a folder preview as one column of three slots. The first two slots each hold a large
 * square icon, and the third is split into a 2x2 block of four small icons. The constructor fixes
 * the grid shape and the size percentages, and preMeasure2x2 turns the measured size into gaps and
 * item sizes. onMeasureChild2x2 then measures the children with those sizes, and preSetup2x2 walks
 * the items in order, calling largeViewPreSetup2x2 or smallViewPreSetup2x2 to record each item's
 * rectangles and get the next position. getSmallItemsRectF reports the small block's bounds from
 * the same fields, so preMeasure2x2 has to run before the setup, measuring and bounds methods.
 * Fields are read through static accessors that return 0, null or false when their helper's flag
 * check fails.
 */
package com.miui.home.folder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.LauncherUtilities;
import com.miui.home.launcher.common.LauncherCommonUtils;
import com.miui.home.launcher.hotseats.HotseatsHelper;
import com.miui.home.recents.settings.RecentsSettingsHelper;
import com.miui.home.recents.settings.RecentsSettingsUtils;

import java.util.List;

public class FolderIconPreviewContainer1X2_3 extends BaseFolderIconPreviewContainer2X2 {
    /**
     * Encoded table for the setting key read in the constructor; getEncodedChars hands it out and
     * decodeString turns a slice of it into a string with a key.
     */
    private static final short[] ENCODED_CHARS = {1825, 1839, 1915, 1846, 1818, 1904, 1850, 1834, 1830, 1813, 1911, 1832, 1827,
            1797, 1812, 1851, 1818, 1904, 1816, 1842, 1825, 1836, 1804, 1906, 1818, 1905, 1816, 1842, 1816, 1818, 1825,
            1919};
    /**
     * Pixel gaps and item sizes computed by preMeasure2x2, all 0 until it runs. Edge values are
     * the outer margins around the large column, and inner values are the gaps between
     * neighbouring items.
     */
    private int mLarge2x2ItemMergeEdgeHor;
    private int mLarge2x2ItemMergeEdgeVer;
    private int mLarge2x2ItemMergeInnerHor;
    private int mLarge2x2ItemMergeInnerVer;
    private int mLargeItemHeight;
    private int mLargeItemWith;
    private int mSmall2x2ItemMergeInner;
    private int mSmallItemHeight;
    private int mSmallItemWith;
    /**
     * Fractions of the driving dimension used for the outer margin, the gap between large items
     * and the gap inside the small block; they are set only by the constructor.
     */
    protected float m2x2LargeItemMergeEdgePercent;
    protected float m2x2LargeItemMergeInnerPercent;
    protected float m2x2SmallItemMergeInnerPercent;
    /**
     * Grid shape of the large slots as columns and rows; both stay 0 if the constructor returns
     * early.
     */
    protected int mIconNumX;
    protected int mIconNumY;

    public FolderIconPreviewContainer1X2_3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderIconPreviewContainer1X2_3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ContentResolver resolver = RecentsSettingsUtils.getContentResolver(context);
        short[] encoded = getEncodedChars();
        // The key, and the offset and length passed to decodeString, are each a constant XORed
        // with a token value; the decoded string names the setting, which is read with default 1.
        int key = 0x1ab90a ^ readTokenValue(LauncherUtilities.stringKeyToken());
        // The layout values below are only set while the encoded setting is enabled.
        if (LauncherCommonUtils.getIntSetting(resolver,
                LauncherUtilities.settingKey(decodeString(encoded,
                0x1ac50d ^ readTokenValue(LauncherUtilities.stringOffsetToken()),
                0x1ab9e5 ^ readTokenValue(LauncherCommonUtils.stringLengthToken()), key)), 1) == 0) {
            return;
        }
        m2x2LargeItemMergeEdgePercent = 0.0625F;
        m2x2LargeItemMergeInnerPercent = 0.044F;
        m2x2SmallItemMergeInnerPercent = 0.022F;
        mIconNumX = 1;
        mIconNumY = 3;
        // With a 1x3 grid this gives 1*3-1 = 2 large icons, because the last slot goes to the
        // small block, and a maximum of 2+4 = 6 items, the extra 4 being the small icons.
        writeLargeIconNum(this, readMIconNumX(this) * readMIconNumY(this) - 1);
        writeMItemsMaxCount(this, readLargeIconNum(this) + 4);
    }

    // Static accessors below only do their work while the respective state check passes.

    public static int getLarge2x2ItemMergeEdgeHor(Object container) {
        return LauncherUtilities.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).mLarge2x2ItemMergeEdgeHor : 0;
    }

    public static int readPaddingBottom(Object container) {
        return LauncherUtilities.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).getPaddingBottom() : 0;
    }

    public static int readMLargeIconNum(Object container) {
        return LauncherUtilities.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).getMLargeIconNum() : 0;
    }

    public static int readMItemsMaxCount(Object container) {
        return LauncherUtilities.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).getMItemsMaxCount() : 0;
    }

    public static int readPaddingTop(Object container) {
        return HotseatsHelper.stateFlag() <= 0 ? ((FolderIconPreviewContainer1X2_3) container).getPaddingTop() : 0;
    }

    public static int[] dispatchLargeViewPreSetup(Object container, int x, int y, int startX, int startY, int width,
            int height, int index) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).largeViewPreSetup2x2(x, y, startX, startY, width, height, index)
                : null;
    }

    public static int readMLarge2x2ItemMergeInnerHor(Object container) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).mLarge2x2ItemMergeInnerHor : 0;
    }

    /**
     * Returns null when the flag check fails, which the constructor then passes on as the setting
     * key.
     */
    public static String decodeString(Object encoded, int offset, int length, int key) {
        return HotseatsHelper.stateFlag() < 0
                ? LauncherCommonUtils.decode((short[]) encoded, offset, length, key) : null;
    }

    public static int readChildCount(Object container) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).getChildCount() : 0;
    }

    public static int readPaddingEnd(Object container) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).getPaddingEnd() : 0;
    }

    public static int readMIconNumY(Object container) {
        return LauncherUtilities.stateFlag() > 0 ? ((FolderIconPreviewContainer1X2_3) container).mIconNumY : 0;
    }

    public static int readLargeItemHeight(Object container) {
        return RecentsSettingsUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).mLargeItemHeight : 0;
    }

    public static int readMLargeItemWith(Object container) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).mLargeItemWith : 0;
    }

    public static void writeLargeIconNum(Object container, int value) {
        if (LauncherUtilities.stateFlag() > 0) {
            ((FolderIconPreviewContainer1X2_3) container).setMLargeIconNum(value);
        }
    }

    /**
     * The list that both setup methods append each placed item's rectangles to.
     */
    public static List readPvItemLocationInfoList(Object container) {
        return LauncherUtilities.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).getMPvItemLocationInfoList() : null;
    }

    public static int readPaddingStart(Object container) {
        return RecentsSettingsUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).getPaddingStart() : 0;
    }

    public static int readSmallItemHeight(Object container) {
        return HotseatsHelper.stateFlag() < 0 ? ((FolderIconPreviewContainer1X2_3) container).mSmallItemHeight : 0;
    }

    public static void writeMItemsMaxCount(Object container, int value) {
        if (LauncherCommonUtils.stateFlag() >= 0) {
            ((FolderIconPreviewContainer1X2_3) container).setMItemsMaxCount(value);
        }
    }

    public static float readSmall2x2ItemMergeInnerPercent(Object container) {
        return HotseatsHelper.stateFlag() <= 0
                ? ((FolderIconPreviewContainer1X2_3) container).m2x2SmallItemMergeInnerPercent : 0.0F;
    }

    public static int readMSmallItemWith(Object container) {
        return LauncherCommonUtils.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).mSmallItemWith : 0;
    }

    public static int readMSmall2x2ItemMergeInner(Object container) {
        return RecentsSettingsUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).mSmall2x2ItemMergeInner : 0;
    }

    public static int readTokenValue(Object token) {
        return HotseatsHelper.stateFlag() <= 0 ? RecentsSettingsUtils.tokenValue(token) : 0;
    }

    public static int[] dispatchSmallViewPreSetup(Object container, int x, int y, int startX, int width, int height,
            int index) {
        return LauncherUtilities.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).smallViewPreSetup2x2(x, y, startX, width, height, index)
                : null;
    }

    /**
     * Records one large item with its local rect and its rect placed at (x, y), then returns the
     * next {x, y}. With one column, index % 1 is 0 and equals iconNumX - 1, so x always returns to
     * startX, and y becomes startY + (index + 1) * (inner gap + height). For startY 18, gap 13 and
     * height 79, index 0 gives 110 and index 1 gives 202, the top of the small block.
     */
    private int[] largeViewPreSetup2x2(int x, int y, int startX, int startY, int width, int height, int index) {
        RecentsSettingsHelper.addToList(readPvItemLocationInfoList(this),
                new FolderIconPreviewInfo(0, 0, width, height, new Rect(0, 0, width, height),
                        new Rect(x, y, width + x, height + y)));
        // The step is the item width plus the inner gap; in RTL it is subtracted so columns run
        // right to left.
        int stepX = readMLarge2x2ItemMergeInnerHor(this) + width;
        int iconNumX = readMIconNumX(this);
        // Advance to the next column, or wrap back to the first column of the next row.
        return new int[]{index % iconNumX != iconNumX - 1
                ? x + (isRtl() ? -stepX : stepX) : startX,
                (index + 1) / iconNumX * (readMLarge2x2ItemMergeInnerVer(this) + height) + startY};
    }

    public static List readMPvChildList(Object container) {
        return HotseatsHelper.stateFlag() <= 0 ? ((FolderIconPreviewContainer1X2_3) container).getMPvChildList()
                : null;
    }

    /**
     * Returns false whenever its flag check fails, so every step then runs left to right.
     */
    public static boolean isRtl() {
        return HotseatsHelper.stateFlag() < 0 ? DeviceConfigs.isLayoutRtl() : false;
    }

    public static float readM2x2LargeItemMergeEdgePercent(Object container) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).m2x2LargeItemMergeEdgePercent : 0.0F;
    }

    public static void measureFolderPreviewIcon(Object view, int widthMeasureSpec, int heightMeasureSpec) {
        if (HotseatsHelper.stateFlag() <= 0) {
            ((FolderPreviewIconView) view).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static int readLargeIconNum(Object container) {
        return RecentsSettingsUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).getLargeIconNum() : 0;
    }

    public static int readMRealPvChildCount(Object container) {
        return LauncherUtilities.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).getMRealPvChildCount() : 0;
    }

    public static int readMIconNumX(Object container) {
        return LauncherCommonUtils.stateFlag() >= 0
                ? ((FolderIconPreviewContainer1X2_3) container).mIconNumX : 0;
    }

    public static int readMLarge2x2ItemMergeEdgeVer(Object container) {
        return RecentsSettingsUtils.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).mLarge2x2ItemMergeEdgeVer : 0;
    }

    public static short[] getEncodedChars() {
        return RecentsSettingsUtils.stateFlag() > 0 ? ENCODED_CHARS : null;
    }

    /**
     * Records one small item and returns the next {x, y}. With k = index minus the large count,
     * even k steps one across (leftward in RTL), odd k returns to startX, and only k == 1 moves
     * down one row. For startX 110, y 202, width 36 and gap 6, the LTR positions are (110,202),
     * (152,202), (110,244) and (152,244).
     */
    private int[] smallViewPreSetup2x2(int x, int y, int startX, int width, int height, int index) {
        RecentsSettingsHelper.addToList(readPvItemLocationInfoList(this),
                new FolderIconPreviewInfo(0, 0, width, height, new Rect(0, 0, width, height),
                        new Rect(x, y, width + x, height + y)));
        int stepX = readMSmall2x2ItemMergeInner(this) + width;
        // Small items form a 2x2 grid after the large items.
        return new int[]{(index - readMLargeIconNum(this)) % 2 == 0 ? x + (isRtl() ? -stepX : stepX) : startX,
                index - readMLargeIconNum(this) == 1 ? y + (readMSmall2x2ItemMergeInner(this) + height) : y};
    }

    public static int readMLarge2x2ItemMergeInnerVer(Object container) {
        return LauncherUtilities.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).mLarge2x2ItemMergeInnerVer : 0;
    }

    public static float readM2x2LargeItemMergeInnerPercent(Object container) {
        return LauncherUtilities.stateFlag() > 0
                ? ((FolderIconPreviewContainer1X2_3) container).m2x2LargeItemMergeInnerPercent : 0.0F;
    }

    /**
     * Both branches give the same left, paddingStart plus the horizontal edge, because the term
     * multiplied by 0 drops out and a single column sits at the same x either way.
     */
    @Override
    public RectF getSmallItemsRectF() {
        float left;
        if (isRtl()) {
            left = readPaddingStart(this) + getLarge2x2ItemMergeEdgeHor(this);
        } else {
            int paddingStart = readPaddingStart(this);
            int edgeHor = getLarge2x2ItemMergeEdgeHor(this);
            left = (readMLargeItemWith(this) + edgeHor) * 0 + paddingStart
                    + edgeHor;
        }
        // The top skips the edge plus two large rows, each with its inner gap. This matches the
        // two large icons stacked above the small block.
        float top = readPaddingTop(this)
                + (readMLarge2x2ItemMergeInnerVer(this) + readLargeItemHeight(this)) * 2
                + readMLarge2x2ItemMergeEdgeVer(this);
        // Right and bottom span two small items plus one inner gap; with left 110, top 202, size
        // 36 and gap 6 the rect runs from 110,202 to 188,280.
        int small2x2ItemMergeInner = readMSmall2x2ItemMergeInner(this);
        return new RectF(left, top, readMSmallItemWith(this) * 2 + left + small2x2ItemMergeInner,
                readSmallItemHeight(this) * 2 + top + small2x2ItemMergeInner);
    }

    @Override
    public void onMeasureChild2x2() {
        int itemCount = LauncherUtilities.calculatePvItemCountByStyle(readChildCount(this),
                readMItemsMaxCount(this));
        for (int i = 0; i < itemCount; i++) {
            // The first large-count children get the large size and the rest the small size; both
            // specs use the same mode constant.
            if (i < readMLargeIconNum(this)) {
                measureFolderPreviewIcon((FolderPreviewIconView) LauncherUtilities.getListItem(readMPvChildList(this),
                        i),
                        LauncherUtilities.makeMeasureSpec(readMLargeItemWith(this),
                        1073741824),
                        LauncherUtilities.makeMeasureSpec(readLargeItemHeight(this), 1073741824));
            } else {
                measureFolderPreviewIcon((FolderPreviewIconView) LauncherUtilities.getListItem(readMPvChildList(this),
                        i),
                        LauncherUtilities.makeMeasureSpec(readMSmallItemWith(this), 1073741824),
                        LauncherUtilities.makeMeasureSpec(readSmallItemHeight(this), 1073741824));
            }
        }
    }

    @Override
    public void preMeasure2x2(int widthMeasureSpec, int heightMeasureSpec) {
        int iconNumX = readMIconNumX(this);
        int gapsX = iconNumX - 1;
        int iconNumY = readMIconNumY(this);
        int gapsY = iconNumY - 1;
        // Content size is the spec size minus the padding on both sides.
        int width = RecentsSettingsUtils.getMeasureSpecSize(widthMeasureSpec) - readPaddingStart(this)
                - readPaddingEnd(this);
        int height = RecentsSettingsUtils.getMeasureSpecSize(heightMeasureSpec) - readPaddingTop(this)
                - readPaddingBottom(this);
        // The grid's longer side picks the driving dimension: more columns than rows, or a square
        // grid in a view no wider than tall, scales by width; otherwise, as for this 1x3 grid, it
        // scales by height. Items come out square in both branches.
        if (iconNumX >= iconNumY
                && (iconNumX != iconNumY || width <= height)) {
            // Width-driven: item width fills the width left after two edges and the column gaps,
            // height copies width, and the vertical edge centres the rows in the leftover height.
            float size = width;
            mLarge2x2ItemMergeEdgeHor = (int) (readM2x2LargeItemMergeEdgePercent(this) * size);
            mLarge2x2ItemMergeInnerHor = (int) (readM2x2LargeItemMergeInnerPercent(this) * size);
            // The vertical inner gap copies the horizontal one, so both directions use the same
            // spacing.
            int innerHor = mLarge2x2ItemMergeInnerVer = readMLarge2x2ItemMergeInnerHor(this);
            mLargeItemWith = (width - getLarge2x2ItemMergeEdgeHor(this) * 2 - innerHor * gapsX) / iconNumX;
            int largeItemHeight = mLargeItemHeight = readMLargeItemWith(this);
            mLarge2x2ItemMergeEdgeVer = (height - readLargeItemHeight(this) * iconNumY
                    - readMLarge2x2ItemMergeInnerVer(this) * gapsY) / 2;
            mSmall2x2ItemMergeInner = (int) (readSmall2x2ItemMergeInnerPercent(this) * size);
            // Two small items and one gap fill the width of one large item; integer division drops
            // any odd pixel.
            mSmallItemWith = (largeItemHeight - readMSmall2x2ItemMergeInner(this)) / 2;
            mSmallItemHeight = readMSmallItemWith(this);
        } else {
            // Height-driven trace for a 300x300 content area: edge (int)(0.0625*300) = 18, inner
            // gap 13, large size (300-36-26)/3 = 79, horizontal edge (300-79)/2 = 110, small gap
            // 6, small size (79-6)/2 = 36. Two small items plus their gap (78) fit inside one
            // large slot.
            float size = height;
            mLarge2x2ItemMergeEdgeVer = (int) (readM2x2LargeItemMergeEdgePercent(this) * size);
            mLarge2x2ItemMergeInnerVer = (int) (readM2x2LargeItemMergeInnerPercent(this) * size);
            int innerVer = mLarge2x2ItemMergeInnerHor = readMLarge2x2ItemMergeInnerVer(this);
            mLargeItemHeight = (height - readMLarge2x2ItemMergeEdgeVer(this) * 2 - innerVer * gapsY) / iconNumY;
            mLargeItemWith = readLargeItemHeight(this);
            int largeItemWith = readMLargeItemWith(this);
            mLarge2x2ItemMergeEdgeHor = (width - largeItemWith * iconNumX
                    - readMLarge2x2ItemMergeInnerHor(this) * gapsX) / 2;
            mSmall2x2ItemMergeInner = (int) (readSmall2x2ItemMergeInnerPercent(this) * size);
            mSmallItemWith = (largeItemWith - readMSmall2x2ItemMergeInner(this)) / 2;
            mSmallItemHeight = readMSmallItemWith(this);
        }
    }

    @Override
    public void preSetup2x2() {
        int startX;
        // In RTL the first column is the rightmost one, so the start skips across all other
        // columns; with one column both branches give paddingStart plus the horizontal edge.
        if (isRtl()) {
            int gapsX = readMIconNumX(this) - 1;
            startX = readPaddingStart(this) + getLarge2x2ItemMergeEdgeHor(this) + readMLarge2x2ItemMergeInnerHor(this) * gapsX
                    + readMLargeItemWith(this) * gapsX;
        } else {
            startX = readPaddingStart(this) + getLarge2x2ItemMergeEdgeHor(this);
        }
        int startY = readPaddingTop(this) + readMLarge2x2ItemMergeEdgeVer(this);
        int itemCount;
        // Only the large icons are placed unless there are more real children than large slots;
        // then the loop runs to the max item count (6 here) so the small block is set up too.
        int largeCount = itemCount = readMLargeIconNum(this);
        if (readMRealPvChildCount(this) > itemCount) {
            itemCount = readMItemsMaxCount(this);
            largeCount = readMLargeIconNum(this);
        }
        int x = startX;
        int y = startY;
        // smallStartX is refreshed after every large item, so it ends as the x left by the last
        // one.
        int smallStartX = 0;
        for (int index = 0; index < itemCount; index++) {
            if (index < largeCount) {
                int[] next = dispatchLargeViewPreSetup(this, x, y, startX, startY, readMLargeItemWith(this),
                        readLargeItemHeight(this), index);
                x = next[0];
                y = next[1];
                // After the last large item x is back at startX. In RTL the small block starts
                // from its right column, one small width plus the gap further right, and
                // smallViewPreSetup2x2 then steps left.
                if (isRtl() && index == readLargeIconNum(this) - 1) {
                    x += readMSmallItemWith(this) + readMSmall2x2ItemMergeInner(this);
                    smallStartX = x;
                } else {
                    smallStartX = x;
                }
            } else {
                // y still holds the value returned for the last large item, which is the top of
                // the small block.
                int[] next = dispatchSmallViewPreSetup(this, x, y, smallStartX, readMSmallItemWith(this),
                        readSmallItemHeight(this), index);
                x = next[0];
                y = next[1];
            }
        }
    }
}
