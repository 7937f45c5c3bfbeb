package androidx.lifecycle;

import android.view.View;
import android.view.ViewParent;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the androidx ViewTreeLifecycleOwner (not served): the LifecycleOwner set on a view or its nearest parent. */
public final class ViewTreeLifecycleOwner {
    private static final Map<View, LifecycleOwner> sOwners = new WeakHashMap<>();

    private ViewTreeLifecycleOwner() {
    }

    public static void set(View view, LifecycleOwner lifecycleOwner) {
        synchronized (sOwners) {
            sOwners.put(view, lifecycleOwner);
        }
    }

    public static LifecycleOwner get(View view) {
        synchronized (sOwners) {
            View current = view;
            while (current != null) {
                LifecycleOwner owner = sOwners.get(current);
                if (owner != null) {
                    return owner;
                }
                ViewParent parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
            }
        }
        return null;
    }
}
