/*
 * A row holding a work-mode switch that toggles quiet mode for work profiles; checked means no
 * profile is in quiet mode. mIsWorkModeOn tracks the last known system state and is refreshed on
 * inflate, on attach, after a successful request and through onWorkModeChange. A check change that
 * differs from it disables the button and requests quiet mode on an io thread. Back on the main
 * thread, success re-reads the state and an error reverts the button; pending work is dropped on
 * detach. Visibility changes need the folder cling's permission and run an alpha animation.
 */
package com.miui.home.launcher.folder.workfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.Launcher;
import com.miui.home.library.compat.UserManagerCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WorkSwitchLinearLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Context mContext;
    private FolderCling mFolderCling;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private WorkModeSlidingButton mSwitchButton;
    private boolean mIsWorkModeOn;

    private FolderBottomViewAnimManager mWorkSwitchManager;

    public WorkSwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSwitchButton = findViewById(R.id.switch_button);
        mWorkSwitchManager = new FolderBottomViewAnimManager(this);
        // Work mode counts as on only when no profile has quiet mode enabled.
        mIsWorkModeOn = !UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
        mSwitchButton.setChecked(mIsWorkModeOn);
        mSwitchButton.setOnCheckedChangeListener(this);
        setOnClickListener(this);
        setSwitchItemViewAccessibility();
    }

    public void setFolderCling(FolderCling cling) {
        mFolderCling = cling;
    }

    public void setVisibility(int visibility, boolean withAnim) {
        // Ignored without a cling or when the cling does not allow the switch. During normal
        // editing only animated calls go through.
        if (mFolderCling == null || !mFolderCling.isWorkSwitchCanBeShown()) {
            return;
        }

        Launcher launcher = Application.getLauncher();

        if (launcher.isInNormalEditing() && !withAnim) {
            return;
        }

        super.setVisibility(visibility);
        mWorkSwitchManager.startAlphaAnim(visibility == VISIBLE, null);
    }

    @Override
    public void onClick(View v) {
        // A tap on the row flips the button, which reaches the request logic through
        // onCheckedChanged.
        mSwitchButton.setChecked(!mSwitchButton.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A state equal to the known one sends no request, so setChecked(mIsWorkModeOn) calls made
        // while reverting or attaching do not loop.
        if (isChecked == mIsWorkModeOn) {
            return;
        }

        // The button stays disabled after success as well; it is enabled again in
        // onWorkModeChange, on attach or on error.
        mSwitchButton.setCheckedEnabled(false);
        Disposable disposable = Observable
                .fromCallable(() -> executeBackgroundTask(!isChecked))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        numbers -> {
                            // The emitted value is ignored; only the completion matters.
                            switchSuccess();
                        },
                        exception -> {
                            mSwitchButton.setCheckedEnabled(true);
                            // An error restores the last known state, which the equality check
                            // then ignores.
                            mSwitchButton.setChecked(mIsWorkModeOn);
                        }
                );
        mDisposables.add(disposable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsWorkModeOn = !UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
        mSwitchButton.setCheckedEnabled(true);
        mSwitchButton.setChecked(mIsWorkModeOn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // clear() disposes pending requests so their callbacks do not touch a detached view, and
        // leaves the container usable after a later attach.
        mDisposables.clear();
        super.onDetachedFromWindow();
    }

    private int executeBackgroundTask(boolean isQuiet) {
        UserManagerCompat.getInstance(mContext).requestQuietModeEnabled(mContext, isQuiet);
        // fromCallable must emit a non-null value, so a dummy 0 is returned.
        return 0;
    }

    private void switchSuccess() {
        mIsWorkModeOn = !UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
    }

    public void onWorkModeChange(boolean isWorkModeOn) {
        mIsWorkModeOn = isWorkModeOn;
        mSwitchButton.setCheckedEnabled(true);
        mSwitchButton.setChecked(isWorkModeOn);
    }

    private void setSwitchItemViewAccessibility() {
        // The row itself becomes the accessibility focus, with the inner button hidden by the
        // helper.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        AccessibilityAdaptHelper.setSwitchItemViewAccessibility(
                this,
                getContext().getResources().getString(R.string.work_switch),
                mSwitchButton);
    }
}
