/*
 * Pairs a title view with a flag so that a window's top inset is added to its top padding at most
 * once, however often insets are dispatched.
 */
package miuix.provision;

import android.util.Log;
import android.view.View;

public class TitleLayoutHolder {
    private View titleLayout;
    boolean adjusted;

    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    public View getTitleLayout() {
        return titleLayout;
    }

    public boolean isAdjusted() {
        return adjusted;
    }

    public TitleLayoutHolder(View titleLayout, boolean adjusted) {
        this.titleLayout = titleLayout;
        this.adjusted = adjusted;
    }

    public static void adjustPaddingTop(TitleLayoutHolder holder, int windowInsetTopHeight) {
        // Returns without change when the holder is null, when no insets are stored yet (-1), when
        // the padding was already adjusted, or when there is no view.
        if (holder != null && windowInsetTopHeight != -1) {
            View titleLayout = holder.getTitleLayout();
            if (holder.isAdjusted() || titleLayout == null) {
                return;
            }
            int currentPaddingTop = titleLayout.getPaddingTop();
            // Example: a top padding of 40 px with an 80 px inset becomes 120 px, and the flag
            // then blocks any further additions.
            int paddingTop = currentPaddingTop + windowInsetTopHeight;
            Log.i("OobeUtil2", " currentPaddingTop is " + currentPaddingTop + " and paddingTop is " + paddingTop);
            int paddingBottom = titleLayout.getPaddingBottom();
            // The new bottom padding is the old bottom padding alone.
            titleLayout.setPadding(titleLayout.getPaddingLeft(), paddingTop, titleLayout.getPaddingRight(), paddingBottom);
            holder.setAdjusted(true);
        }
    }

}
