/*
 * Lifecycle observer whose onStateChanged throws NullPointerException for every event, since throw
 * null raises that exception.
 */
package miuix.androidbasewidget.adapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class FragmentStateAdapter$2 implements LifecycleEventObserver {
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        throw null;
    }
}
