/*
 * A row holding a switch that turns work mode on or off, where checked means no profile is in
 * quiet mode. Tapping the row or the switch changes the checked state. onCheckedChanged then
 * disables the switch and requests quiet mode on an IO thread. Back on the main thread it either
 * re-reads the real state or, on error, re-enables and reverts the switch. Pending requests live
 * in mDisposables and are cleared on detach, and each attach resyncs the switch from the user
 * manager. Showing or hiding the row goes through setVisibility(int, boolean), which needs a
 * FolderCling that allows the switch.
 */
package com.miui.home.folder.workfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.miui.home.launcher.AccessibilityAdaptHelper;
import com.miui.home.folder.FolderCling;
import com.miui.home.folder.R;
import com.miui.home.folder.utils.FolderBottomViewAnimManager;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.state.api.IStateCenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class WorkSwitchLinearLayout extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Holds pending quiet-mode subscriptions so their callbacks can be dropped when the view
     * leaves the window.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private WorkModeSlidingButton mSwitchButton;
    private FolderBottomViewAnimManager mWorkSwitchManager;
    /**
     * Last known state: true when no profile is in quiet mode. Checked changes equal to it are
     * treated as echoes and ignored.
     */
    private boolean mIsWorkModeOn;
    private FolderCling mFolderCling;
    private Context mContext;

    public WorkSwitchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mSwitchButton = (WorkModeSlidingButton) findViewById(R.id.switch_button);
        mWorkSwitchManager = new FolderBottomViewAnimManager(this);

        boolean modeOn = !UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
        mIsWorkModeOn = modeOn;
        mSwitchButton.setChecked(modeOn);
        // The listener is attached after the initial setChecked, so inflating never issues a
        // quiet-mode request.
        mSwitchButton.setOnCheckedChangeListener(this);
        setOnClickListener(this);
        setSwitchItemViewAccessibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests cleared on detach never settle, so the switch is synced to the real state.
        mIsWorkModeOn = !UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
        mSwitchButton.setCheckedEnabled(true);
        // The value equals mIsWorkModeOn, so onCheckedChanged returns early and no request is
        // sent.
        mSwitchButton.setChecked(mIsWorkModeOn);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposing stops the result callbacks from reaching this view after detach. A request
        // already running on the IO thread may still complete.
        mDisposables.clear();
        super.onDetachedFromWindow();
    }

    public void setFolderCling(FolderCling folderCling) {
        mFolderCling = folderCling;
    }

    public void setVisibility(int visibility, boolean force) {
        // Does nothing without a cling, when the cling disallows the switch, or during normal
        // editing unless force is true. Otherwise it clips the cling bottom and fades alpha in or
        // out.
        if (null == mFolderCling || !mFolderCling.isWorkSwitchCanBeShown()) {
            return;
        }
        if (IStateCenter.Companion.getInstance().isInNormalEditing() && force == false) {
            return;
        }
        super.setVisibility(visibility);
        mFolderCling.clipFolderClingBottom(visibility == VISIBLE);
        mWorkSwitchManager.startAlphaAnim(visibility == VISIBLE, null);
    }

    @Override
    public void onClick(View v) {
        // Flips from the stored state rather than the button's current state, and the request
        // itself is made in onCheckedChanged.
        mSwitchButton.setChecked(!mIsWorkModeOn);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips resets that only restore the known state, such as those in executeException,
        // onWorkModeChange and onAttachedToWindow.
        if (isChecked == mIsWorkModeOn) {
            return;
        }
        mSwitchButton.setCheckedEnabled(false);

        // Quiet mode is the inverse of the switch: checking it requests quiet mode false. The call
        // runs on the IO scheduler and the result is handled on the main thread.
        Disposable d = Observable.fromCallable(() -> executeBackgroundTask(!isChecked))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        status -> switchSuccess(),
                        error -> executeException());

        mDisposables.add(d);
    }

    private int executeBackgroundTask(boolean isEnable) {
        UserManagerCompat.getInstance(mContext).requestQuietModeEnabled(mContext, isEnable);
        // The constant result only gives fromCallable a non-null value to emit, since RxJava 2
        // does not allow null.
        return 0;
    }

    private void switchSuccess(){
        // Reads the actual state back instead of trusting isChecked. The switch stays disabled
        // here until onWorkModeChange or the next attach enables it.
        mIsWorkModeOn = !UserManagerCompat.getInstance(getContext()).isAnyProfileQuietModeEnabled();
    }

    private void executeException() {
        // Re-enables the switch and reverts it to the last known state. Because that equals
        // mIsWorkModeOn, the setChecked echo causes no new request.
        mSwitchButton.setCheckedEnabled(true);
        mSwitchButton.setChecked(mIsWorkModeOn);
    }

    public void onWorkModeChange(boolean workModeOn) {
        // The field is updated before setChecked, so the resulting callback is ignored as an echo.
        mIsWorkModeOn = workModeOn;
        mSwitchButton.setCheckedEnabled(true);
        mSwitchButton.setChecked(workModeOn);
    }

    private void setSwitchItemViewAccessibility() {
        // Makes the whole row announce itself as a switch labelled with the work_switch string.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        AccessibilityAdaptHelper.setSwitchItemViewAccessibility(
                this, getContext().getResources().getString(R.string.work_switch), mSwitchButton);
    }
}
