/*
 * Drives a navigation gesture as a hierarchical Android StateMachine whose enter, exit and
 * processMessage calls all run on the looper of TouchInteractionService.GESTURE_EXECUTOR. Message
 * 1 leaves InitState for one of eight paths chosen by arg1. Inside a path, message 2 can move a
 * drag state into its hold child, and for home and recents back again. Message 3 forwards moves,
 * and messages 4 through 10 end the gesture through one perform call on the shared NavStubView.
 * App paths first wait in AppWaitToDragState or HalfAppWaitToDragState for message 11 or 14,
 * recording any early end and replaying it once dragging starts, with delayed messages 12 and 16
 * acting as timeouts. Every processMessage returns true, so a parent state never receives its
 * child's messages.
 */
package com.miui.home.recents;

import android.os.Message;
import android.util.Log;

import com.android.internal.util.IState;
import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.recents.views.RecentsView;

public class GestureStateMachine extends StateMachine {
    /**
     * Target of every action and query the states make; assigned in the constructor and shared by
     * all of them.
     */
    NavStubView mNavStubView;
    /**
     * Set to true only in AppWaitToDragState.enter, and lowered there by messages 11, 14, 15 or
     * 16; half-screen app gestures never raise it.
     */
    private boolean mIsWaitingCallback = false;

    /**
     * One instance per state, created with the machine; transitions target these exact objects,
     * and canUpdateEndRect compares against them by identity.
     */
    private InitState mInitState = new InitState();
    private HomeDragState mHomeDragState = new HomeDragState();
    private HalfHomeDragState mHalfHomeDragState = new HalfHomeDragState();
    private HomeHoldState mHomeHoldState = new HomeHoldState();
    private HalfHomeHoldState mHalfHomeHoldState = new HalfHomeHoldState();

    private AppWaitToDragState mAppWaitToDragState = new AppWaitToDragState();
    private HalfAppWaitToDragState mHalfAppWaitToDragState = new HalfAppWaitToDragState();

    private AppDragState mAppDragState = new AppDragState();
    private HalfAppDragState mHalfAppDragState = new HalfAppDragState();

    private AppTaskHoldState mAppTaskHoldState = new AppTaskHoldState();
    private HalfAppTaskHoldState mHalfAppTaskHoldState = new HalfAppTaskHoldState();

    private QuickSwitchTaskHoldState mQuickSwitchTaskHoldState = new QuickSwitchTaskHoldState();
    private HalfQuickSwitchTaskHoldState mHalfQuickSwitchTaskHoldState = new HalfQuickSwitchTaskHoldState();


    //recents panel
    private RecentsDragState mRecentsDragState = new RecentsDragState();
    private HalfRecentsDragState mHalfRecentsDragState = new HalfRecentsDragState();
    private RecentsHoldState mRecentsHoldState = new RecentsHoldState();
    private HalfRecentsHoldState mHalfRecentsHoldState = new HalfRecentsHoldState();


    /**
     * Passing the gesture executor's looper puts every state callback on that thread.
     * addState(child, parent) builds the tree: InitState is the root, each drag or wait state
     * hangs under it, and each hold state hangs under its drag state.
     */
    protected GestureStateMachine(String name, NavStubView navStubView) {
        super(name, TouchInteractionService.GESTURE_EXECUTOR.getHandler().getLooper());
        mNavStubView = navStubView;
        addState(mInitState);

        addState(mHomeDragState, mInitState);
        addState(mHomeHoldState, mHomeDragState);

        addState(mHalfHomeDragState, mInitState);
        addState(mHalfHomeHoldState, mHalfHomeDragState);


        // App paths nest three deep. Because AppDragState is a child of AppWaitToDragState, moving
        // from wait to drag exits nothing and does not rerun the wait state's enter; the wait
        // state stays active beneath it.
        addState(mAppWaitToDragState, mInitState);
        addState(mAppDragState, mAppWaitToDragState);
        addState(mAppTaskHoldState,mAppDragState);

        addState(mHalfAppWaitToDragState, mInitState);
        addState(mHalfAppDragState, mHalfAppWaitToDragState);
        addState(mHalfAppTaskHoldState, mHalfAppDragState);

        // Quick-switch paths start in a hold-type state with no drag parent and no message 2
        // handling, so no message moves them to another state.
        addState(mQuickSwitchTaskHoldState, mInitState);
        addState(mHalfQuickSwitchTaskHoldState, mInitState);

        addState(mRecentsDragState, mInitState);
        addState(mRecentsHoldState, mRecentsDragState);

        addState(mHalfRecentsDragState, mInitState);
        addState(mHalfRecentsHoldState, mHalfRecentsDragState);

        // start() comes last so the whole tree and the initial state are in place before InitState
        // is entered.
        setInitialState(mInitState);
        start();
    }

