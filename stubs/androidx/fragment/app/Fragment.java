package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Stand-in for the androidx Fragment (not served): a part of an activity whose view its
 * FragmentManager creates and adds to the container, with the lifecycle calls in order.
 */
public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    FragmentActivity mHost;
    Bundle mArguments;
    String mTag;
    int mFragmentId;
    int mContainerId;
    boolean mAdded;
    boolean mRemoving;
    boolean mHidden;
    boolean mDetached;
    boolean mHasMenu;
    boolean mUserVisibleHint = true;
    ViewGroup mContainer;
    View mView;
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    public Fragment() {
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    public LifecycleOwner getViewLifecycleOwner() {
        // Unlike androidx, which returns a separate owner tied to the view and throws
        // IllegalStateException when getView() is null, this stub returns the fragment itself, so
        // observers follow the fragment's lifecycle, not its view's.
        return this;
    }

    public void setArguments(Bundle args) {
        // No state check here; androidx throws IllegalStateException if the fragment is already
        // added and its state has been saved.
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final Bundle requireArguments() {
        if (mArguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        return mArguments;
    }

    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mFragmentId;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        // androidx throws IllegalStateException when the child manager is asked for before the
        // fragment is attached; this stub makes one at any time and brings it to the fragment's
        // current state.
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.dispatchState(mState);
        }
        return mChildFragmentManager;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final boolean isDetached() {
        return mDetached;
    }

    public final boolean isRemoving() {
        return mRemoving;
    }

    public final boolean isResumed() {
        return mState >= RESUMED;
    }

    public final boolean isVisible() {
        return isAdded() && !isHidden() && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    public void onHiddenChanged(boolean hidden) {
    }

    void setHiddenInternal(boolean hidden) {
        if (mHidden == hidden) {
            return;
        }
        mHidden = hidden;
        if (mView != null) {
            mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        onHiddenChanged(hidden);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        // Invalidates the host menu on every call with a host, even when the flag is unchanged or
        // the fragment is hidden; androidx invalidates only on a change while added and not
        // hidden.
        mHasMenu = hasMenu;
        if (mHost != null) {
            mHost.invalidateOptionsMenu();
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisibleHint = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisibleHint;
    }

    public View getView() {
        return mView;
    }

    public final View requireView() {
        if (mView == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return mView;
    }

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onAttach(Context context) {
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(requireContext());
    }

    /** Steps this fragment up or down to newState, making its calls in lifecycle order. */
    void moveToState(int newState, FragmentManager manager) {
        while (mState < newState) {
            switch (mState) {
                case INITIALIZING:
                    mFragmentManager = manager;
                    mHost = manager.getActivity();
                    // Both onAttach overloads are called here whatever the subclass does; in
                    // androidx the Activity overload is reached through the base
                    // onAttach(Context), and lifecycle overrides that skip super throw
                    // SuperNotCalledException, which this stub never checks.
                    onAttach((Context) mHost);
                    onAttach((Activity) mHost);
                    onCreate(null);
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
                    mState = CREATED;
                    break;
                case CREATED:
                    mContainer = manager.findContainer(mContainerId);
                    mView = onCreateView(onGetLayoutInflater(null), mContainer, null);
                    if (mView != null) {
                        if (mContainer != null) {
                            mContainer.addView(mView);
                        }
                        if (mHidden) {
                            mView.setVisibility(View.GONE);
                        }
                        onViewCreated(mView, null);
                    }
                    onActivityCreated(null);
                    onViewStateRestored(null);
                    mState = ACTIVITY_CREATED;
                    break;
                case ACTIVITY_CREATED:
                    onStart();
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    mState = STARTED;
                    break;
                case STARTED:
                    onResume();
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    mState = RESUMED;
                    break;
                default:
                    return;
            }
            if (mChildFragmentManager != null) {
                mChildFragmentManager.dispatchState(mState);
            }
        }
        while (mState > newState) {
            if (mChildFragmentManager != null) {
                mChildFragmentManager.dispatchState(mState - 1);
            }
            switch (mState) {
                case RESUMED:
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    onPause();
                    mState = STARTED;
                    break;
                case STARTED:
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    onStop();
                    mState = ACTIVITY_CREATED;
                    break;
                case ACTIVITY_CREATED:
                    onDestroyView();
                    if (mView != null && mContainer != null) {
                        mContainer.removeView(mView);
                    }
                    mView = null;
                    mContainer = null;
                    mState = CREATED;
                    break;
                case CREATED:
                    mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    onDestroy();
                    onDetach();
                    mHost = null;
                    mState = INITIALIZING;
                    break;
                default:
                    return;
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mTag != null ? " tag=" + mTag : "") + "}";
    }
}
