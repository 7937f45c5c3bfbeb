/*
 * Lifecycle observer with an empty package-private constructor whose onStateChanged throws
 * NullPointerException for any event through throw null.
 */
package miuix.androidbasewidget.adapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class  FragmentStateAdapter$FragmentMaxLifecycleEnforcer$3 implements LifecycleEventObserver {
    FragmentStateAdapter$FragmentMaxLifecycleEnforcer$3() {
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        throw null;
    }
}
