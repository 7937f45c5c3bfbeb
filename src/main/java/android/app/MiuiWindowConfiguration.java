/*
 * Holds per-window state: a split mode (-1 undefined, 0 no, 1 yes) and three boolean flags. The
 * state can be copied, merged, parceled and printed. setTo copies every field, while updateFrom
 * merges and keeps the current split mode when the incoming one is undefined. readFromParcel must
 * read the fields in the same order that writeToParcel writes them. diff and compareTo return 0
 * for any input.
 */
package android.app;

import android.os.Parcel;

public class MiuiWindowConfiguration implements IMiuiWindowConfiguration {
    public static final int MIUI_SPLITMODE_NO = 0;
    public static final int MIUI_SPLITMODE_UNDEFINED = -1;
    public static final int MIUI_SPLITMODE_YES = 1;
    /**
     * Starts undefined (-1), so merging a fresh instance through updateFrom leaves an existing
     * split mode untouched.
     */
    private int mMiuiSplitMode = -1;
    private boolean mLetterBoxed = false;
    private boolean mFoScaled = false;
    private boolean mIsSpecificEmbedded = false;

    public void setToDefaults() {
        this.mMiuiSplitMode = -1;
        this.mLetterBoxed = false;
        this.mFoScaled = false;
        this.mIsSpecificEmbedded = false;
    }

    public void setTo(IMiuiWindowConfiguration delta) {
        // Any other IMiuiWindowConfiguration implementation is ignored, and this object stays as
        // it was.
        if (!(delta instanceof MiuiWindowConfiguration)) {
            return;
        }
        this.mMiuiSplitMode = ((MiuiWindowConfiguration) delta).mMiuiSplitMode;
        this.mLetterBoxed = ((MiuiWindowConfiguration) delta).mLetterBoxed;
        this.mFoScaled = ((MiuiWindowConfiguration) delta).mFoScaled;
        this.mIsSpecificEmbedded = ((MiuiWindowConfiguration) delta).mIsSpecificEmbedded;
    }

    public int updateFrom(IMiuiWindowConfiguration delta) {
        if (delta instanceof MiuiWindowConfiguration) {
            // An incoming -1 keeps the current mode. For example, with this at 1, a delta of -1
            // leaves 1 and a delta of 0 gives 0.
            if (((MiuiWindowConfiguration) delta).mMiuiSplitMode != -1 && this.mMiuiSplitMode != ((MiuiWindowConfiguration) delta).mMiuiSplitMode) {
                this.mMiuiSplitMode = ((MiuiWindowConfiguration) delta).mMiuiSplitMode;
            }
            // Unlike the split mode, the flags are copied unconditionally, so a delta holding
            // false clears a true flag here.
            this.mLetterBoxed = ((MiuiWindowConfiguration) delta).mLetterBoxed;
            this.mFoScaled = ((MiuiWindowConfiguration) delta).mFoScaled;
            this.mIsSpecificEmbedded = ((MiuiWindowConfiguration) delta).mIsSpecificEmbedded;
        }
        // Returns 0 whether or not any field changed.
        return 0;
    }

    public int diff(IMiuiWindowConfiguration delta) {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        // The order must match writeToParcel exactly: one int, then the letterboxed, scaled and
        // embedded booleans. Any other order scrambles the fields.
        this.mMiuiSplitMode = source.readInt();
        this.mLetterBoxed = source.readBoolean();
        this.mFoScaled = source.readBoolean();
        this.mIsSpecificEmbedded = source.readBoolean();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mMiuiSplitMode);
        dest.writeBoolean(this.mLetterBoxed);
        dest.writeBoolean(this.mFoScaled);
        dest.writeBoolean(this.mIsSpecificEmbedded);
    }

    public String toMiuiString() {
        // Split mode is shown only as a boolean, so 0 and -1 both print mInSplitScreen=false.
        return new StringBuilder().append(" mInSplitScreen=").append(this.mMiuiSplitMode == 1).append(" letterBoxed=").append(this.mLetterBoxed).append(" foScaled=").append(this.mFoScaled).append(" isSpecificEmbedded=").append(this.mIsSpecificEmbedded).toString();
    }

    @Override
    public int compareTo(IMiuiWindowConfiguration that) {
        return 0;
    }

    public String getMiuiWindowMode(int windowMode, String windowModeString) {
        // Only window mode 6 is relabeled, and only when split mode is not 1. For example, (6,
        // "x") with split mode 0 or -1 gives "miui-magic-windows", with split mode 1 gives "x",
        // and (5, "x") always gives "x".
        return (windowMode != 6 || this.mMiuiSplitMode == 1) ? windowModeString : "miui-magic-windows";
    }

    public void setSplitScreenState(int miuiSplitMode) {
        // No range check is made; any int is stored, but only 1 makes isInSplitScreen true.
        this.mMiuiSplitMode = miuiSplitMode;
    }

    @Override
    public boolean isInSplitScreen() {
        return this.mMiuiSplitMode == 1;
    }

    public void setLetterBoxed(boolean mLetterBoxed) {
        this.mLetterBoxed = mLetterBoxed;
    }

    @Override
    public boolean isLetterBoxed() {
        return this.mLetterBoxed;
    }

    public void setFoScaled(boolean scaled) {
        this.mFoScaled = scaled;
    }

    public boolean isFoScaled() {
        return this.mFoScaled;
    }

    public void setSpecificEmbedded(boolean specificEmbedded) {
        this.mIsSpecificEmbedded = specificEmbedded;
    }

    public boolean isSpecificEmbedded() {
        return this.mIsSpecificEmbedded;
    }
}
