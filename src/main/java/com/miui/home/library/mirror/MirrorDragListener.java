/*
 * Adapts View drag events into six abstract callbacks and keeps the view's selected state true
 * only while a drag is over it. A drag start whose flags include a hidden View drag flag, read by
 * reflection, is declined, so the view gets no further events for that drag.
 */
package com.miui.home.library.mirror;

import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Field;

public abstract class MirrorDragListener implements View.OnDragListener {

    /**
     * Looks the field up again on every call; if it is missing or unreadable the result is 0,
     * which makes isDynamicIslandDrag return false for every event.
     */
    public static int getDragFlagDynamicIslandAnimation() {
        try {
            Field fieldDragFlagCustomAnimation = ReflectUtils.getField(View.class, "DRAG_FLAG_DYNAMIC_ISLAND_CUSTOM_ANIMATION", int.class);
            fieldDragFlagCustomAnimation.setAccessible(true);
            return fieldDragFlagCustomAnimation.getInt(null);
        } catch (Exception e) {
            Log.e("MirrorDragListener", "getDragFlagDynamicIslandAnimation Exception e=" + e);
        }
        return 0;
    }

    boolean isDynamicIslandDrag(DragEvent event) {
        try {
            // getDragFlags is called by reflection; any failure is treated as an ordinary drag.
            return (ReflectUtils.callObjectMethod((Object) event, int.class, "getDragFlags", new Class[0]) & getDragFlagDynamicIslandAnimation()) != 0;
        } catch (Exception e) {
            Log.e("MirrorDragListener", "isDynamicIslandDrag Exception e=" + e);
            return false;
        }
    }

    @Override // android.view.View.OnDragListener
    public final boolean onDrag(View v, DragEvent event) {
        // Action values are the DragEvent constants: 1 started, 2 location, 3 drop, 4 ended, 5
        // entered, 6 exited.
        switch (event.getAction()) {
            case 1:
                if (isDynamicIslandDrag(event)) {
                    // Returning false at drag start tells the framework this view wants no more
                    // events for this drag.
                    return false;
                }
                v.setSelected(false);
                onDragStart(v, event);
                return true;
            case 2:
                onDragOver(v, event);
                return true;
            case 3:
                v.setSelected(false);
                onDrop(v, event);
                return true;
            case 4:
                v.setSelected(false);
                onDragEnd(v, event);
                return true;
            case 5:
                v.setSelected(true);
                onDragEnter(v, event);
                return true;
            case 6:
                v.setSelected(false);
                onDragExit(v, event);
                return true;
            // Any other action is reported as not handled.
            default:
                return false;
        }
    }

    public abstract void onDragEnd(View view, DragEvent dragEvent);

    public abstract void onDragEnter(View view, DragEvent dragEvent);

    public abstract void onDragExit(View view, DragEvent dragEvent);

    public abstract void onDragOver(View view, DragEvent dragEvent);

    public abstract void onDragStart(View view, DragEvent dragEvent);

    public abstract void onDrop(View view, DragEvent dragEvent);
}
