/*
 * Builds a container surface that undoes a display rotation for the surfaces reparented under it
 * during a transition. setup must run first: for a nonzero rotation it creates the surface under
 * the root leash, rotates and offsets it, and shows it, all on the given transaction. addChild
 * then reparents surfaces into it and cleanUp removes it. With rotation 0 no surface is made, and
 * addChild and cleanUp do nothing.
 */
package com.android.wm.shell.util;

import android.graphics.Point;
import android.view.SurfaceControl;

import com.android.hideapi.SurfaceControlExpose;
import android.util.RotationUtils;

public class CounterRotator {
    /**
     * Stays null until setup runs with a nonzero rotation; addChild and cleanUp check it before
     * touching any surface.
     */
    private SurfaceControl mSurface = null;

    public SurfaceControl getSurface() {
        return this.mSurface;
    }

    public void setup(SurfaceControl.Transaction t, SurfaceControl rootLeash, int rotation, float displayW, float displayH) {
        if (rotation == 0) {
            return;
        }
        // A container layer draws nothing itself and only groups its children, parented under the
        // root leash.
        this.mSurface = SurfaceControlExpose.BuilderExpose.box(new SurfaceControl.Builder().setName("Transition Unrotate")).setContainerLayer().unbox().setParent(rootLeash).build();
        RotationUtils.rotateSurface(t, this.mSurface, rotation);
        Point tmpPoint = new Point(0, 0);
        // An odd rotation is a quarter turn, so width and height swap: rotation 1 on a 1080 by
        // 2400 display passes 2400 as width and 1080 as height.
        if (rotation % 2 != 0) {
            float temp = displayW;
            displayW = displayH;
            displayH = temp;
        }
        // Rotating the origin with the swapped sizes gives where the rotated surface's corner must
        // sit so its children line up with the display.
        RotationUtils.rotatePoint(tmpPoint, rotation, (int) displayW, (int) displayH);
        t.setPosition(this.mSurface, tmpPoint.x, tmpPoint.y);
        t.show(this.mSurface);
    }

    public void addChild(SurfaceControl.Transaction t, SurfaceControl sc) {
        if (this.mSurface == null) {
            return;
        }
        // The reparent only takes effect when the caller applies the transaction.
        t.reparent(sc, this.mSurface);
    }

    public void cleanUp(SurfaceControl.Transaction t) {
        if (this.mSurface == null) {
            return;
        }
        SurfaceControlExpose.TransactionExpose.box(t).remove(this.mSurface);
    }
}
