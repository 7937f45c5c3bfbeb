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
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS mirror stub (not served): with no implementation registered, mirroring is off and no event is taken. */
public class MiuiMirrorStub {
    public static MiuiMirrorStub getInstance() {
        return MiuiStubUtil.getInstance(MiuiMirrorStub.class);
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isModelSupport() {
        return false;
    }

    public boolean dispatchPointerEvent(View host, MotionEvent event) {
        return false;
    }

    public void reportDragResult(int handlerWhat, IWindow window, boolean result) {
    }

    public boolean performMirrorMenuQuery(View view, MotionEvent event, boolean inContextButtonPress, boolean mHasPerformedLongPress, int buttons) {
        return false;
    }

    public boolean delegateMirrorDrag(Object info, ViewRootImpl viewRootImpl, int mLastTouchDeviceId, int mLastTouchSource, View.DragShadowBuilder shadowBuilder, Point mTmpAnchorPoint, ClipData data, Object localState) {
        return false;
    }

    public void cancelDragAndDrop(Object info) {
    }

    public void updateShadow(View.DragShadowBuilder shadow, Object info) {
    }

    public void cleanDragToken(Object info) {
    }

    public void notifyMoveTaskToBack(IBinder binder, boolean toRootTask) {
    }

    public boolean tryToTriggerSend(Context context, KeyEvent event) {
        return false;
    }

    public void notifyInputTypeAndPos(int inputDevice, int posX, int posY) {
    }

    public void notifyShadow(View.DragShadowBuilder shadow, Point position) {
    }

    public boolean checkInMirrorAndSetPress(MotionEvent event, View view, int buttonState) {
        return false;
    }

    public boolean isHandled(boolean handled, View view, MotionEvent event) {
        return false;
    }
}
