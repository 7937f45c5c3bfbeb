package com.xiaomi.mirror;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.os.IBinder;
import android.view.IWindow;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;

/**
 * Stand-in for the framework's mirror manager (not served): no mirror service and no peer device,
 * so nothing is delegated, no event comes from a mirror and nothing is sent.
 */
public class MirrorManager {
    private static final MirrorManager sInstance = new MirrorManager();

    private MirrorManager() {
    }

    public static MirrorManager get() {
        return sInstance;
    }

    public boolean isMirrorDelegating() {
        return false;
    }

    public boolean isModelSupport() {
        return false;
    }

    public boolean isInMouseShareMode() {
        return false;
    }

    public boolean isEventFromMirror(MotionEvent event) {
        return false;
    }

    /** Only called for mirror events, of which there are none. */
    public void beginTrackingClickEvent(MotionEvent event) {
    }

    public void endTrackingEvent() {
    }

    /** Only called while delegating, which never happens without a mirror service. */
    public void setDragAcceptable(boolean acceptable) {
    }

    public void reportDropResult(IWindow window, boolean result) {
    }

    public boolean performMirrorMenuQuery(View view, MotionEvent event) {
        return false;
    }

    /** No mirror takes the drag, so there is no drag token. */
    public IBinder delegateMirrorDrag(IWindow window, ViewRootImpl viewRootImpl, int touchDeviceId, int touchSource,
            View.DragShadowBuilder shadowBuilder, Point anchorPoint, ClipData data) {
        return null;
    }

    public void cancelDragAndDrop(IBinder dragToken) {
    }

    public void updateShadow(View.DragShadowBuilder shadow, float x, float y) {
    }

    /** Nothing to tell: no mirror service listens. */
    public void notifyMoveTaskToBack(IBinder binder, boolean toRootTask) {
    }

    public boolean tryToTriggerSend(Context context, KeyEvent event) {
        return false;
    }

    public void notifyInputTypeAndPos(int inputDevice, int posX, int posY) {
    }

    public void notifyShadow(View.DragShadowBuilder shadow, Point position) {
    }
}