    /**
     * Drops every pending message and callback on the machine's handler, including the delayed 12
     * and 16 posted by AppWaitToDragState; it does nothing when there is no handler.
     */
    public void removeCallbacksAndMessage() {
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
    }

    private void logMsg(String string) {
        Log.w("GestureStateMachine", string);
    }

    /**
     * Cancels queued messages of one code, for example a pending 12, and leaves every other
     * message in place.
     */
    public void removeMessage(int what) {
        removeMessages(what);
    }

    /**
     * True only while the machine sits in InitState or AppWaitToDragState, that is, before a
     * full-screen app gesture has reached its drag or hold state. Every half, home, recents and
     * quick-switch state yields false.
     */
    public boolean canUpdateEndRect() {
        final IState currentState = getCurrentState();
        Log.i("GestureStateMachine", "getCurrentState = " + currentState);
        return currentState == mAppWaitToDragState || currentState == mInitState;
    }

    /**
     * The switch takes effect only after the current processMessage returns, so messages sent
     * during the same handler call are processed by the new state.
     */
    public void transitionStateTo(IState iState) {
        transitionTo(iState);
    }

    @Override
    public void sendMessage(int what) {
        super.sendMessage(what);
    }

    /**
     * Cancels the pending 12 and 16 that AppWaitToDragState.enter posted, then queues what. Unless
     * 12 has already fired, hasBeenTimeout then stays false, so a stored end type is replayed
     * instead of finished directly.
     */
    public void sendMessageAndRemoveTimeout(int what) {
        super.removeMessages(12);
        super.removeMessages(16);
        super.sendMessage(what);
    }

    @Override
    public void sendMessage(int what, int action) {
        super.sendMessage(what, action);
    }

    public boolean isWaitingCallback() {
        return mIsWaitingCallback;
    }

    /**
     * Root state and resting point. Only message 1 acts: arg1 100 to 103 picks the home, app,
     * recents or quick-switch path, and 104 to 107 picks their half variants. Any other arg1
     * leaves the machine here, and any other message is consumed and ignored.
     */
    private class InitState extends State {
        public boolean processMessage(Message message) {
            logMsg("InitState msg=" + message.what);
            if (message.what == 1) {
                if (message.arg1 == 101) {
                    transitionStateTo(mAppWaitToDragState);
                } else if (message.arg1 == 105) {
                    transitionStateTo(mHalfAppWaitToDragState);
                } else if(message.arg1 == 100){
                    transitionStateTo(mHomeDragState);
                } else if(message.arg1 == 104){
                    transitionStateTo(mHalfHomeDragState);
                } else if(message.arg1 == 102){
                    transitionStateTo(mRecentsDragState);
                }  else if(message.arg1 == 106){
                    transitionStateTo(mHalfRecentsDragState);
                } else if(message.arg1 == 103){
                    transitionStateTo(mQuickSwitchTaskHoldState);
                } else if(message.arg1 == 107){
                    transitionStateTo(mHalfQuickSwitchTaskHoldState);
                }
                // Runs for every message 1, whatever arg1 was, after the transition is requested
                // but before it takes effect.
                mNavStubView.startTailCatcher();
            }
            return true;
        }
    }

