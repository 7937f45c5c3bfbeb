package com.miui.home.launcher;

import android.content.Context;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.home.dragdrop.IDragObject;
import com.miui.home.launcher.uninstall.UninstallDialogViewContainer;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog at the top of the screen that collects the apps dragged onto uninstall: shows them
 * with Cancel and OK, and on OK uninstalls every app not taken back; on cancel puts them back.
 */
public class UninstallDialog extends FrameLayout {
    private final ArrayList<ShortcutInfo> mInfos = new ArrayList<>();
    private final ArrayList<View> mRemovedViews = new ArrayList<>();
    private final UninstallDialogViewContainer mViewContainer;
    private final DeleteIconContainer mDeleteIconContainer;
    private BaseLauncher mLauncher;

    public UninstallDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mDeleteIconContainer = new DeleteIconContainer(context);
        mDeleteIconContainer.setId(R.id.delete_icon_container);
        mViewContainer = (UninstallDialogViewContainer) LayoutInflater.from(context)
                .inflate(R.layout.shortcut_uninstall_dialog, mDeleteIconContainer, false);
        mDeleteIconContainer.addView(mViewContainer);
        content.addView(mDeleteIconContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(context);
        cancel.setId(R.id.btnCancel);
        cancel.setText(android.R.string.cancel);
        Button ok = new Button(context);
        ok.setId(R.id.btnOk);
        ok.setText(R.string.uninstall);
        buttons.addView(cancel);
        buttons.addView(ok);
        content.addView(buttons);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    /** Adds the dragged item to the apps to uninstall. */
    public void bindItem(IDragObject dragObject) {
        if (dragObject.getDragInfo() instanceof ShortcutInfo && !mInfos.contains(dragObject.getDragInfo())) {
            mInfos.add((ShortcutInfo) dragObject.getDragInfo());
        }
    }

    /**
     * Takes the dragged item's view off its screen while the dialog decides; when deleting, the
     * item leaves the database too and is not kept in the dialog.
     */
    public void removeDragItem(IDragObject dragObject, ItemInfo info, boolean delete) {
        View view = dragObject.getDragView() == null ? null : dragObject.getDragView().getContent();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            mRemovedViews.add(view);
        }
        if (delete) {
            mInfos.remove(info);
            if (mLauncher != null) {
                mLauncher.getModel().deleteItemFromDatabase(mLauncher, info);
            }
        }
    }

    /** Shows the bound apps and the title that counts them. */
    public void setTitle() {
        mViewContainer.bindShortcut(getContext(), new ArrayList<>(mInfos));
    }

    public void initConfirmCheckboxStatus() {
        CheckBox checkBox = getConfirmCheckbox();
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    public CheckBox getConfirmCheckbox() {
        return mViewContainer.getConfirmCheckbox();
    }

    public List<ShortcutInfo> getAllInfos() {
        return new ArrayList<>(mInfos);
    }

    public int getUninstallItemCount() {
        return mInfos.size();
    }

    /**
     * The index of the first app that needs a second confirmation (one installed for another user,
     * as a dual app), or -1 when none does.
     */
    public int checkUninstallApp() {
        for (int i = 0; i < mInfos.size(); i++) {
            if (mInfos.get(i).getUser() != null && !Process.myUserHandle().equals(mInfos.get(i).getUser())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows or hides the dialog; hiding after OK uninstalls every bound app except the ones taken
     * back in cancelInfos.
     */
    public void onShow(boolean show, boolean canceled, List<ShortcutInfo> cancelInfos) {
        setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // Measured at the content's own height, which the show animation stretches the dialog to.
            int width = getWidth() > 0 ? getWidth() : ((View) getParent()).getWidth();
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        if (show || canceled) {
            return;
        }
        List<ShortcutInfo> uninstalled = new ArrayList<>(mInfos);
        if (cancelInfos != null) {
            uninstalled.removeAll(cancelInfos);
        }
        if (mLauncher != null) {
            mLauncher.getUninstallController().uninstallApps(uninstalled);
        }
        mInfos.clear();
        mRemovedViews.clear();
    }

    /** Gives the apps back: their icons return to where they were; the dialog's list is emptied when asked. */
    public void cancelUninstall(boolean needRemoveItem) {
        if (mLauncher != null) {
            for (ShortcutInfo info : mInfos) {
                View view = findRemovedView(info);
                if (view != null && view.getParent() == null) {
                    mLauncher.getWorkspace().addInScreen(view, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY);
                }
            }
        }
        mRemovedViews.clear();
        if (needRemoveItem) {
            mInfos.clear();
        }
    }

    private View findRemovedView(ShortcutInfo info) {
        for (View view : mRemovedViews) {
            if (view.getTag() == info) {
                return view;
            }
        }
        return null;
    }

    public void onScreenSizeChanged() {
        requestLayout();
    }

    public void setContentAlpha(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    /** Sets the dialog's height, as its show animation grows it. */
    public void stretctHeightTo(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** The part of the dialog holding the icons, scaled and faded by the show animation. */
    public static class DeleteIconContainer extends FrameLayout {
        public DeleteIconContainer(Context context) {
            super(context);
        }
    }
}
