/*
 * Keeps weak references to shown dialogs so they can be dismissed together when an owning activity
 * is destroyed. showWithTracking sets a dismiss listener that drops the dialog's entry, records
 * the dialog and shows it. It then adds a lifecycle observer that calls dismissAll on ON_DESTROY.
 */
package com.miui.home.launcher.util;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import miuix.appcompat.app.AlertDialog;

public class WorkProfileDialogTracker {
    private static final Set<WeakReference<AlertDialog>> liveDialogs
            = new HashSet<>();

    public static void showWithTracking(
            ComponentActivity activity,
            AlertDialog dialog
    ) {
        // A finishing activity gets no dialog, no tracking entry and no observer.
        if (activity.isFinishing()) {
            return;
        }

        dialog.setOnDismissListener(d -> cleanup(dialog));
        liveDialogs.add(new WeakReference<>(dialog));
        dialog.show();

        activity.getLifecycle().addObserver(
                (LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismissAll();
                    }
                }
        );
    }

    private static void cleanup(AlertDialog dialog) {
        // Matches by identity, so only the entry for this dialog object is removed.
        liveDialogs.removeIf(r -> r.get() == dialog);
    }

    public static void dismissAll() {
        for (WeakReference<AlertDialog> ref : liveDialogs) {
            AlertDialog dialog = ref.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        liveDialogs.clear();
    }
}
