/*
 * Shows dialogs for an activity and tracks them in one static set of weak references shared by all
 * callers. Every tracked dialog is dismissed when any activity one was shown for is destroyed.
 */
package com.miui.home.common.workprofile;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import miuix.appcompat.app.AlertDialog;

public class WorkProfileDialogTracker {
    private static final Set<WeakReference<AlertDialog>> liveDialogs = new HashSet<>();

    public static void showWithTracking(ComponentActivity activity, AlertDialog dialog) {
        // A finishing activity gets no dialog, no tracking and no observer.
        if (activity.isFinishing()) return;

        // register;
        dialog.setOnDismissListener(di -> cleanup(dialog));
        // Weak references let a dialog be garbage collected even while it is still in the set.
        liveDialogs.add(new WeakReference<>(dialog));

        dialog.show();

        // start listening
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                dismissAll();
            }
        });
    }

    private static void cleanup(AlertDialog dialog) {
        // Matches by identity; references that were already cleared stay in the set until
        // dismissAll.
        liveDialogs.removeIf(reference -> reference.get() == dialog);
    }

    public static void dismissAll() {
        for (WeakReference<AlertDialog> reference : liveDialogs) {
            AlertDialog dialog = reference.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        liveDialogs.clear();
    }
}
