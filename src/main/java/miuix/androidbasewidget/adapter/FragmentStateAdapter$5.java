/*
 * Lifecycle observer that, on ON_DESTROY only, cancels pending posts of runnable on handler and
 * then unregisters itself; other events are ignored.
 */
package miuix.androidbasewidget.adapter;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class FragmentStateAdapter$5 implements LifecycleEventObserver {
    /**
     * Set from outside before registration; a null handler makes ON_DESTROY throw.
     */
    Handler handler;
    Runnable runnable;

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            handler.removeCallbacks(runnable);
            source.getLifecycle().removeObserver(this);
        }
    }
}
