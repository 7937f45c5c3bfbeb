package miuix.bottomsheet;

/**
 * Stand-in for the miuix bottom sheet (not served): the state and layout mode of a sheet.
 * Mode 1 docks the sheet to the bottom edge at full width; mode 2 floats it in the middle of the
 * screen. With a fixed height ratio the sheet takes half of the screen's height.
 */
public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int MODE_BOTTOM = 1;
    public static final int MODE_FLOATING = 2;
    public static final float FIXED_HEIGHT_RATIO = 0.5f;

    private int mState = STATE_HIDDEN;
    private int mModeConfig = MODE_BOTTOM;
    private boolean mFixedHeightRatioEnabled;
    private Runnable mOnLayoutChanged;

    void setOnLayoutChanged(Runnable onLayoutChanged) {
        mOnLayoutChanged = onLayoutChanged;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setModeConfig(int mode) {
        mModeConfig = mode;
        if (mOnLayoutChanged != null) {
            mOnLayoutChanged.run();
        }
    }

    public int getModeConfig() {
        return mModeConfig;
    }

    public void setFixedHeightRatioEnabled(boolean enabled) {
        mFixedHeightRatioEnabled = enabled;
        if (mOnLayoutChanged != null) {
            mOnLayoutChanged.run();
        }
    }

    public boolean isFixedHeightRatioEnabled() {
        return mFixedHeightRatioEnabled;
    }
}
