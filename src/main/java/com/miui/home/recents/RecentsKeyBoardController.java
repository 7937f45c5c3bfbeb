/*
 * Tracks Alt+Tab shortcut actions. If the combination is held at least 200 ms, recents opens in
 * overview with a first task selected; a shorter press runs the keyboard quick switch instead.
 * Releasing after a hold asks the listener to exit and launch. While that overview is up, arrow
 * keys and Alt+(Shift+)Tab become RecentsKeyEvent values for the one registered listener. State
 * lives in a lazily created singleton whose public flags and selected task other code reads.
 */
package com.miui.home.recents;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.dock.v3.dependencies.KeyboardInputServiceImpl;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.views.TaskStackView;
import com.msa.sdk.tool.GlobalHolder;

import java.util.List;

public class RecentsKeyBoardController {
    /**
     * Created on the first getInstance call; no locking is used.
     */
    private static RecentsKeyBoardController sInstance = null;
    /**
     * Only one listener is held, and adding another replaces it.
     */
    private KeyEventListener mListener;
    public Task mFirstTask;
    public int idxInFirstEnter;
    private boolean isAltTabRunning = false;
    /**
     * Posted 200 ms after a press; it opens the overview only if no release has cleared
     * isAltTabRunning in the meantime.
     */
    private final Runnable mAltTabHoldRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAltTabRunning) {

                Log.d("RecentsKeyBoardController", "Alt+Tab hold for >200ms");
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> enterOverView());
            }
        }
    };
    /**
     * Press time; a release less than 200 ms later counts as a quick switch.
     */
    private long mFirstAltTabReceiveTime = 0;

    /**
     * Set by enterOverView and cleared by exitAltTabModeAndLaunch; it gates handleKeyEvent.
     */
    public boolean enterByAltTab = false;

    public boolean actionEnter = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final KeyboardInputServiceImpl mKeyboardInputService = new KeyboardInputServiceImpl();

    public boolean isLauncherVisible() {
        return isLauncherVisible;
    }

    public boolean isLauncherVisible = true;

    public boolean isInOverView() {
        return isInOverView;
    }

    public boolean isInOverView = false;


    public enum RecentsKeyEvent {
        ENTER_OVERVIEW,
        EXIT_OVERVIEW,
        MOVE_TO_LEFT,
        MOVE_TO_RIGHT,
        MOVE_TO_UP,
        MOVE_TO_DOWN,
        MOVE_TO_PRE,
        MOVE_TO_NEXT,
    }

    public interface KeyEventListener {
        boolean onKeyEvent(RecentsKeyEvent recentsKeyEvent);
    }

    public static RecentsKeyBoardController getInstance() {
        if (sInstance == null) {
            sInstance = new RecentsKeyBoardController();
        }
        return sInstance;
    }

    public void addKeyEventListener(KeyEventListener listener) {
        mListener = listener;
    }

    public void removeKeyEventListener() {
        mListener = null;
    }

    public void setEnterByAltTab(boolean enter) {
        enterByAltTab = enter;
    }

    public int getFirstIndex() {

        return idxInFirstEnter;
    }

    /**
     * Despite the name, this resets the stored index to -1.
     */
    public void setFirstIndex() {

        idxInFirstEnter = -1;
    }

    /**
     * A press removes any pending hold runnable before posting a new one, so repeated presses
     * restart the 200 ms window. For a press at t, a release at t+150 triggers the quick switch,
     * while a release at t+500 comes after the runnable already ran at t+200, so it exits and
     * launches.
     */
    public void handleKeyboardAction(String action) {
        switch (action) {
            case "SHOW_RECENT_APPS":
                Log.d("RecentsKeyBoardController", "ACTION_SHOW_RECENT: ");
                mFirstAltTabReceiveTime = System.currentTimeMillis();
                isAltTabRunning = true;
                mHandler.removeCallbacks(mAltTabHoldRunnable);
                mHandler.postDelayed(mAltTabHoldRunnable, 200);
                break;
            case "HIDE_RECENT_APPS":
                isAltTabRunning = false;
                Log.d("RecentsKeyBoardController", "ACTION_HIDE_RECENT: ");
                long timeDiff = System.currentTimeMillis() - mFirstAltTabReceiveTime;
                mHandler.removeCallbacks(mAltTabHoldRunnable);
                if (timeDiff < 200) {
                    Log.d("RecentsKeyBoardController", "quick switch by alt_tab ");
                    mKeyboardInputService.dispatchSuperKeyDoubleClick();

                    if (!LauncherModeController.isLaptopMode()
                            && !GestureSoscController.getInstance().isHalfSplitMode()) {
                        // Posted to the main looper; it reaches KeyboardInputHandler through the
                        // recents implementation.
                        mHandler.post(() -> Application.getLauncherApplication().getRecentsImpl()
                                .getKeyboardInputHandler().startSwitchTaskByKeyboard());
                    }

                } else {
                    Log.d("RecentsKeyBoardController", "Release ALT");
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> exitAltTabModeAndLaunch());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The method does nothing during a window animation or half-split mode, while a gesture is
     * being recognized, or while the task menu is showing. Launcher visibility and overview state
     * are recorded before recents is shown.
     */
    public void enterOverView() {
        BaseRecentsImpl recentsImpl = Application.getInstance().getRecentsImpl();
        Launcher launcher = Application.getLauncher();
        TaskStackView stackView = launcher != null ? launcher.getTaskStackView() : null;
        if (StateManager.Companion.getInstance().isWindowAnimRunning()
                || SoscSplitScreenController.getInstance().isHalfSplitMode()
                || (recentsImpl != null && recentsImpl.getGestureModeDetector() != null
                && recentsImpl.getGestureModeDetector().isRecognizing())
                || (stackView != null && stackView.isShowingMenu())) {
            return;
        }

        isLauncherVisible = Application.getLauncher() != null &&
                Application.getLauncher().hasBeenResumed();
        // getLauncher is checked for null here as well, as just above.
        isInOverView = Application.getLauncher() != null
                && Application.getLauncher().isInState(LauncherState.OVERVIEW);

        List<Task> tasks = RecentsModel.getInstance(GlobalHolder.getApplicationContext()).getTaskList();

        int taskCount = tasks.size();
        enterByAltTab = true;
        TouchInteractionService.showRecentsView();
        // With no tasks, recents is still shown, but no task is chosen and the listener is not
        // told.
        if (taskCount == 0) {
            return;
        }

        if (Application.getLauncher() != null) {
            // The start index is the normal-plus-mini window count, or 0 when that count equals
            // taskCount. With 5 tasks and a count of 2 it is 2; a hidden launcher moves it to 3,
            // and the clamp keeps it at or below 4.
            idxInFirstEnter = Application.getLauncher().getNomralAndMiniWindowNum() != taskCount ? Application.getLauncher().getNomralAndMiniWindowNum() : 0;

        }

        if (!isLauncherVisible && taskCount > idxInFirstEnter) {
            ++idxInFirstEnter; // 桌面不可见时先选中下一个app
        }

        // Keeps the index inside the task list after the increment above.
        if (idxInFirstEnter > taskCount -1 ){

            idxInFirstEnter = taskCount -1;
        }

        // The chosen task is stored before the listener receives ENTER_OVERVIEW.
        mFirstTask =  tasks.get(idxInFirstEnter);

        actionEnter = true;
        if (mListener != null) {
            mListener.onKeyEvent(RecentsKeyEvent.ENTER_OVERVIEW);
        }
    }

    /**
     * Acts only after an Alt+Tab entry while the launcher is in overview, and clears the flag
     * before notifying EXIT_OVERVIEW.
     */
    public void exitAltTabModeAndLaunch() {
        if (!enterByAltTab) {
            return;
        }
        Launcher launcher = Application.getLauncher();
        if (launcher == null || !launcher.isInState(LauncherState.OVERVIEW)) {
            return;
        }

        enterByAltTab = false;
        if (mListener != null) {
            mListener.onKeyEvent(RecentsKeyEvent.EXIT_OVERVIEW);
        }
    }

    /**
     * Only the first key-down (repeat count 0) in an Alt+Tab overview is mapped. The result is
     * whether the listener consumed the event; Tab without Alt and all other keys return false.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        if (mListener == null) {
            return false;
        }
        int action = keyEvent.getAction();
        int keyCode = keyEvent.getKeyCode();
        if (action == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0 && enterByAltTab &&
                Application.getLauncher().isInState(LauncherState.OVERVIEW)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:

                    if (keyEvent.isAltPressed()) {
                         return  mListener.onKeyEvent(keyEvent.isShiftPressed() ?
                                RecentsKeyEvent.MOVE_TO_PRE : RecentsKeyEvent.MOVE_TO_NEXT);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    return mListener.onKeyEvent(RecentsKeyEvent.MOVE_TO_UP);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return mListener.onKeyEvent(RecentsKeyEvent.MOVE_TO_RIGHT);
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return mListener.onKeyEvent(RecentsKeyEvent.MOVE_TO_DOWN);
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    return mListener.onKeyEvent(RecentsKeyEvent.MOVE_TO_LEFT);
                default:
                    break;
            }
        }
        return false;
    }
}
