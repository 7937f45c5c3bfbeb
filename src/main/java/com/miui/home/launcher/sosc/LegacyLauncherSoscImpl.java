/*
 * Swaps the workspace layout for a split-screen change as a two-stage animation. First it runs a
 * hide animation (fade out, scale to 0.75). When that finishes, the launcher reloads for the event
 * and a show animation brings the workspace back to full size. The hide config's listener list is
 * shared state: clearing it is how a pending reload is cancelled.
 */
package com.miui.home.launcher.sosc;

import com.miui.home.launcher.LauncherState;
import com.miui.home.recents.util.Executors;
import com.miui.launcher.sosc.module.SoscEvent;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class LegacyLauncherSoscImpl extends LauncherSoscCompat {
    private AnimConfig mSoscHideAnimConfig = new AnimConfig().setEase(-2, 0.95f, 0.15f);
    private AnimState mSoscHideState;
    /**
     * The listener added here removes itself after the first show animation that completes, so
     * later show animations run with no listener.
     */
    private AnimConfig mSoscShowAnimConfig = new AnimConfig().setEase(-2, 0.95f, 0.3f).addListeners(new TransitionListener() {
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            LegacyLauncherSoscImpl.this.mSoscShowAnimConfig.removeListeners(this);
        }
    });
    private AnimState mSoscShowState;

    public LegacyLauncherSoscImpl() {
        this.mSoscShowState = new AnimState("state_show").add(ViewProperty.ALPHA, 1.0).add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0);
        this.mSoscHideState = new AnimState("state_hide").add(ViewProperty.ALPHA, 0.0).add(ViewProperty.SCALE_X, 0.75).add(ViewProperty.SCALE_Y, 0.75);
    }

    public void onSoscChange(SoscEvent soscEvent) {
        // Runs on the main executor because it drives the workspace view and reloads the launcher.
        Executors.MAIN_EXECUTOR.execute(() -> {
            // Fade the workspace out, reload for the new event, then fade it back in
            this.mSoscHideAnimConfig.listeners.clear();
            this.mSoscHideAnimConfig.addListeners(new TransitionListener() {
                public void onComplete(Object toTag) {
                    super.onComplete(toTag);
                    LegacyLauncherSoscImpl.this.mSoscHideAnimConfig.removeListeners(this);
                    // The reload happens while the workspace is fully hidden, and only after that
                    // is the show animation started.
                    LegacyLauncherSoscImpl.this.getLauncher().reloadWithSoscEvent(soscEvent);
                    Folme.useValue(LegacyLauncherSoscImpl.this.getLauncher().getWorkspace()).to(LegacyLauncherSoscImpl.this.mSoscShowState, LegacyLauncherSoscImpl.this.mSoscShowAnimConfig);
                }
            });
            // The workspace is first snapped to the shown state, so the hide animation always
            // starts from full alpha and scale.
            Folme.useValue(getLauncher().getWorkspace()).setTo(this.mSoscShowState).to(this.mSoscHideState, this.mSoscHideAnimConfig);
        });
    }

    public boolean isInSoscing() {
        return false;
    }

    public void cancelSoscingAnim(boolean flag) {
        // Clearing the hide listeners stops a pending reload and the show animation that would
        // follow it. The workspace then jumps with no animation: to hidden if the launcher is in
        // overview, and to shown otherwise.
        this.mSoscHideAnimConfig.listeners.clear();
        Folme.useValue(getLauncher().getWorkspace()).setTo(getLauncher().isInState(LauncherState.OVERVIEW) ? this.mSoscHideState : this.mSoscShowState);
    }
}
