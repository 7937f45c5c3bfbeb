/*
 * Hooks input events for a view root. onInputEvent swallows knock-tool motion events, otherwise
 * logs key and motion events and warns when an event arrives more than 2500 ms after its
 * timestamp. The debug verbosity is a static level recomputed from the flags of every motion event
 * and read by the log helpers, so their output follows the most recent motion event. Back-key
 * tracking spans three calls: markBackKeyEventInterceptedPending at dispatch, onBackPressed if the
 * app reaches it, then logBackKeyEventIntercepted to report. init must succeed before
 * onBatchedInputEventPending can return true, because mLowLatency stays null otherwise.
 */
package android.view;

import android.app.ActivityThreadStub;
import android.app.Application;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import miui.hardware.input.overscroller.FlingEventReporter;
import miui.os.DeviceFeature;

public class InputEventManagerImpl implements InputEventManagerStub {
    private static final String TAG_INPUT = "MIUIInput";
    /**
     * Bits tested in MotionEvent flags: the first two pick the debug level in
     * checkTouchInputLevel, and the third marks events that isOneway reports.
     */
    private static final int AMOTION_EVENT_FLAG_DEBUGINPUT_MAJAR = 0x200000;
    private static final int AMOTION_EVENT_FLAG_DEBUGINPUT_DETAIL = 0x400000;
    private static final int AMOTION_EVENT_FLAG_ONEWAY = 0x2000000;
    /**
     * Key events with a repeat count above this are not logged, so a held key logs only repeats 0
     * through 5.
     */
    private static final int LOG_MAX_REPEAT_COUNT = 5;
    public static final int TOOL_TYPE_KNOCK = 32;
    /**
     * Counts ACTION_MOVE events since the last UP or CANCEL; it is static, so gestures in
     * different windows of the process share it.
     */
    private static int mMoveCount = 0;

    private static final int DEBUG_INPUT_NO = 0;
    private static final int DEBUG_INPUT_MAJAR = 1;
    private static final int DEBUG_INPUT_DETAIL = 2;
    private static int mDebugInput = DEBUG_INPUT_NO ;

    /**
     * Pending is true only between a qualifying back-key up event and the next marker call;
     * intercepted defaults to true.
     */
    private static boolean mBackKeyInterceptedPending = false;
    private static boolean mBackKeyIntercepted = true;

    private LowLatency mLowLatency;

    /**
     * Without device support this returns before creating mLowLatency, so
     * onBatchedInputEventPending will always return false.
     */
    public void init(String basePackageName) {
        if (!DeviceFeature.SUPPORT_LOW_LATENCY) return;
        mLowLatency = LowLatency.getInstance();
        mLowLatency.initAppConfig(basePackageName);
    }

    /**
     * Returns true when the event is consumed, in which case the logging and latency check are
     * skipped.
     */
    public boolean onInputEvent(InputEvent event, String windowName) {
        if (shouldIntercept(event)) {
            return true;
        }
        logOnInputEvent(event, windowName);
        checkScoutStateOnInputEvent(event, windowName);
        return false;
    }

    public boolean isOneway(InputEvent event) {
        boolean oneway = false;
        if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            int eventFlags = motionEvent.getFlags();
            if ((eventFlags & AMOTION_EVENT_FLAG_ONEWAY) != 0) {
                oneway = true;
                // Oneway events skip finishInputEvent
                if ((eventFlags & AMOTION_EVENT_FLAG_DEBUGINPUT_DETAIL) != 0) {
                    Log.d(TAG_INPUT, "[OnewayMode] skip finishInputEvent");
                }
            }
        }

