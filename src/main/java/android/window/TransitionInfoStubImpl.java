/*
 * Carries extra transition data through a parcel and corrects wallpaper modes in closing
 * transitions. The outer class holds a disable-animation flag and makes wallpaper change modes
 * follow the home task. MiuiChangeImpl holds per-change embedding and scale values. Each
 * readFromParcel must read fields in the same order its writeToParcel wrote them.
 */
package android.window;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;
import static android.view.WindowManager.TRANSIT_CLOSE;
import static android.view.WindowManager.TRANSIT_OPEN;
import static android.view.WindowManager.TRANSIT_TO_BACK;
import static android.view.WindowManager.TRANSIT_TO_FRONT;
import static android.window.TransitionInfo.FLAG_IS_WALLPAPER;
import static android.window.TransitionInfo.FLAG_SHOW_WALLPAPER;

import android.os.Parcel;
import android.util.Slog;
import android.view.WindowManager;
import android.window.TransitionInfo.Change;

import java.util.List;

public class TransitionInfoStubImpl extends TransitionInfoStub {
    private boolean mDisableAnim = false;
    public void writeToParcel(Parcel dest) {
        dest.writeBoolean(mDisableAnim);
    }

    public void readFromParcel(Parcel in) {
        mDisableAnim = in.readBoolean();
    }

    /**
     * Only close and to-back transitions are handled. Changes are walked in list order, so a home
     * change must come before the wallpaper change it affects. Example: a home change in TO_FRONT
     * followed by a wallpaper change in TO_BACK sets the wallpaper to TO_FRONT.
     */
    public void adjustWallpaperModeIfNeeded(TransitionInfo info) {
        if (info.getType() == TRANSIT_CLOSE || info.getType() == TRANSIT_TO_BACK) {
            final List<Change> changes = info.getChanges();
            // Stays 0 until a home task with the show-wallpaper flag is seen. 0 matches neither
            // open nor to-front, so wallpaper changes listed earlier keep their mode.
            int topHomeMode = 0;
            for (Change change : changes) {
                // get home transition mode
                if (change.getTaskInfo() != null
                        && change.getTaskInfo().topActivityType == ACTIVITY_TYPE_HOME
                        && change.hasFlags(FLAG_SHOW_WALLPAPER)) {
                    topHomeMode = change.getMode();
                    // The home change itself is never adjusted; a later home change overwrites
                    // topHomeMode.
                    continue;
                }
                // adjust wallpaper transition mode
                if (change.hasFlags(FLAG_IS_WALLPAPER)
                        && (topHomeMode == TRANSIT_OPEN || topHomeMode == TRANSIT_TO_FRONT)
                        && (change.getMode() == TRANSIT_CLOSE || change.getMode() == TRANSIT_TO_BACK)) {
                    Slog.d("TransitionInfo", "adjustWallpaperMode from "
                            + WindowManager.transitTypeToString(change.getMode()) + " to "
                            + WindowManager.transitTypeToString(topHomeMode));
                    change.setMode(topHomeMode);
                }
            }
        }
    }

    public void setDisableAnim(boolean disableAnim) {
        mDisableAnim = disableAnim;
    }

    public boolean isDisableAnim() {
        return mDisableAnim;
    }

    public static class MiuiChangeImpl extends MiuiChange {
        private boolean mMiuiEmbedding = false;
        /**
         * Starts at 1.0 until it is set or read from a parcel.
         */
        private float mScale = 1.0f;

        public void writeToParcel(Parcel dest) {
            dest.writeBoolean(mMiuiEmbedding);
            dest.writeFloat(mScale);
        }

        /**
         * Reads the boolean before the float, matching the order writeToParcel uses.
         */
        protected void readFromParcel(Parcel in) {
            mMiuiEmbedding = in.readBoolean();
            mScale = in.readFloat();
        }

        public void setMiuiEmbedding(boolean miuiEmbedding) {
            mMiuiEmbedding = miuiEmbedding;
        }
        public boolean isMiuiEmbedding() {
            return mMiuiEmbedding;
        }

        public void setScale(float scale) {
            mScale = scale;
        }
        public float getScale() {
            return mScale;
        }

        @Override
        public String toString() {
            return "MiuiChangeImpl {miuiEmbedding:" + mMiuiEmbedding + ", scale:" + mScale + "}";
        }
    }
}
