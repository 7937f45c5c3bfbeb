/*
 * Turns integer settings held in static fields of SmaliDedicatedSettingManager4 into fractions,
 * pixel sizes and flags for launcher layout and animation code. The percent helpers divide by 100
 * or 10, and the other methods build on them. calculateFolderDifferenceValue is the only method
 * that writes shared state: it stores its result in a static field instead of returning it.
 */
package com.Evmedor;

import com.SmaliDedicatedSettingManager4;
import com.miui.home.common.utils.DimenUtils;

public class Calculate {
    /**
     * Maps a percent to a fraction, e.g. 75 gives 0.75; values above 100 give factors above 1, and
     * negatives pass through.
     */
    public static float PercentTransition(int percent){
        return percent / 100.0f;
    }

    public static int PercentTransitionAndMul(int originalValue, int percent) {
        // The int cast truncates toward zero, e.g. 25 at 30 percent is 7.5, returned as 7.
        return (int) (originalValue * PercentTransition(percent));
    }

    public static float _10PercentTransition(int percent){
        // Uses tenths instead of hundredths, so 15 gives 1.5.
        return percent / 10.0f;
    }

    public static float mCardBounceA() {
        return _10PercentTransition(SmaliDedicatedSettingManager4.mCardBounceA);
    }

    public static int HomeBlurPercentTransition(int radius) {
        return PercentTransitionAndMul(radius, SmaliDedicatedSettingManager4.mHomeBlurRadius);
    }

    public static int getSearchBarWidthDeltaForAnim() {
        return SmaliDedicatedSettingManager4.mSearchBarWidthDelta;
    }

    public static int isFolderGridBackgroundOpened() {
        int mFolGridBgOpen = SmaliDedicatedSettingManager4.mFolderBackground;
        // A nonzero mFolderBackgroundAnim forces 0 whatever mFolderBackground holds.
        if (SmaliDedicatedSettingManager4.mFolderBackgroundAnim != 0) {
            return 0;
        }
        return mFolGridBgOpen;
    }

    public static int calculateFolderBackX() {
        // The offset is added in dp before conversion, so it scales with screen density.
        return DimenUtils.dp2px(SmaliDedicatedSettingManager4.mFolderBackX + 2);
    }

    public static int calculateFolderBackY() {
        return DimenUtils.dp2px(SmaliDedicatedSettingManager4.mFolderBackY - 11);
    }

    public static int calculateFolderHeight() {
        // Scales a 310 dp base by mFolderBackScale percent, e.g. 50 gives 155 dp before dp2px.
        return DimenUtils.dp2px(310.0f * PercentTransition(SmaliDedicatedSettingManager4.mFolderBackScale));
    }

    public static void calculateFolderDifferenceValue(int y) {
        // Stores half the gap between y and the folder height, truncated by integer division, e.g.
        // y 900 and height 400 store 250. When mFolderBackgroundMode is nonzero, the raw
        // mFolderBackScale is subtracted instead.
        SmaliDedicatedSettingManager4.mFolderDifferenceValue = (y - (SmaliDedicatedSettingManager4.mFolderBackgroundMode != 0 ? SmaliDedicatedSettingManager4.mFolderBackScale : Calculate.calculateFolderHeight())) / 2;
    }

    public static boolean isUseSpecialLayout() {
        // Returns false only for a 4 by 6 grid.
        return SmaliDedicatedSettingManager4.mLayoutX != 4 || SmaliDedicatedSettingManager4.mLayoutY != 6;
    }

    // Preset values per unlock animation mode, indexed by num
    public static int getUnlockAnimNum(int unlockAnimMode, int num) {
        int[] anim = null;
        // Modes outside 1 to 4 return 0 before any lookup.
        switch (unlockAnimMode) {
            case 1:
                anim = new int[]{0, 0, 0, 100, 100, 100};
                break;
            case 2:
                anim = new int[]{0, 0, 0, 1, 85, 85};
                break;
            case 3:
                anim = new int[]{0, -150, 160, 100, 160, 30};
                break;
            case 4:
                anim = new int[]{0, -20, 100, 100, 90, 85};
                break;
            default:
                return 0;
        }
        // A negative num, or a num of 6 or more, also returns 0, so a miss looks the same as a
        // stored zero; mode 3 with num 1 gives -150.
        if (num < 0) {
            return 0;
        } else {
            if (num >= anim.length) {
                return 0;
            } else {
                return anim[num];
            }
        }
    }

    private static void evmedor() {}

}
