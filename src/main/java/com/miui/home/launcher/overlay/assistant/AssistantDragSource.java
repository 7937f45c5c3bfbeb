/*
 * A drag source for items that come from the assistant, its live variant or the widget picker. It
 * maps each source string to a container id and can center picker drags on the touch point. Its
 * drop callbacks do nothing.
 */
package com.miui.home.launcher.overlay.assistant;

import android.text.TextUtils;
import android.view.View;

import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;

public class AssistantDragSource implements DragSource {
    protected String mSource;
    private boolean mShouldTransform;

    public AssistantDragSource(String source) {
        mSource = source;
        // Only the "picker" source may transform. The two-argument constructor can turn this off,
        // but never on.
        mShouldTransform = "picker".equals(source);
    }

    public AssistantDragSource(String source, boolean shouldTransform) {
        this(source);
        mShouldTransform = mShouldTransform && shouldTransform;
    }

    @Override
    public void onDropBack(IDragObject dragObject) {

    }

    @Override
    public void onDragCompleted(DropTarget target, IDragObject d) {
    }

    @Override
    public long getContainerId() {
        // Maps each source to its container id. An unknown source returns 0.
        if (TextUtils.equals(this.mSource, "assistant")) {
            return -110L;
        }

        if (TextUtils.equals(this.mSource, "assistant_live")) {
            return -111L;
        }

        return TextUtils.equals(this.mSource, "picker") ? -112L : 0L;
    }

    public void transform(View view, int[] pos, int x, int y) {
        if (mShouldTransform) {
            // Centers the view on the touch point. For a 200×100 view at x=500, y=300, pos becomes
            // (400, 250).
            pos[0] = x - view.getWidth() / 2;
            pos[1] = y - view.getHeight() / 2;
        }
    }
}