    /**
     * Every end message from 4 to 10 lands on performHomeToHome here; only the hold child tells
     * them apart.
     */
    private class HomeDragState extends State{

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HomeDragState msg=" + msg.what);
            switch (msg.what){
                case 2:
                    // The state changes only when NavStubView agrees; otherwise message 2 is
                    // dropped and the drag continues.
                    if(mNavStubView.isToHomeHoldState()){
                        transitionStateTo(mHomeHoldState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveHomeDrag();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    mNavStubView.performHomeToHome();
                    break;
            }
            return true;
        }
    }

    /**
     * Same handling as HomeDragState, except that message 2 leads to HalfHomeHoldState.
     */
    private class HalfHomeDragState extends State{

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfHomeDragState msg = " + msg.what);
            switch (msg.what){
                case 2:
                    if(mNavStubView.isToHomeHoldState()){
                        transitionStateTo(mHalfHomeHoldState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveHomeDrag();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    mNavStubView.performHomeToHome();
                    break;
            }
            return true;
        }
    }

    /**
     * enter and exit pair enterHomeHoldState with exitHomeHoldState, so any way out of the hold,
     * including message 2 back to HomeDragState, undoes the hold setup.
     */
    private class HomeHoldState extends State{

        @Override
        public void enter() {
            logMsg("HomeHoldState enter");
            mNavStubView.enterHomeHoldState();
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HomeHoldState msg = " + msg.what);
            switch (msg.what){
                case 2:
                    // HomeDragState is the parent, so this transition only exits the hold state,
                    // and the next messages reach the drag handling again.
                    if(mNavStubView.isToHomeDragState()){
                        transitionStateTo(mHomeDragState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveHomeTaskHold();
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                    mNavStubView.performHomeToHome();
                    break;
                case 7:
                    // Message 7 tries the first task only when the quick-switch gesture is
                    // supported; otherwise it ends at home like 4, 5, 6 and 8.
                    if(RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()){
                        mNavStubView.startFirstTaskOrToHome();
                    } else{
                        mNavStubView.performHomeToHome();
                    }
                    break;
                case 9:
                    // Message 9 adds canPerformQuickSwitch to the same test.
                    if(RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()&&
                            mNavStubView.canPerformQuickSwitch()){
                        mNavStubView.startFirstTaskOrToHome();
                    } else {
                        mNavStubView.performHomeToHome();
                    }
                    break;
                case 10:
                    // Message 10 needs all three checks to quick switch; if any fails, isSafeArea
                    // picks home over recents. Example: with support and canPerformQuickSwitch
                    // true but isOverDistanceThread false, outside the safe area, the result is
                    // performHomeToRecents.
                    if(RecentsAndFSGestureUtils.isSupportQuickSwitchGesture()&&
                            mNavStubView.canPerformQuickSwitch()&&
                      mNavStubView.isOverDistanceThread()){
                        mNavStubView.startFirstTaskOrToHome();
                    } else {
                        if(mNavStubView.isSafeArea()) {
                            mNavStubView.performHomeToHome();
                        } else {
                            mNavStubView.performHomeToRecents();
                        }
                    }
                    break;
            }
            return true;
        }

        @Override
        public void exit() {
            logMsg("HomeHoldState exit");
            mNavStubView.exitHomeHoldState();
        }
    }

    /**
     * Uses the same NavStubView enter and exit calls as HomeHoldState but has no quick-switch
     * branch. Messages 4 through 9 all go home, and only 10 can reach recents, when outside the
     * safe area.
     */
    private class HalfHomeHoldState extends State{

        @Override
        public void enter() {
            logMsg("HalfHomeHoldState enter");
            mNavStubView.enterHomeHoldState();
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfHomeHoldState msg = " + msg.what);
            switch (msg.what){
                case 2:
                    if(mNavStubView.isToHomeDragState()){
                        transitionStateTo(mHalfHomeDragState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveHomeTaskHold();
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                    mNavStubView.performHomeToHome();
                    break;
                case 7:
                    mNavStubView.performHomeToHome();
                    break;
                case 9:
                    mNavStubView.performHomeToHome();
                    break;
                case 10:
                    if(mNavStubView.isSafeArea()){
                        mNavStubView.performHomeToHome();
                    } else {
                        mNavStubView.performHomeToRecents();
                    }
                    break;
            }
            return true;
        }

        @Override
        public void exit() {
            logMsg("HalfHomeHoldState exit");
            mNavStubView.exitHomeHoldState();
        }
    }

    /**
     * Holds a full-screen app gesture until message 11 or 14 runs onRecentsAnimationStart. Moves
     * meanwhile go to onAppMoveWithoutRecentLeash, and end messages that arrive first are only
     * recorded and acted on later.
     */
    private class AppWaitToDragState extends State {
        /**
         * Set by message 12; cleared on every enter and by message 14.
         */
        private boolean hasBeenTimeout = false;

        /**
         * Code of the latest end message seen while waiting, or -1 while the finger is still down;
         * a later end message overwrites an earlier one.
         */
        private int mMsgUpType = -1;

        public void enter() {
            logMsg("AppWaitToDragState enter");
            mMsgUpType = -1;
            hasBeenTimeout = false;
            mIsWaitingCallback = true;

            // Example: with isUseSimpleAnim true, 12 arrives 1200 ms after entry, otherwise after
            // 800 ms. exit does not cancel it; if it arrives after the move to AppDragState, that
            // state ignores it.
            int delayTime = DeviceLevelUtils.isUseSimpleAnim() ? 1200 : 800;
            sendMessageDelayed(12, delayTime);
            // Message 16 is posted after 5000 ms when isSupportRecentTransitionConsume is true,
            // otherwise after 1500 ms, and in this state it only lowers the waiting flag.
            sendMessageDelayed(16, DeviceConfig.isSupportRecentTransitionConsume() ?
                    5000L : 1500L);
        }

        /**
         * With a timeout already seen and a gesture already ended, it finishes directly. Otherwise
         * it cancels 12 and either starts the drag or replays the stored end. Example: a stored 7
         * gives a transition plus queued 3 and 7, so AppDragState moves and then calls
         * performAppToApp with the left task index. A stored 4 or 10 falls to the default branch
         * and finishes directly.
         */
        private void onRecentsAnimationStart() {
            mIsWaitingCallback = false;
            // Message 16 would only lower the waiting flag, which was already lowered one line
            // above.
            removeMessages(16);
            // A timeout alone does not block dragging: with mMsgUpType still -1 the else branch
            // starts the drag anyway.
            if (hasBeenTimeout && mMsgUpType != -1) {
                mNavStubView.finishRecentsActivityDirectly();
            } else {
                removeMessages(12);
                if (mMsgUpType != -1) {
                    switch (mMsgUpType) {
                        case 5:
                            // A stored 5 goes home from here without entering AppDragState.
                            mNavStubView.enableInputProxy();
                            mNavStubView.performAppToHome();
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            mNavStubView.enableInputProxy();
                            // The transition takes effect before the two queued messages are
                            // handled, so AppDragState gets the move first and then the end, as if
                            // the gesture had happened there.
                            transitionStateTo(mAppDragState);
                            sendMessage(3);
                            sendMessage(mMsgUpType);
                            break;
                        default:
                            mNavStubView.finishRecentsActivityDirectly();
                            break;
                    }
                } else {
                    transitionStateTo(mAppDragState);
                }
            }
        }

        @Override
        public boolean processMessage(Message msg) {

            logMsg("AppWaitToDragState msg=" + msg.what + ", mMsgUpType = " + mMsgUpType);

            switch (msg.what) {
                case 3:
                    mNavStubView.onAppMoveWithoutRecentLeash();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    mMsgUpType = msg.what;
                    // Once the timeout has fired, ending the gesture finishes at once instead of
                    // waiting for message 11.
                    if (hasBeenTimeout) {
                        mNavStubView.finishRecentsActivityDirectly();
                    }
                    break;
                case 11:
                    onRecentsAnimationStart();
                    break;
                case 12:
                    // If the gesture has already ended, finish now; otherwise the flag makes the
                    // next end message, or a later 11 with an end stored, finish directly.
                    hasBeenTimeout = true;
                    if (mMsgUpType != -1) {
                        mNavStubView.finishRecentsActivityDirectly();
                    }
                    break;
                case 14:
                    // Clearing the flag first makes onRecentsAnimationStart treat this like an
                    // on-time 11, so a stored end is replayed even after a timeout.
                    hasBeenTimeout = false;
                    onRecentsAnimationStart();
                    break;
                case 15:
                case 16:
                    // 15 and 16 only lower the waiting flag; the state, the stored end type and
                    // any pending 12 stay as they are.
                    mIsWaitingCallback = false;
                    break;

            }
            return true;
        }
    }

    /**
     * Half-screen counterpart of the wait state. Move messages (3) are dropped while waiting,
     * because no case handles them here.
     */
    private class HalfAppWaitToDragState extends State {
        private int mMsgUpType = -1;

        @Override
        public void enter() {
            logMsg("HalfAppWaitToDragState enter");
            mMsgUpType = -1;
            // There is a single 500 ms timeout here, with no second delayed message and no change
            // to mIsWaitingCallback.
            sendMessageDelayed(12, 500L);
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfAppWaitToDragState msg = " + msg.what);

            switch (msg.what) {
                // Uses the same replay scheme as the full-screen state. 6 to 9 are replayed in
                // HalfAppDragState after a queued 3, 5 goes straight to performHalfAppToHome, and
                // 4 or 10 finish through finishSoscRecentsActivityDirectly.
                case 11:
                    removeMessages(12);
                    if (mMsgUpType != -1) {
                        switch (mMsgUpType) {
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                transitionStateTo(mHalfAppDragState);
                                sendMessage(3);
                                sendMessage(mMsgUpType);
                                break;
                            case 5:
                                mNavStubView.performHalfAppToHome();
                                break;
                            default:
                                mNavStubView.finishSoscRecentsActivityDirectly();
                                break;
                        }
                    } else {
                        transitionStateTo(mHalfAppDragState);
                    }
                    break;
                case 12:
                    // The timeout does not wait for 11: with no end stored it moves on to
                    // HalfAppDragState at once, and a later 11 arriving there is ignored.
                    if (mMsgUpType == -1) {
                        transitionStateTo(mHalfAppDragState);
                    } else {
                        mNavStubView.finishSoscRecentsActivityDirectly();
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    mMsgUpType = msg.what;
                    break;

            }
            return true;
        }
    }

    /**
     * End messages map to a target. 4 goes to the current position, 5 home, 6 right and 7 left. 8
     * and 9 take right or left only when canPerformQuickSwitch, otherwise home. 10 picks the
     * current position inside the safe area, else recents.
     */
    private class AppDragState extends State {
        private int lastWhat = -1;

        public boolean processMessage(Message msg) {
            logMsg("AppDragState msg=" + msg.what);
            switch (msg.what) {
                case 2:
                    if(mNavStubView.isToAppHoldState(false)) {
                        // The latest move is applied before switching so the hold state starts
                        // from the current finger position.
                        mNavStubView.actionMoveAppDrag(false);
                        transitionStateTo(mAppTaskHoldState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveAppDrag(false);
                    break;
                case 4:
                    mNavStubView.performAppToApp(mNavStubView.getCurrentPositionTaskIndex());
                    break;
                case 5:
                    mNavStubView.performAppToHome();
                    break;
                case 8:
                    if(mNavStubView.canPerformQuickSwitch()){
                        mNavStubView.performAppToApp(mNavStubView.getRightTaskIndex());
                    } else {
                        mNavStubView.performAppToHome();
                    }
                    break;
                case 6:
                    mNavStubView.performAppToApp(mNavStubView.getRightTaskIndex());
                    break;
                case 7:
                    mNavStubView.performAppToApp(mNavStubView.getLeftTaskIndex());
                    break;
                case 10:
                    if(mNavStubView.isSafeArea()) {
                        mNavStubView.performAppToApp(mNavStubView.getCurrentPositionTaskIndex());
                    } else {
                        mNavStubView.performAppToRecents(false);
                    }
                    break;
                case 9:
                    if(mNavStubView.canPerformQuickSwitch()){
                        mNavStubView.performAppToApp(mNavStubView.getLeftTaskIndex());
                    } else {
                        mNavStubView.performAppToHome();
                    }
                    break;
            }
            lastWhat = msg.what;
            return true;
        }
    }

    /**
     * Every end except 5 and an out-of-safe-area 10 calls performHalfAppToHalfApp. isSplitMode
     * decides whether the index follows the direction or is always
     * getQuickSwitchOrRunningTaskIndex. Example: message 7 in split mode uses getLeftTaskIndex;
     * outside split mode it uses the quick-switch-or-running index.
     */
    private class HalfAppDragState extends State {

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfAppDragState msg = " + msg.what);

            switch (msg.what) {
                case 2:
                    // Passes true where AppDragState passes false, and pushes no final move before
                    // switching.
                    if(mNavStubView.isToAppHoldState(true)) {
                        transitionStateTo(mHalfAppTaskHoldState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveAppDrag(false);
                    break;
                case 4:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getCurrentPositionTaskIndex());
                    } else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 5:
                    mNavStubView.performHalfAppToHome();
                    break;
                case 6:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getRightTaskIndex());
                    } else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 7:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getLeftTaskIndex());
                    } else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                // 8 and 9 fall back to home only in split mode when canPerformQuickSwitch is
                // false; outside split mode they never go home.
                case 8:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        if(mNavStubView.canPerformQuickSwitch()){
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getRightTaskIndex());
                        } else {
                            mNavStubView.performHalfAppToHome();
                        }
                    } else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 9:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        if(mNavStubView.canPerformQuickSwitch()){
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getLeftTaskIndex());
                        } else {
                            mNavStubView.performHalfAppToHome();
                        }
                    } else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 10:
                    if(mNavStubView.isSafeArea()) {
                        if(GestureSoscController.getInstance().isSplitMode()) {
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getCurrentPositionTaskIndex());
                        } else {
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                        }
                    } else {
                        mNavStubView.performHalfAppToRecents(false);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Once 13 arrives the flag stays set and every later message is dropped until the next entry,
     * because enter() resets it.
     */
    private class AppTaskHoldState extends State {
        /**
         * Read before the switch, so while set even move messages are swallowed.
         */
        boolean interceptMessage = false;

        @Override
        public void enter() {
            logMsg("AppTaskHoldState enter");
            interceptMessage = false;
            mNavStubView.enterAppHoldState();
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("AppTaskHoldState msg=" + msg.what);
            if (interceptMessage) {
                Log.i("GestureStateMachine", "Abort message has been received, intercept the subsequence messages");
                return true;
            }
            switch (msg.what) {
                case 3:
                    mNavStubView.actionMoveAppDrag(true);
                    break;
                case 4:
                    mNavStubView.performAppToApp(mNavStubView.getCurrentPositionTaskIndex());
                    break;
                case 5:
                    mNavStubView.performAppToHome();
                    break;
                case 8:
                    if(mNavStubView.canPerformQuickSwitch()){
                        mNavStubView.performAppToApp(mNavStubView.getRightTaskIndex());
                    } else {
                        mNavStubView.performAppToHome();
                    }
                    break;
                case 9:
                    if(mNavStubView.canPerformQuickSwitch()){
                        mNavStubView.performAppToApp(mNavStubView.getLeftTaskIndex());
                    } else {
                        mNavStubView.performAppToHome();
                    }
                    break;
                case 6:
                    mNavStubView.performAppToApp(mNavStubView.getRightTaskIndex());
                    break;
                // The recents fallback here uses the no-argument performAppToRecents, where
                // AppDragState passes false.
                case 10:
                    if(mNavStubView.isSafeArea()) {
                        mNavStubView.performAppToApp(mNavStubView.getCurrentPositionTaskIndex());
                    } else {
                        mNavStubView.performAppToRecents();
                    }
                    break;
                case 7:
                    mNavStubView.performAppToApp(mNavStubView.getLeftTaskIndex());
                    break;
                // The flag is set before going home, so whatever is queued behind 13, including
                // another 13, cannot start a second action from this state.
                case 13:
                    interceptMessage = true;
                    mNavStubView.performAppToHome();
                    break;
            }
            return true;
        }
    }

    /**
     * No message 2 case and no exit hook: once entered, the state changes only through a
     * transition requested outside its own handlers.
     */
    private class HalfAppTaskHoldState extends State {

        @Override
        public void enter() {
            logMsg("HalfAppTaskHoldState enter");
            // In half split mode, enter only asks the recents view to check its task stack and
            // skips enterAppHoldState; with no launcher it returns early.
            if(SoscSplitScreenController.getInstance().isHalfSplitMode()) {
                BaseLauncher launcher = Application.getLauncher();
                if(launcher == null) return;
                RecentsView recentsView = launcher.getRecentsView();
                if(recentsView != null){
                    recentsView.checkTaskStackViewValid(false);
                }
            } else {
                mNavStubView.enterAppHoldState();
            }
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfAppTaskHoldState msg = " + msg.what);

            switch (msg.what) {
                case 3:
                    mNavStubView.actionMoveHalfAppTaskHold();
                    break;
                case 4:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getCurrentPositionTaskIndex());
                    }else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 5:
                    mNavStubView.performHalfAppToHome();
                    break;
                case 8:
                    // In split mode, 8 and 6 use getQuickSwitchTaskIndex(-1) and 9 and 7 use
                    // getQuickSwitchTaskIndex(1), not HalfAppDragState's right and left getters; 8
                    // and 9 still need canPerformQuickSwitch or they go home.
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        if(mNavStubView.canPerformQuickSwitch()) {
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(-1));
                        } else {
                            mNavStubView.performHalfAppToHome();
                        }
                    }else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 9:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        if(mNavStubView.canPerformQuickSwitch()) {
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(1));
                        } else {
                            mNavStubView.performHalfAppToHome();
                        }
                    }else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 6:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(-1));
                    }else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 7:
                    if(GestureSoscController.getInstance().isSplitMode()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(1));
                    }else {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                    }
                    break;
                case 10:
                    if(mNavStubView.isSafeArea()) {
                        if(GestureSoscController.getInstance().isSplitMode()) {
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getCurrentPositionTaskIndex());
                        }else {
                            mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchOrRunningTaskIndex());
                        }
                    } else {
                        // Passes true where HalfAppDragState passes false.
                        mNavStubView.performHalfAppToRecents(true);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Entered straight from InitState with arg1 103. Unlike AppDragState, 8 and 9 never check
     * canPerformQuickSwitch: 6 and 8 always take the right task, and 7 and 9 the left.
     */
    private class QuickSwitchTaskHoldState extends State {

        @Override
        public boolean processMessage(Message msg) {
            logMsg("QuickSwitchTaskHoldState msg=" + msg.what);
            switch (msg.what) {
                case 3:
                    mNavStubView.actionMoveQuickSwitchTaskHold();
                    break;
                case 4:
                    mNavStubView.performAppToApp(mNavStubView.getCurrentPositionTaskIndex());
                    break;
                case 5:
                    mNavStubView.performAppToHome();
                    break;
                case 8:
                    mNavStubView.performAppToApp(mNavStubView.getRightTaskIndex());
                    break;
                case 7:
                    mNavStubView.performAppToApp(mNavStubView.getLeftTaskIndex());
                    break;
                case 6:
                    mNavStubView.performAppToApp(mNavStubView.getRightTaskIndex());
                    break;
                case 10:
                    if(mNavStubView.isSafeArea()) {
                        mNavStubView.performAppToApp(mNavStubView.getCurrentPositionTaskIndex());
                    } else {
                        mNavStubView.performAppToRecents();
                    }
                    break;
                case 9:
                    mNavStubView.performAppToApp(mNavStubView.getLeftTaskIndex());
                    break;
            }
            return true;
        }
    }

    /**
     * Always calls performHalfAppToHalfApp with getQuickSwitchTaskIndex, using -1 for 6 and 8 and
     * 1 for 7 and 9, with no isSplitMode check.
     */
    private class HalfQuickSwitchTaskHoldState extends State {

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfQuickSwitchTaskHoldState msg = " + msg.what);

            switch (msg.what) {
                case 3:
                    mNavStubView.actionMoveQuickSwitchTaskHold();
                    break;
                case 4:
                    mNavStubView.performHalfAppToHalfApp(mNavStubView.getCurrentPositionTaskIndex());
                    break;
                case 5:
                    mNavStubView.performHalfAppToHome();
                    break;
                case 6:
                    mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(-1));
                    break;
                case 7:
                    mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(1));
                    break;
                case 8:
                    mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(-1));
                    break;
                case 9:
                    mNavStubView.performHalfAppToHalfApp(mNavStubView.getQuickSwitchTaskIndex(1));
                    break;
                case 10:
                    if(mNavStubView.isSafeArea()) {
                        mNavStubView.performHalfAppToHalfApp(mNavStubView.getCurrentPositionTaskIndex());
                    } else {
                        mNavStubView.performHalfAppToRecents(true);
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * 5 is the only end that goes home; every other end resets recents through
     * performRecentsRest(false).
     */
    private class RecentsDragState extends State {

        @Override
        public boolean processMessage(Message msg) {
            logMsg("RecentsDragState msg=" + msg.what);
            switch(msg.what){
                case 2:
                    if(mNavStubView.isToRecentsHoldState()) {
                        transitionStateTo(mRecentsHoldState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveRecentsDrag();
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    mNavStubView.performRecentsRest(false);
                    break;
                case 5:
                    mNavStubView.performRecentsToHome();
                    break;
            }
            return true;
        }
    }

    /**
     * Same handling as RecentsDragState, except that message 2 leads to HalfRecentsHoldState.
     */
    private class HalfRecentsDragState extends State{

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfRecentsDragState msg = " + msg.what);
            switch(msg.what){
                case 2:
                    if(mNavStubView.isToRecentsHoldState()) {
                        transitionStateTo(mHalfRecentsHoldState);
                    }
                    break;
                case 3:
                    mNavStubView.actionMoveRecentsDrag();
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    mNavStubView.performRecentsRest(false);
                    break;
                case 5:
                    mNavStubView.performRecentsToHome();
                    break;
            }
            return true;
        }
    }

    /**
     * In the hold, 10 joins 5 in going home, and the other ends call performRecentsRest(true).
     * Move messages (3) are ignored, and enter and exit bracket the hold, so going back on message
     * 2 runs exitRecentsHoldState.
     */
    private class RecentsHoldState extends State {

        @Override
        public void enter() {
            logMsg("RecentsHoldState enter");
            mNavStubView.enterRecentsHoldState();
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("RecentsHoldState msg=" + msg.what);
            switch(msg.what){
                case 2:
                    if(mNavStubView.isToRecentsDrag()){
                        transitionStateTo(mRecentsDragState);
                    }
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    mNavStubView.performRecentsRest(true);
                    break;
                case 5:
                case 10:
                    mNavStubView.performRecentsToHome();
                    break;
            }
            return true;
        }

        @Override
        public void exit() {
            logMsg("RecentsHoldState exit");
            mNavStubView.exitRecentsHoldState();
        }
    }

    /**
     * Same as RecentsHoldState, but it passes true to the NavStubView enter and exit calls and
     * returns to HalfRecentsDragState.
     */
    private class HalfRecentsHoldState extends State{

        @Override
        public void enter() {
            logMsg("HalfRecentsHoldState enter");
            mNavStubView.enterRecentsHoldState(true);
        }

        @Override
        public boolean processMessage(Message msg) {
            logMsg("HalfRecentsHoldState msg = " + msg.what);

            switch(msg.what){
                case 2:
                    if(mNavStubView.isToRecentsDrag()){
                        transitionStateTo(mHalfRecentsDragState);
                    }
                    break;
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                    mNavStubView.performRecentsRest(true);
                    break;
                case 5:
                case 10:
                    mNavStubView.performRecentsToHome();
                    break;
            }
            return true;
        }

        @Override
        public void exit() {
            logMsg("HalfRecentsHoldState exit");
            mNavStubView.exitRecentsHoldState(true);
        }
    }
}
