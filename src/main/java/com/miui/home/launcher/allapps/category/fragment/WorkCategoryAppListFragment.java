/*
 * Lists work-profile apps using its own layout. It hides the recycler view and the fast-scroller
 * container whenever any profile is in quiet mode. Quiet mode is read when the view is built and
 * again on each UserQuietModeChangeMessage. Those messages come from the event bus between
 * onAttach and onDetach. On Android P and later, a work footer is inflated from a stub.
 */
package com.miui.home.launcher.allapps.category.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.miui.home.app.R;
import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.common.messages.UserQuietModeChangeMessage;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.launcher.allapps.AllAppsRecyclerView;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.WorkFooterContainer;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkCategoryAppListFragment extends CategoryAppListFragment {
    private boolean mIsWorkModeOff = false;
    /**
     * This private field is set from the layout in initPageView and stays null until then, which
     * handleWorkModeChange checks for.
     */
    private AllAppsRecyclerView mRecyclerView;
    private View mFastScrollerContainer;

    @Override
    protected ItemInfoMatcher getItemInfoMatcher(int position) {
        return AllAppsStore.WORK_MATHER;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_works_apps_list;
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        mSpringContainer.addSpringView(R.id.work_tab_footer);
        ViewStub workFooterViewStub = view.findViewById(R.id.work_tab_footer_stub);
        mRecyclerView = view.findViewById(R.id.apps_list_view);
        mFastScrollerContainer = view.findViewById(R.id.all_apps_fast_scroller_container_wrapper);
        // This checks whether any profile is in quiet mode, not a specific one.
        mIsWorkModeOff = UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
        handleWorkModeChange(mIsWorkModeOff);
        // Each view creation inflates a fresh stub. The footer appears only on Android P or later
        // and refreshes its own status once it is inflated.
        if (shouldShowWorkFooter()) {
            WorkFooterContainer workFooter = (WorkFooterContainer) workFooterViewStub.inflate();
            workFooter.refreshViewStatus();
        }
    }

    private boolean shouldShowWorkFooter() {
        return AndroidVersionUtils.ATLEAST_P;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserQuietModeChangeMessage msg) {
        // If this arrives before initPageView, the view fields are still null, so only
        // mIsWorkModeOff changes and the next initPageView applies the state.
        mIsWorkModeOff = UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
        handleWorkModeChange(mIsWorkModeOff);
    }

    private void handleWorkModeChange(boolean isWorkModeOff) {
        if (mFastScrollerContainer != null) {
            mFastScrollerContainer.setVisibility(isWorkModeOff ? View.GONE : View.VISIBLE);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(isWorkModeOff ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is tied to attach and detach rather than create and destroy. The guard
        // avoids EventBus throwing on a second registration.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    @Override
    public boolean needLazyLoad() {
        return false;
    }

}
