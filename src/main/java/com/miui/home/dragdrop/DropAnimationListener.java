/*
 * Single callback run when a drop animation finishes.
 */
package com.miui.home.dragdrop;

public interface DropAnimationListener {
    void onDropAnimationFinish();
}
