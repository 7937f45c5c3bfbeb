/*
 * Skips the change animation for items updated with a "no_change_animation" payload and lets
 * DefaultItemAnimator handle every other change. recordPreLayoutInformation marks each changed
 * holder's item view with a tag under TAG_KEY when that payload is present, and clears it
 * otherwise. animateChange then reads the tag on the old holder, reports the change finished at
 * once, and clears the tag so a reused view starts unmarked.
 */
package com.miui.home.launcher.allapps.anim;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;

import java.util.List;

public class CustomAnimItemAnimator extends DefaultItemAnimator {
    /**
     * Using a resource id as the key keeps this tag apart from the view's plain tag and from other
     * keyed tags.
     */
    private static final int TAG_KEY = R.id.change_payload;

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder == null) return false;
        View oldHolderItemView = oldHolder.itemView;

        if (oldHolderItemView == null) {
            return false;
        }
        // The tag was set during pre-layout. Dispatching the old holder as finished releases it
        // without an animation, and returning false says nothing was queued for
        // runPendingAnimations.
        if ("no_change_animation".equals(oldHolderItemView.getTag(TAG_KEY))) {
            dispatchChangeFinished(oldHolder, true);
            removeTagIfNeeded(oldHolderItemView);
            return false;
        }
        return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
    }

    @Override
    public RecyclerView.ItemAnimator.ItemHolderInfo recordPreLayoutInformation(RecyclerView.State state, RecyclerView.ViewHolder viewHolder, int changeFlags, List<Object> payloads) {
        RecyclerView.ItemAnimator.ItemHolderInfo info = super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads);
        if (viewHolder == null) return info;
        View viewHolderItemView = viewHolder.itemView;

        if (viewHolderItemView == null) {
            return info;
        }
        // Only the exact String payload triggers the mark. A null or empty payload list clears the
        // tag, so a stale mark from an earlier bind never suppresses a later change.
        if (payloads != null && !payloads.isEmpty() && payloads.contains("no_change_animation")) {
            viewHolderItemView.setTag(TAG_KEY, "no_change_animation");
        } else {
            removeTagIfNeeded(viewHolderItemView);
        }

        return info;
    }

    /**
     * Setting null under the key clears the mark. It is called both after the mark is consumed and
     * when no payload asks to skip.
     */
    private void removeTagIfNeeded(View view) {
        view.setTag(TAG_KEY, null);
    }
}
