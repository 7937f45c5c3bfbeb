/*
 * Implements the stub hooks by forwarding view, input and drag events to the MirrorManager
 * singleton, adding only guards and bookkeeping around each call. Pointer events from the mirror
 * are wrapped in begin and end tracking, and menu queries run only for specific button states.
 * Drag delegation stores the returned token on the drag info through ViewVisitor, so later cancel
 * and shadow-update calls can find it. checkInMirrorAndSetPress and isHandled combine isEnabled
 * with these helpers on the view-level press and dispatch paths.
 */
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
import android.view.ViewVisitor;

import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "com.xiaomi.mirror.MiuiMirrorStub$$")
public class MiuiMirrorImpl extends MiuiMirrorStub {
    @Override
    public boolean isEnabled() {
        return MirrorManager.get().isMirrorDelegating();
    }

    @Override
    public boolean isModelSupport() {
        return MirrorManager.get().isModelSupport();
    }

    @Override
    public boolean dispatchPointerEvent(View host, MotionEvent event) {
        MirrorManager mirrorManager = MirrorManager.get();
        // The flag is captured once so the finally block ends tracking only when it began, even if
        // dispatch throws.
        boolean isFromMirror = mirrorManager.isEventFromMirror(event);
        if (isFromMirror) {
            mirrorManager.beginTrackingClickEvent(event);
        }
        try {
            return host.dispatchPointerEvent(event);
        } finally {
            if (isFromMirror) {
                mirrorManager.endTrackingEvent();
            }
        }
    }

    @Override
    public void reportDragResult(int handlerWhat, IWindow window, boolean result) {
        MirrorManager mirrorManager = MirrorManager.get();
        // Results are dropped while not delegating, and handlerWhat values other than 2 and 3 are
        // ignored.
        if (mirrorManager.isMirrorDelegating()) {
            // 2: drag acceptable state, 3: drop result
            if (handlerWhat == 2) {
                mirrorManager.setDragAcceptable(result);
            } else if (handlerWhat == 3) {
                mirrorManager.reportDropResult(window, result);
            }
        }
    }

    @Override
    public boolean performMirrorMenuQuery(View view, MotionEvent event, boolean inContextButtonPress, boolean mHasPerformedLongPress, int buttons) {
        // buttons must equal one constant exactly, so BUTTON_SECONDARY combined with
        // BUTTON_PRIMARY does not match; an ongoing context press or an already-performed long
        // press also skips the query and returns false.
        if (!inContextButtonPress && !mHasPerformedLongPress
                && (buttons == MotionEvent.BUTTON_STYLUS_PRIMARY || buttons == MotionEvent.BUTTON_SECONDARY)) {
            return MirrorManager.get().performMirrorMenuQuery(view, event);
        }
        return false;
    }

    @Override
    public boolean delegateMirrorDrag(Object info, ViewRootImpl viewRootImpl, int mLastTouchDeviceId, int mLastTouchSource, View.DragShadowBuilder shadowBuilder, Point mTmpAnchorPoint, ClipData data, Object localState) {
        IBinder dragToken = MirrorManager.get().delegateMirrorDrag(ViewVisitor.getWindow(info), viewRootImpl, mLastTouchDeviceId, mLastTouchSource, shadowBuilder, mTmpAnchorPoint, data);
        // A null token means the drag was not delegated: the method returns false and leaves the
        // drag to the caller, and ViewVisitor state is stored only on success.
        if (dragToken != null) {
            ViewVisitor.setMirrorDragState(info, dragToken, localState, mTmpAnchorPoint);
            return true;
        }
        return false;
    }

    @Override
    public void cancelDragAndDrop(Object info) {
        // The token is read before cleanDragToken clears it, so these two calls must stay in this
        // order.
        MirrorManager.get().cancelDragAndDrop(ViewVisitor.getDragToken(info));
        ViewVisitor.cleanDragToken(info);
    }

    @Override
    public void updateShadow(View.DragShadowBuilder shadow, Object info) {
        // Without a stored drag token there is no delegated drag, so shadow updates are skipped.
        if (ViewVisitor.getDragToken(info) == null) {
            return;
        }
        MirrorManager.get().updateShadow(shadow, ViewVisitor.getLastMirrorShadowX(info), ViewVisitor.getLastMirrorShadowY(info));
    }

    @Override
    public void cleanDragToken(Object info) {
        ViewVisitor.cleanDragToken(info);
    }

    @Override
    public void notifyMoveTaskToBack(IBinder binder, boolean toRootTask) {
        MirrorManager.get().notifyMoveTaskToBack(binder, toRootTask);
    }

    @Override
    public boolean tryToTriggerSend(Context context, KeyEvent event) {
        return MirrorManager.get().tryToTriggerSend(context, event);
    }

    @Override
    public void notifyInputTypeAndPos(int inputDevice, int posX, int posY) {
        MirrorManager.get().notifyInputTypeAndPos(inputDevice, posX, posY);
    }

    @Override
    public void notifyShadow(View.DragShadowBuilder shadow, Point position) {
        if (!MirrorManager.get().isInMouseShareMode()) {
            return;
        }

        MirrorManager.get().notifyShadow(shadow, position);
    }

    @Override
    public boolean checkInMirrorAndSetPress(MotionEvent event, View view, int buttonState) {
        // isEnabled is checked first, so the ButtonPressProxy field reads and the menu query run
        // only while delegating.
        if (isEnabled() && performMirrorMenuQuery(view, event, ButtonPressProxy.mInContextButtonPress.get(view),
                ButtonPressProxy.mHasPerformedLongPress.get(view), buttonState)) {
            // Setting this flag first means a repeat call for the same view fails the
            // inContextButtonPress check in performMirrorMenuQuery while the flag stays true.
            ButtonPressProxy.mInContextButtonPress.set(view, true);
            ButtonPressProxy.setPressed.invoke(view, true, event.getX(), event.getY());
            ButtonPressProxy.removeTapCallback.invoke(view);
            ButtonPressProxy.removeLongPressCallback.invoke(view);
            return true;
        }
        return false;
    }

    @Override
    public boolean isHandled(boolean handled, View view, MotionEvent event) {
        if (isEnabled()) {
            // If handled is already true, no dispatch happens; when enabled, dispatch goes through
            // dispatchPointerEvent above so that mirror events are tracked.
            return handled || dispatchPointerEvent(view, event);
        } else {
            return handled || view.dispatchPointerEvent(event);
        }
    }
}
