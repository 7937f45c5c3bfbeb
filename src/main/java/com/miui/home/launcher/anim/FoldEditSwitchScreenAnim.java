/*
 * Drives short ValueAnimator fades and scales over the workspace and each of its cell screens
 * during fold edit mode. Switching screens runs in two phases. A 150 ms fade and shrink runs
 * first, then the workspace jumps to the new index, then a 300 ms fade and grow brings the screens
 * back, and the listener hears as each phase ends. A separate 200 ms animation shrinks and dims
 * the cell screens for dragging. All three share one helper that builds an ease-out animator and
 * one loop that visits every non-null cell screen.
 */
package com.miui.home.launcher.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.miui.home.launcher.common.Ease;
import com.miui.home.launcher.CellScreen;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.WorkspaceThumbnailView;

import java.util.function.Consumer;

public class FoldEditSwitchScreenAnim {
    private final Workspace mWorkspace;

    public FoldEditSwitchScreenAnim(Workspace workspace) {
        this.mWorkspace = workspace;
    }

    /**
     * Phase one takes the value from 1 to 0. Workspace alpha goes to 0, cell screen alpha from 0.8
     * to 0, and scale from 0.97 to 0.89.
     */
    public void startFoldSwitchScreenAnim(int newIndex, WorkspaceThumbnailView.FoldSwitchScreenAnimListener foldSwitchScreenAnimListener) {
        startFoldEditSwitchScreenAnim(1.0f, 0.0f, 150L, new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (foldSwitchScreenAnimListener != null) {
                    foldSwitchScreenAnimListener.switchScreenInAnimEnd();
                }
                // The current screen is switched while workspace alpha is 0, and the second phase
                // is chained from here.
                FoldEditSwitchScreenAnim.this.mWorkspace.setCurrentScreen(newIndex);
                FoldEditSwitchScreenAnim.this.startFoldSwitchScreenAnimOut(foldSwitchScreenAnimListener);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel both callbacks fire and the screen still switches, but no fade-in
                // runs, so alpha and scale stay where the cancel left them.
                if (foldSwitchScreenAnimListener != null) {
                    foldSwitchScreenAnimListener.switchScreenInAnimEnd();
                    foldSwitchScreenAnimListener.switchScreenAnimFinish();
                }
                FoldEditSwitchScreenAnim.this.mWorkspace.setCurrentScreen(newIndex);
            }
        }, valueAnimator -> {
            float floatValue = (Float) valueAnimator.getAnimatedValue();
            this.mWorkspace.setAlpha(floatValue);
            doForEachCellScreen(cellScreen -> {
                cellScreen.setAlpha(0.8f * floatValue);
                cellScreen.setPivotX(cellScreen.getMeasuredWidth() / 2.0f);
                cellScreen.setPivotY(cellScreen.getMeasuredHeight() / 2.0f);
                // Scale is 0.97 at value 1 and 0.89 at value 0.
                float scale = (0.08000004f * floatValue) + 0.89f;
                cellScreen.setScaleX(scale);
                cellScreen.setScaleY(scale);
            });
        });
    }

    /**
     * Phase two can also be called directly. It reports start, then takes the value from 0 to 1
     * over 300 ms, bringing alpha back to 1 and scale from 0.89 back to about 1.0; end and cancel
     * both report finish.
     */
    public void startFoldSwitchScreenAnimOut(WorkspaceThumbnailView.FoldSwitchScreenAnimListener foldSwitchScreenAnimListener) {
        if (foldSwitchScreenAnimListener != null) {
            foldSwitchScreenAnimListener.switchScreenOutAnimStart();
        }
        startFoldEditSwitchScreenAnim(0.0f, 1.0f, 300L, new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (foldSwitchScreenAnimListener != null) {
                    foldSwitchScreenAnimListener.switchScreenAnimFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (foldSwitchScreenAnimListener != null) {
                    foldSwitchScreenAnimListener.switchScreenAnimFinish();
                }
            }
        }, valueAnimator -> {
            float floatValue = (Float) valueAnimator.getAnimatedValue();
            this.mWorkspace.setAlpha(floatValue);
            doForEachCellScreen(cellScreen -> {
                cellScreen.setAlpha(floatValue);
                cellScreen.setPivotX(cellScreen.getMeasuredWidth() / 2.0f);
                cellScreen.setPivotY(cellScreen.getMeasuredHeight() / 2.0f);
                float scale = (0.110000014f * floatValue) + 0.89f;
                cellScreen.setScaleX(scale);
                cellScreen.setScaleY(scale);
            });
        });
    }

    public void startFoldEditDragingAnim() {
        // Workspace alpha is not touched; only cell screens go from scale 1.0 and alpha 1.0 to
        // scale 0.97 and alpha 0.8. No listener is attached, so nothing is told when it ends.
        startFoldEditSwitchScreenAnim(1.0f, 0.0f, 200L, null, valueAnimator -> {
            float floatValue = (Float) valueAnimator.getAnimatedValue();
            doForEachCellScreen(cellScreen -> {
                cellScreen.setPivotX(cellScreen.getMeasuredWidth() / 2.0f);
                cellScreen.setPivotY(cellScreen.getMeasuredHeight() / 2.0f);
                float scale = (0.029999971f * floatValue) + 0.97f;
                cellScreen.setScaleX(scale);
                cellScreen.setScaleY(scale);
                cellScreen.setAlpha((floatValue * 0.19999999f) + 0.8f);
            });
        });
    }

    /**
     * Each call builds and starts a new animator without cancelling earlier ones, so overlapping
     * calls all write the same view properties. The listener is optional; the update listener does
     * all the view work.
     */
    private void startFoldEditSwitchScreenAnim(float from, float to, long duration, Animator.AnimatorListener animatorListener, ValueAnimator.AnimatorUpdateListener animatorUpdateListener) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(Ease.Quad.easeOut);
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.addUpdateListener(animatorUpdateListener);
        valueAnimator.start();
    }

    private void doForEachCellScreen(Consumer<CellScreen> consumer) {
        // Walks indexes below getScreenCount() and skips null screens.
        for (int i = 0; i < this.mWorkspace.getScreenCount(); i++) {
            CellScreen cellScreen = this.mWorkspace.getCellScreen(i);
            if (cellScreen != null) {
                consumer.accept(cellScreen);
            }
        }
    }
}
