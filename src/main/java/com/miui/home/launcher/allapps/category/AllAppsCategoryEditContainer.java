/*
 * Hosts the category edit screen inside the launcher's all-apps view. It finds the
 * AppCategorySelectFragment declared in its layout and acts as that fragment's listener. Saving,
 * or confirming a delete, turns the fragment's result into model update tasks queued on the
 * launcher model, then switches the category container back to its list. Becoming visible
 * refreshes the fragment's list once its RecyclerView is idle. Back presses and becoming hidden
 * dismiss any open delete dialog, and resetView empties the adapter's list.
 */
package com.miui.home.launcher.allapps.category;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.home.app.R;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.model.CategoryAppsUpdateTask;
import com.miui.home.launcher.model.CategoryNameUpdateTask;
import com.miui.home.launcher.model.CategoryRemoveTask;
import com.miui.home.model.api.IModel;

import java.util.ArrayList;
import java.util.Collection;

import miuix.appcompat.app.AlertDialog;

public class AllAppsCategoryEditContainer extends FrameLayout implements AppCategorySelectFragment.AppCategorySelectListener {
    private BaseLauncher mLauncher;

    private AppCategorySelectFragment mFragment;
    private AlertDialog dialog;

    public AllAppsCategoryEditContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The launcher is looked up from this view at construction and used later for the fragment
        // lookup and for navigation.
        mLauncher = BaseLauncher.getLauncher(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FragmentManager fragmentManager = mLauncher.getSupportFragmentManager();
        // The fragment is found by id, so it must exist in the layout by the time inflation
        // finishes. Setting the listener here routes every later callback to this container.
        mFragment = (AppCategorySelectFragment) fragmentManager.findFragmentById(R.id.app_category_edit_fragment);
        mFragment.setAppCategorySelectListener(this);

        // Focus given to the container is passed on to the fragment's active list, so focus ends
        // up on the list rather than on the frame.
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && getActiveRecyclerView() != null) {
                getActiveRecyclerView().requestFocus();
            }
        });
    }

    public void updateCategory(int categoryId) {
        mFragment.updateCategory(categoryId);
    }

    @Override
    public void onBack() {
        mLauncher.getAppsView().getCategoryContainer().switchToList();
    }

    @Override
    public void onDelete(final int categoryId, final Collection<AppInfo> apps) {
        // The dialog is kept in a field so hideDialog can dismiss it. Each delete request replaces
        // the reference with a new dialog.
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.auto_delete_category_dialog_title)
                .setMessage(R.string.auto_delete_category_dialog_content)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    // Removal goes through the model's task queue, and the view returns to the
                    // list without waiting for the task.
                    IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryRemoveTask(categoryId, apps));
                    onBack();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    @Override
    public void onSave(final int categoryId, String oldName, String newName, Collection<AppInfo> selectedApps, Collection<AppInfo> unselectedApps) {
        // TextUtils.equals treats two nulls as equal, so a rename task is queued only when the
        // text actually differs.
        if (!TextUtils.equals(oldName, newName)) {
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryNameUpdateTask(categoryId, newName));
        }
        // The apps task is queued only when apps were added or removed. When both change, the
        // rename task is queued first.
        if (!selectedApps.isEmpty() || !unselectedApps.isEmpty()) {
            IModel.Companion.getInstance().getLauncherModel().enqueueModelUpdateTask(new CategoryAppsUpdateTask(categoryId, selectedApps, unselectedApps));
        }
        onBack();
    }

    public int getCurrentCategoryId() {
        return mFragment.getCategoryId();
    }

    public RecyclerView getActiveRecyclerView() {
        return mFragment.getActiveRecyclerView();
    }

    public boolean onBackPressed() {
        // Any open dialog is dismissed first, and the fragment's answer decides whether the back
        // press was consumed.
        hideDialog();
        return mFragment.onBackPressed();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            return;
        }

        final RecyclerView rv = getActiveRecyclerView();
        if (rv == null || rv.getAdapter() == null) {
            return;
        }

        // Posting defers the refresh past the current pass. The adapter is fetched again inside
        // run because it may have been removed in the meantime.
        rv.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.Adapter adapter = rv.getAdapter();
                if (adapter == null) {
                    return;
                }
                // Retry later while the list is laying out or scrolling
                if (rv.isComputingLayout() || rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    // The same runnable is reposted until layout ends and scrolling stops, because
                    // RecyclerView rejects data-set notifications while it is computing a layout.
                    rv.post(this);
                    return;
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This runs when an ancestor becomes hidden while this view itself stays visible, so the
        // dialog does not remain over a hidden screen.
        if (getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
            hideDialog();
        }
    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void resetView() {
        // Before inflation has found the fragment there is nothing to clear. Submitting an empty
        // list removes all shown items.
        if (mFragment == null) {
            return;
        }
        AppCategorySelectAdapter adapter = mFragment.getAdapter();
        if (adapter != null) {
            adapter.submitList(new ArrayList<>(), null);
        }
    }
}