        return oneway;
    }

    public void logMIUIInputMessage(String message) {
        Log.i(TAG_INPUT, message);
    }

    public void logMIUIInputMajorMessage(String message) {
        // Prints only at the MAJAR level, so a DETAIL level prints nothing here.
        if (mDebugInput == DEBUG_INPUT_MAJAR) {
            Log.d(TAG_INPUT, message);
        }
    }

    public void logMIUIInputDetailMessage(String message) {
        if (mDebugInput == DEBUG_INPUT_DETAIL) {
            Log.d(TAG_INPUT, message);
        }
    }

    @Override
    public void logMIUIInputMajorOrDetailMessage(String message) {
        if (mDebugInput == DEBUG_INPUT_DETAIL || mDebugInput == DEBUG_INPUT_MAJAR) {
            Log.d(TAG_INPUT, message);
        }
    }

    public void markBackKeyEventInterceptedPending(
            KeyEvent event,
            Window.Callback callback,
            int featureId) {
        // Any other event clears the pending mark but leaves mBackKeyIntercepted unchanged.
        if (callback != null
                && featureId < 0
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            // Back key event may or may not be intercepted by the app
            // Assume the back key event is intercepted by the app now
            mBackKeyInterceptedPending = true;
            mBackKeyIntercepted = true;
        } else {
            mBackKeyInterceptedPending = false;
        }
    }

    public void logBackKeyEventIntercepted() {
        // Trace: mark on back up sets pending and intercepted; if onBackPressed then runs,
        // intercepted becomes false and nothing is logged; if it never runs, the warning is logged
        // and pending is cleared.
        if (mBackKeyInterceptedPending && mBackKeyIntercepted) {
            // The back key event is intercepted by the app
            mBackKeyInterceptedPending = false;
            mBackKeyIntercepted = true;
            Log.w(TAG_INPUT, "Back key is intercepted by the app");
        } else {
            return;
        }
    }

    @Override
    public void onBackPressed() {
        if (mBackKeyInterceptedPending) {
            // The pending back key reached onBackPressed, so it was not intercepted
            mBackKeyIntercepted = false;
        } else {
            // Without a pending back key, the state resets to intercepted so the next cycle starts
            // from the default.
            mBackKeyIntercepted = true;
        }
    }

    public boolean onBatchedInputEventPending(int source) {
        int mask = InputDevice.SOURCE_TOUCHSCREEN;
        // All touchscreen bits must be present: SOURCE_TOUCHSCREEN (0x1002) passes, while
        // SOURCE_MOUSE (0x2002) shares 0x2 but lacks 0x1000 and returns false.
        if ((source & mask) == InputDevice.SOURCE_TOUCHSCREEN && mLowLatency != null) {
           return mLowLatency.getLowLatencyEnable();
        }
        return false;
    }

    // ==================== Tool Methods ====================

    private boolean shouldIntercept(InputEvent event) {
        if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            // Only pointer 0's tool type is checked; every action of a knock event is swallowed,
            // but only ACTION_DOWN is logged.
            if (motionEvent.getToolType(0) == TOOL_TYPE_KNOCK) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i("InputEventManagerStub", "finish input event because first knock");
                }
                return true;
            }
        }
        return false;
    }

    private void logOnInputEvent(InputEvent event, String windowName) {
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            if (keyEvent.getRepeatCount() <= LOG_MAX_REPEAT_COUNT) {
                Log.i(TAG_INPUT,
                        "[KeyEvent] ViewRootImpl windowName '" + windowName + "', " + event.toString() + ", phoneEventTime=" + eventTimeToPhoneEventTime(event.getEventTime()));
            }
        } else if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            // The level is updated before logging, so this event's own flags decide how verbosely
            // it is logged.
            checkTouchInputLevel(motionEvent.getFlags());

            int action = motionEvent.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                FlingEventReporter.getInstance().enqueueFlingEvent(Application.getProcessName(), 0);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                mMoveCount++;
            }

            // The DETAIL level logs every motion event, moves included; other levels log only
            // DOWN, UP and CANCEL at info.
            if (mDebugInput == DEBUG_INPUT_DETAIL) {
                Log.d(TAG_INPUT,
                        "[MotionEvent] ViewRootImpl windowName '" + windowName + "', " + event.toString()
                                + ", phoneEventTime=" + eventTimeToPhoneEventTime(event.getEventTime()) + " moveCount:" + mMoveCount);
            } else if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                Log.i(TAG_INPUT, "[MotionEvent] ViewRootImpl windowName '" + windowName + "', " + getMotionStr(motionEvent) + " moveCount:" + mMoveCount);
            }
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                // The reset comes after logging, so the UP or CANCEL line still shows the
                // gesture's move total.
                mMoveCount = 0;
            }
        }
    }

    private void checkTouchInputLevel(int eventFlags) {
        // MAJAR is tested first, so when both bits are set the MAJAR level wins.
        if ((eventFlags & AMOTION_EVENT_FLAG_DEBUGINPUT_MAJAR) != 0) {
            mDebugInput = DEBUG_INPUT_MAJAR;
        } else if ((eventFlags & AMOTION_EVENT_FLAG_DEBUGINPUT_DETAIL) != 0) {
            mDebugInput = DEBUG_INPUT_DETAIL;
        } else {
            mDebugInput = DEBUG_INPUT_NO;
        }
    }

    /**
     * Logs the action, pointer ids and times, without coordinates.
     */
    private String getMotionStr(MotionEvent event) {
        StringBuilder msg = new StringBuilder();

        msg.append("{ action=").append(MotionEvent.actionToString(event.getAction()));
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            msg.append(", id[").append(i).append("]=").append(event.getPointerId(i));
        }
        msg.append(", pointerCount=").append(count);
        msg.append(", eventTime=").append(event.getEventTime());
        msg.append(", downTime=").append(event.getDownTime());
        msg.append(", phoneEventTime=").append(eventTimeToPhoneEventTime(event.getEventTime()));
        msg.append(" }");
        return msg.toString();
    }

    private String eventTimeToPhoneEventTime(long eventTime) {
        // Convert event time base from SystemClock#uptimeMillis to System#currentTimeMillis
        long uptimeMillis = SystemClock.uptimeMillis();
        // Example: uptime 10000 and eventTime 9800 give an age of 200, so the wall-clock time
        // minus 200 ms is when the event happened.
        long age = uptimeMillis - eventTime;
        long phoneEventTime = System.currentTimeMillis() - age;
        return formatCurrentTime(phoneEventTime);
    }

    private static String formatCurrentTime(long phoneEventTime) {
        // Formats only the time of day in the default time zone, with a new formatter built on
        // each call.
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss.SSS");
        Date curDate = new Date(phoneEventTime);
        return formater.format(curDate);
    }

    private void checkScoutStateOnInputEvent(InputEvent event, String windowName) {
        long uptimeMillis = SystemClock.uptimeMillis();
        long eventTime = event.getEventTime();
        long inputEventDispatchTimeInMillis = uptimeMillis - eventTime;
        // Only latency strictly above 2500 ms triggers this; for example 2600 logs a warning and
        // passes 2600, cast to int, on to ActivityThreadStub.
        if (inputEventDispatchTimeInMillis > 2500) {
            Log.w(TAG_INPUT, "AnrScout input event latency is " + inputEventDispatchTimeInMillis + ", windowName '" + windowName + "'");
            // Collect some ANR information when the event stream pipeline is blocked
            ActivityThreadStub.get().checkScoutStateOnInputEvent((int)inputEventDispatchTimeInMillis);
        }
    }
}
