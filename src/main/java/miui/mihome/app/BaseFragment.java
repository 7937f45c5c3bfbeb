/*
 * Lets objects such as the list's batch handlers follow the fragment's lifecycle without
 * subclassing it. On the way up, each override calls the framework first and then every registered
 * observer in registration order. For pause, stop and destroy the observers go first and the
 * framework after. Dispatch walks a copy of the list, so an observer may register or unregister
 * observers from inside a callback.
 */
package miui.mihome.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of the resource browser that passes its lifecycle on to the observers registered with
 * it (the batch operation handlers of its list).
 */
public class BaseFragment extends SherlockFragment {
    /**
     * Registration order is call order, and an observer appears at most once.
     */
    private final List<FragmentLifecycleObserver> mObservers = new ArrayList<>();

    public void registerBatchOperationHandler(FragmentLifecycleObserver observer) {
        // A second registration of the same observer (by equals) is ignored, so it is never called
        // twice for one event.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterBatchOperationHandler(FragmentLifecycleObserver observer) {
        // Removing an observer that was never registered does nothing.
        mObservers.remove(observer);
    }

    private List<FragmentLifecycleObserver> observers() {
        // A snapshot, so changes made to mObservers during a dispatch loop take effect from the
        // next event and throw no ConcurrentModificationException.
        return new ArrayList<>(mObservers);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        for (FragmentLifecycleObserver o : observers()) {
            o.onAttach(activity);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        for (FragmentLifecycleObserver o : observers()) {
            o.onCreate(bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        for (FragmentLifecycleObserver o : observers()) {
            o.onActivityCreated(bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (FragmentLifecycleObserver o : observers()) {
            o.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (FragmentLifecycleObserver o : observers()) {
            o.onResume();
        }
    }

    @Override
    public void onPause() {
        // Observers run before super here, so they act while the fragment is still in its earlier
        // state.
        for (FragmentLifecycleObserver o : observers()) {
            o.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        for (FragmentLifecycleObserver o : observers()) {
            o.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        for (FragmentLifecycleObserver o : observers()) {
            o.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        for (FragmentLifecycleObserver o : observers()) {
            o.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
