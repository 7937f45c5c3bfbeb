/*
 * Edits one app category: the fragment shows the apps of the launcher's store filtered to that
 * category in a RecyclerView, lets the user pick apps and rename the category, and reports back,
 * delete or save through AppCategorySelectListener. onCreate finds an AllAppsStore and builds the
 * adapter list and adapter before any view exists, so onViewCreated only has to attach them.
 * updateCategory can run before or after the views exist and retargets the filter and the title.
 * Event bus messages restyle the colors or refresh the grid span; the fragment registers in
 * onCreate and unregisters in onDestroy.
 */
package com.miui.home.launcher.allapps.category;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.launcher.AccessibilityAdaptHelper;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.launcher.common.messages.AllAppsSettingChangeMessage;
import com.miui.home.launcher.common.messages.DrawerCellsColumnsChanged;
import com.miui.home.launcher.common.messages.ScreenCellsChanged;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.data.IAppInfo;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.allapps.AllAppsColorMode;
import com.miui.home.launcher.allapps.AllAppsStore;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.ScreenOrientationChanged;
import com.miui.home.launcher.common.ScreenSizeChanged;
import com.miui.home.launcher.keyboard.FocusedItemDecorator;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.applist.IAllCategoryList;
import com.miui.home.model.api.modeltask.IAllAppsLoaderTask;
import com.miui.home.state.api.ILauncherState;
import com.miui.home.state.api.StateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import miuix.appcompat.app.AlertDialog;
import miuix.core.util.MiuixUIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppCategorySelectFragment extends Fragment implements IAllAppsLoaderTask.LoaderCallback {
    protected RecyclerView mRecyclerView;
    private AppCategorySelectAdapterList mAppsList;
    private AppCategorySelectAdapter mAdapter;
    private TextView mCustomTextView;
    private EditText mTitleEditor;
    private TextView mTitle;
    private AllAppsColorMode mColorMode;
    private ImageView mTitleClear;
    private ImageView mBack;
    private ImageView mSave;
    private AppCategorySelectListener mListener;

    private IAllAppsLoaderTask mLoaderTask;

    private IAllCategoryList mAllCategoryList = IModel.Companion.getInstance().getLauncherModel().getAllCategoryList();
    /**
     * Stays Integer.MIN_VALUE until updateCategory sets it; onCreate looks up the name and builds
     * the filter from whatever value it holds at that moment.
     */
    private int mCategoryId = Integer.MIN_VALUE;

    private String mCategoryName;

    private AllAppsStore mAllAppsStore;
    /**
     * -1 until onCreate sets it, either to the launcher's configured drawer alpha or to 0xFF
     * (fully opaque) outside the launcher.
     */
    private int mBackgroundAlpha = -1;
    /**
     * Dark mode as it was when the confirm dialog was last built; createNewDialog compares against
     * it to decide whether to rebuild.
     */
    private boolean mLastDarkMode;
    private AlertDialog mDialog;

    /**
     * Every step is null-guarded, so this works both before onCreate and after onViewCreated.
     * Adapter animation is turned off for the swap; checkList turns it back on.
     */
    public void updateCategory(int categoryId) {
        this.mCategoryId = categoryId;
        if (mAdapter != null) {
            mAdapter.setAnimEnable(false);
        }
        if (mAppsList != null) {
            mAppsList.updateItemFilter(ItemInfoMatcher.ofCategory(categoryId));
        }
        mCategoryName = mAllCategoryList.getCategoryName(mCategoryId);
        if (mTitleEditor != null) {
            mTitleEditor.setText(mCategoryName);
            mTitleEditor.clearFocus();
            mTitleEditor.setSelection(mCategoryName.length());
            // Focus was just cleared, so the editor falls back to the plain title background
            // rather than the editing one.
            mTitleEditor.setBackground(getContext().getResources().getDrawable(
                    mColorMode.getTitleTextBackgroundResource(mBackgroundAlpha)));
        }
        if (mTitle != null) {
            mTitle.setText(mCategoryName);
        }
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    public void setAppCategorySelectListener(AppCategorySelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store comes from the hosting launcher, else from the global launcher. Failing both,
        // the fragment creates an empty store and enqueues its own loader task, which fills the
        // store later through bindAllApplications.
        if (getActivity() instanceof BaseLauncher) {
            mAllAppsStore = ((BaseLauncher) getActivity()).getAllAppsStore();
        } else {
            if (Application.getLauncher() != null) {
                mAllAppsStore = Application.getLauncher().getAllAppsStore();
            } else {
                mAllAppsStore = new AllAppsStore();
                mLoaderTask = IModel.Companion.getInstance().newAllAppsLoaderTask(getContext(), this, LauncherModeController.DRAWER);
                IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(mLoaderTask);
            }
        }

        boolean isLaunch = getActivity() instanceof BaseLauncher;
        // Masking with UI_MODE_NIGHT_YES alone tests just the night bit of uiMode.
        boolean isSystemDark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES;
        mColorMode = isSystemDark ? AllAppsColorMode.DARK : AllAppsColorMode.LIGHT;
        // Inside the launcher, the launcher's configured color mode overrides the system night
        // setting.
        if (isLaunch) {
            mColorMode = DeviceConfig.getAllAppsColorMode();
        }
        LauncherStateManager stateManager = getStateManager();
        if (stateManager != null) {
            // The listener dismisses the confirm dialog when the launcher reaches OVERVIEW;
            // getStateManager returns null outside the launcher, so nothing is added then.
            stateManager.addStateListener(stateManagerListener);
        }
        mBackgroundAlpha = isLaunch ? DeviceConfig.getAllAppsBackgroundAlpha() : 0xFF;
        mLastDarkMode = DeviceConfigs.isDarkMode();

        mCategoryName = mAllCategoryList.getCategoryName(mCategoryId);

        // The list is given the adapter before the filter is applied, so the filtered items can
        // reach the adapter.
        mAppsList = new AppCategorySelectAdapterList(
                getContext(), mAllAppsStore, false);
        mAdapter = new AppCategorySelectAdapter(getContext(), mAppsList, mColorMode, mBackgroundAlpha);
        mAppsList.setAdapter(mAdapter);
        mAppsList.updateItemFilter(ItemInfoMatcher.ofCategory(mCategoryId));

        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customize_app_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int bottomNavBarHeight = MiuixUIUtils.getRealNavigationBarHeight(getContext());
        int statusBarHeight = MiuixUIUtils.getStatusBarHeight(getContext());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.apps_list_view);
        mRecyclerView.setLayoutManager(mAdapter.getLayoutManager());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new FocusedItemDecorator(mRecyclerView, null));
        mRecyclerView.setClipToPadding(false);

        // Bottom padding equal to the navigation bar height, together with clipToPadding false,
        // lets the last rows scroll up above the bar.
        mRecyclerView.setPaddingRelative(
                mRecyclerView.getPaddingStart(),
                mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingEnd(),
                bottomNavBarHeight);

        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            DeviceConfigs.adapterViewMarginBottomInTarget35((ViewGroup.MarginLayoutParams) layoutParams, mRecyclerView);
        }

        LinearLayout springContainer = (LinearLayout) view.findViewById(R.id.spring_container);
        // Top padding equal to the status bar height keeps the header below the status bar.
        springContainer.setPaddingRelative(
                springContainer.getPaddingStart(),
                statusBarHeight,
                springContainer.getPaddingEnd(),
                springContainer.getPaddingBottom());

        mTitleEditor = (EditText) view.findViewById(R.id.edit_category_text);
        mTitle = (TextView) view.findViewById(R.id.title);
        mTitleClear = (ImageView) view.findViewById(R.id.btn_del);
        // Clearing goes through setText, so afterTextChanged then hides the clear button; focus is
        // requested and announced for accessibility.
        mTitleClear.setOnClickListener(v -> {
            if (mTitleEditor != null) {
                mTitleEditor.setText("");
                mTitleEditor.requestFocus();
                mTitleEditor.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        mBack = (ImageView) view.findViewById(R.id.btn_cancel);
        mSave = (ImageView) view.findViewById(R.id.btn_ok);
        mCustomTextView = (TextView) view.findViewById(R.id.custom_text_view);

        mBack.setOnClickListener(v -> back());
        mSave.setOnClickListener(v -> save());
        AccessibilityAdaptHelper.setViewAccessibilityClass(mBack, Button.class.getName());

        mTitleEditor.clearFocus();
        mTitleEditor.setText(mCategoryName);
        mTitleEditor.setSelection(mCategoryName.length());
        mTitleEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text and the editor itself is
                // visible; INVISIBLE keeps its layout space.
                if (s.toString().isEmpty()) {
                    mTitleClear.setVisibility(View.INVISIBLE);
                } else {
                    mTitleClear.setVisibility(mTitleEditor.getVisibility() == View.VISIBLE
                            ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        mTitleEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The editing background is kept while the editor is focused or visible; the plain
                // title background is used only when it is neither.
                if (hasFocus || mTitleEditor.getVisibility() == View.VISIBLE) {
                    mTitleEditor.setBackground(getContext().getResources().getDrawable(
                            mColorMode.getTitleEditTextBackgroundResource(mBackgroundAlpha)));
                } else {
                    mTitleEditor.setBackground(getContext().getResources().getDrawable(
                            mColorMode.getTitleTextBackgroundResource(mBackgroundAlpha)));
                }
            }
        });
        mTitle.setText(mCategoryName);
        ViewCompat.setAccessibilityDelegate(mTitle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // An empty hint stops accessibility services from reading the hint for the title.
                info.setHintText("");
            }
        });
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title swaps it for the editor, sets the clear button from the
                // current text, focuses the editor and opens the keyboard.
                mTitle.setVisibility(View.GONE);
                mTitleEditor.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mTitleEditor.getText())) {
                    mTitleClear.setVisibility(View.INVISIBLE);
                } else {
                    mTitleClear.setVisibility(View.VISIBLE);
                }
                mTitleEditor.requestFocus();
                MainThreadHelper.showKeyboardAsync(getContext(), mTitleEditor);
            }
        });

        updateUIColorMode();
        updatePoolSize();
        initTitleEditorActionListener();
    }

    private void initTitleEditorActionListener() {
        // Returning true consumes every editor action, so the default IME handling never runs; the
        // action is only logged.
        mTitleEditor.setOnEditorActionListener((v, actionId, event) -> {
            Log.i("AppCategorySelectFragme", "actionId :+" + actionId);
            if (event != null) {
                Log.i("AppCategorySelectFragme", "event :+" + event.getKeyCode());
            }
            return true;
        });
    }

    private void updateUIColorMode() {
        // Returns early until the view exists; after that every view field used below has been set
        // in onViewCreated.
        if (getView() == null) {
            return;
        }
        mTitleClear.setImageResource(mColorMode.getTextClearIconResource(mBackgroundAlpha));
        mTitleEditor.setTextColor(mColorMode.getAppSelectInputTextColor(getContext(),
                mBackgroundAlpha));
        mTitleEditor.setHintTextColor(mColorMode.getAppSelectInputHintColor(getContext(),
                mBackgroundAlpha));
        mTitle.setBackground(getContext().getResources().getDrawable(
                mColorMode.getTitleTextBackgroundResource(mBackgroundAlpha)));
        mTitleEditor.setBackground(getContext().getResources().getDrawable(
                mColorMode.getTitleEditTextBackgroundResource(mBackgroundAlpha)));
        mTitle.setTextColor(mColorMode.getAppSelectInputTextColor(getContext(),
                mBackgroundAlpha));
        mRecyclerView.setBackground(
                mColorMode.getRecycleViewCardBackground(getContext(), mBackgroundAlpha));

        mBack.setImageDrawable(
                mColorMode.getBackBackground(getContext(), mBackgroundAlpha));
        mSave.setImageDrawable(
                mColorMode.getSaveBackground(getContext(), mBackgroundAlpha));
        mCustomTextView.setTextColor(
                mColorMode.getAppCustomTextViewColor(getContext(), mBackgroundAlpha));
        mTitle.setHintTextColor(
                mColorMode.getAppSelectInputHintColor(getContext(), mBackgroundAlpha));
    }

    /**
     * mListener must have been set through setAppCategorySelectListener before this runs.
     */
    public void back() {
        mListener.onBack();
        hideKeyboard();
    }

    /**
     * The title is trimmed before the checks, so "  Games " is compared as "Games". An empty title
     * shows a toast. With no app selected, the category is reported for deletion together with all
     * of its apps from the store. A changed name that already exists shows a toast. Otherwise
     * onSave gets the old and new names and the adapter's added and removed apps.
     */
    public void save() {
        String title = "";
        if (mTitleEditor.getText() != null) {
            title = mTitleEditor.getText().toString().trim();
        }
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getContext(), getContext().getString(R.string.category_cannot_empty), Toast.LENGTH_SHORT).show();
        } else {
            if (mAdapter.getSelectedApps().size() == 0) {
                mListener.onDelete(mCategoryId, mAllAppsStore.getApps(mCategoryId));
            } else {
                // The existence check is skipped when the name is unchanged, so saving without
                // renaming never hits it.
                if (!TextUtils.equals(title, mCategoryName) && IModel.Companion.getInstance().getLauncherModel().getAllCategoryList().isCategoryExist(title)) {
                    Toast.makeText(getContext(), R.string.category_already_exists, Toast.LENGTH_SHORT).show();
                } else {
                    mListener.onSave(mCategoryId, mCategoryName, title, mAdapter.getAddApps(), mAdapter.getRemoveApps());
                    hideKeyboard();
                }
            }
        }
    }

    private void hideKeyboard() {
        if (getView() != null) {
            MainThreadHelper.hideKeyboardAsync(getContext(), getView().getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a fragment that created its own store owns a loader task, and it stops that task
        // here.
        if (mLoaderTask != null) {
            mLoaderTask.stopLocked();
            mLoaderTask = null;
        }

        mAppsList.onDestroy();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
        LauncherStateManager stateManager = getStateManager();
        if (stateManager != null) {
            stateManager.removeStateListener(stateManagerListener);
        }
    }

    private LauncherStateManager getStateManager() {
        if (getActivity() instanceof BaseLauncher) {
            // A state manager is returned only when the activity is a BaseLauncher, so adding and
            // removing the listener are skipped together elsewhere.
            BaseLauncher launcher = BaseLauncher.getLauncher(getContext());
            if (launcher != null) {
                return launcher.getStateManager();
            }
        }
        return null;
    }


    @Override
    public void bindAllApplications(ArrayList<IAppInfo> apps) {
        List<AppInfo> appInfos = StreamUtils.covertToInfo(apps);
        mAllAppsStore.setApps(appInfos);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AllAppsSettingChangeMessage msg) {
        // Only the "color_mode" and "background_alpha" keys matter, and only inside the launcher,
        // because outside it the colors come from the system night mode.
        if (getActivity() instanceof BaseLauncher
            && (TextUtils.equals(msg.getKey(), "color_mode")
            || TextUtils.equals(msg.getKey(), "background_alpha"))) {
            mColorMode = DeviceConfig.getAllAppsColorMode();
            mBackgroundAlpha = DeviceConfig.getAllAppsBackgroundAlpha();
            if (mAdapter != null) {
                mAdapter.setColorMode(mColorMode, mBackgroundAlpha);
            }
            updateUIColorMode();
        }
    }

    public RecyclerView getActiveRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Re-enables the animation that updateCategory turned off before the adapter applies the
     * lists.
     */
    public void checkList(List<AppInfo> addList, List<AppInfo> removeList) {
        mAdapter.setAnimEnable(true);
        mAdapter.checkList(addList, removeList);
    }

    public Collection<AppInfo> getSelectedApps() {
        return mAdapter.getSelectedApps();
    }

    public AppCategorySelectAdapter getAdapter() {
        return mAdapter;
    }


    public int getCategoryId() {
        return mCategoryId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenCellsChanged screenCellsChanged) {
        updatePoolSize();
        refreshSpanCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenOrientationChanged orientationChanged) {
        refreshSpanCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenSizeChanged sizeChanged) {
        refreshSpanCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DrawerCellsColumnsChanged drawerCellsColumnsChanged) {
        refreshSpanCount();
    }

    /**
     * The adapter recomputes its span count first, and then the adapter list is asked to rebuild
     * its items so that the rows follow the new span count.
     */
    public void refreshSpanCount() {
        mAdapter.refreshSpanCount();
        mAppsList.onAppsUpdated(1, Collections.emptyList());
    }

    private void updatePoolSize() {
        if (mRecyclerView == null) {
            return;
        }
        RecyclerView.RecycledViewPool viewPool = mRecyclerView.getRecycledViewPool();
        // View types 1, 2 and 3 of the adapter
        viewPool.setMaxRecycledViews(1,
                DeviceConfigs.getCellCountY() * DeviceConfig.getCellCountXDrawerMode());
        viewPool.setMaxRecycledViews(2, 1);
        viewPool.setMaxRecycledViews(3, 1);
    }

    /**
     * Callbacks for the host: onBack leaves, onDelete passes the category's apps, onSave passes
     * the old and new names plus the added and removed apps.
     */
    public interface AppCategorySelectListener {
        void onBack();

        void onDelete(int categoryId, Collection<AppInfo> removedApps);

        void onSave(int categoryId, String oldCategoryName, String newCategoryName, Collection<AppInfo> addedApps, Collection<AppInfo> removedApps);
    }

    StateListener stateManagerListener = new StateListener() {
        @Override
        public void onStateTransitionStart(ILauncherState iLauncherState) {
        }

        @Override
        public void onStateTransitionComplete(ILauncherState iLauncherState) {
            // Dismisses the confirm dialog once the launcher has finished moving to OVERVIEW.
            if (iLauncherState == LauncherState.OVERVIEW) {
                hideDialog();
            }
        }
    };

    /**
     * An unchanged title with no added or removed apps leaves at once; any change asks for
     * confirmation first. It always returns true, so the press counts as handled.
     */
    boolean onBackPressed() {
        if (TextUtils.equals(mTitleEditor.getText(), mCategoryName)
                && mAdapter.getAddApps().isEmpty()
                && mAdapter.getRemoveApps().isEmpty()) {
            back();
        } else {
            createNewDialog();
            showDialog();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from staying on screen while the fragment is not in
        // the foreground.
        hideDialog();
    }

    /**
     * The existing dialog is reused unless dark mode has changed since it was built. For example,
     * one built in light mode is dismissed and rebuilt after a switch to dark mode. The positive
     * button saves and the negative button discards through back.
     */
    private void createNewDialog() {
        boolean isDarkMode = DeviceConfigs.isDarkMode();
        if (mDialog != null && mLastDarkMode == isDarkMode) {
            return;
        }
        hideDialog();
        mDialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.category_edit_back_confirm_dialog_content)
                .setPositiveButton(R.string.category_edit_back_confirm_dialog_positive_button, (dialog, which) -> save())
                .setNegativeButton(R.string.category_edit_back_confirm_dialog_negative_button, (dialog, which) -> back())
                .create();
        mLastDarkMode = isDarkMode;
    }

    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
