/*
 * Throttles a window's vsync delivery by turning a target frame rate into a divisor of the display
 * refresh rate. setVsyncRate rounds refresh over target into a count and hands it to the
 * choreographer stub; resetVsyncRate hands over 0 and re-requests vsync. Window-mode and
 * display-refresh changes do not act inline: they post messages, which the handler then runs on
 * its looper. mVsyncSet and mCurrentCount suppress repeated counts, and mVsyncScheduled tracks a
 * pending idle message. initialize must come first, because it enables the controller and supplies
 * the choreographer.
 */
package android.view;

import android.app.WindowConfiguration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.android.internal.policy.DecorView;
import com.android.internal.util.FastMath;

public class VsyncRateControllerStubImpl implements VsyncRateControllerStub {

    private final static String TAG = "ViewRootImpl";

    private static final boolean DBG = true;

    /**
     * Message codes dispatched by VsyncRateControllerHandler.
     */
    private static final int MSG_SET_VSYNC_RATE_DEFAULT = 2000;
    private static final int MSG_RESET_VSYNC_RATE = 2001;
    private static final int MSG_SET_VSYNC_RATE_IDLE = 2002;

    /**
     * Added to the timestamp given to scheduleSetVsyncRateOnIdle to get the delivery time.
     */
    private static final long IDLE_TIMER_DELAY_MS = 2000;
    private static final int VSYNC_REQUEST_NONE = 0;

    private float mCurrentRefreshRate;
    private ChoreographerStub mChoreographer;
    private String mBasePackageName;
    private long mLastUserInputTime = SystemClock.uptimeMillis();
    private String DecorViewLogTag = "DecorView";

    /**
     * True after setVsyncRate has handed a count to the choreographer, false again after
     * resetVsyncRate.
     */
    private boolean mVsyncSet = false;
    private boolean mVsyncScheduled = false;
    private boolean mEnabled = false;

    /**
     * Last count handed over, compared to drop repeats.
     */
    private int mCurrentCount = 0;

    private static final float DEFAULT_TARGET_FRAMERATE = 60f;

    /**
     * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
     * constructs this controller, and its messages run there.
     */
    final VsyncRateControllerHandler mHandler = new VsyncRateControllerHandler();

    final class VsyncRateControllerHandler extends Handler {
         @Override
         public void handleMessage(Message msg) {
             // The default and idle messages both apply the 60 fps target.
             switch (msg.what) {
                 case MSG_SET_VSYNC_RATE_DEFAULT:
                     setVsyncRateDefault();
                     break;
                 case MSG_RESET_VSYNC_RATE:
                     resetVsyncRate();
                     break;
                 case MSG_SET_VSYNC_RATE_IDLE:
                     setVsyncRateDefault();
                     break;
                 default:
                     super.handleMessage(msg);
             }
         }

         @Override
         public String getMessageName(Message msg) {
             switch (msg.what) {
                 case MSG_SET_VSYNC_RATE_DEFAULT:
                     return "MSG_SET_VSYNC_RATE_DEFAULT";
                 case MSG_RESET_VSYNC_RATE:
                     return "MSG_RESET_VSYNC_RATE";
                 case MSG_SET_VSYNC_RATE_IDLE:
                     return "MSG_SET_VSYNC_RATE_IDLE";
                 default:
                     return super.getMessageName(msg);
             }
         }
    }

    public void initialize(ViewRootImpl viewRoot, ChoreographerStub chor) {
        mChoreographer = chor;
        mBasePackageName = viewRoot.mBasePackageName;
        // Refresh rate is captured here; after this only onDisplayChanged updates it.
        mCurrentRefreshRate = viewRoot.mDisplay.getRefreshRate();
        if (!mEnabled) {
            mEnabled = true;
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setVsyncRateDefault() {
        setVsyncRate(DEFAULT_TARGET_FRAMERATE);
    }

    public void setVsyncRate(float rate) {
        if (!mEnabled) return;

        // A pending idle message is removed before any new rate is applied.
        if (mVsyncScheduled) {
            cancelSetVsyncRate();
        }

        // For example, 120 Hz over 60 gives 2, and 144 Hz over 60 gives 2.4, which rounds to 2.
        final int count = FastMath.round(mCurrentRefreshRate / rate);

        // A negative count arises only from a negative rate or refresh rate.
        if (count < 0) {
            Log.e(TAG, mBasePackageName + ": setVsyncRate: Invalid value, rate = " + count);
            return;
        }

        // Repeats are skipped only while a rate is active; after a reset, the same count is handed
        // over again.
        if (mVsyncSet && count == mCurrentCount) {
            Log.d(TAG, mBasePackageName + ": setVsyncRate: Ignore duplicate value, rate ="
                + count + ", current rate = " + mCurrentCount);
            return;
        }

        mChoreographer.setVsyncRate(count);
        mVsyncSet = true;
        mCurrentCount = count;

        if (DBG) Log.d(TAG, mBasePackageName + ": setVsyncRate: rate =" + count);
    }

    public void resetVsyncRate() {
        // With no rate active there is nothing to undo, so requestVsyncRate is skipped as well.
        if (!mVsyncSet) return;

        if (mVsyncScheduled) {
            cancelSetVsyncRate();
        }

        // Reset to default
        mChoreographer.setVsyncRate(0);
        mVsyncSet = false;

        if (DBG) Log.d(TAG, mBasePackageName + ": resetVsyncRate: rate =0");

        mChoreographer.requestVsyncRate();
    }

    public void cancelSetVsyncRate() {
        // Removes only idle messages; queued default or reset messages still run.
        mHandler.removeMessages(MSG_SET_VSYNC_RATE_IDLE);
        mVsyncScheduled = false;
    }

    public void scheduleSetVsyncRateOnIdle(long now) {
        Message msg = mHandler.obtainMessage(MSG_SET_VSYNC_RATE_IDLE);
        // Asynchronous messages are not held back by sync barriers in the looper.
        msg.setAsynchronous(true);
        // sendMessageAtTime uses the uptime clock, so now must come from SystemClock.uptimeMillis.
        mHandler.sendMessageAtTime(msg, now + IDLE_TIMER_DELAY_MS);
        mVsyncScheduled = true;
    }

    public void onWindowFocusChanged(View decorView, boolean hasWindowFocus, boolean inTouchMode) {
        boolean isDecorView = decorView instanceof DecorView;
    }

    public void onInputEvent(InputEvent event, View decorView, boolean hadWindowFocus) {
    }

    public void onWindowModeChanged(int oldwindowmode, int windowmode) {
        // Entering freeform applies the default rate and leaving it resets; changes between other
        // modes do nothing.
        if (windowmode != oldwindowmode) {
            if (windowmode == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_VSYNC_RATE_DEFAULT));
                Log.d(DecorViewLogTag, mBasePackageName + ": setVsyncRate "
                        + " windowmode is " + windowmode + "; oldwindowmode is " + oldwindowmode);
            } else if (oldwindowmode == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RESET_VSYNC_RATE));
                Log.d(DecorViewLogTag, mBasePackageName + ": resetVsyncRate "
                        + " windowmode is " + windowmode + "; oldwindowmode is " + oldwindowmode);
            }
        }
    }

    public void onDisplayChanged(float refreshRate) {
      // Acts only while a rate is active. The new refresh rate is stored before the reset is
      // posted, so the next setVsyncRate computes its count from it.
      if (mVsyncSet && mEnabled && refreshRate != mCurrentRefreshRate) {
        Log.d(TAG, mBasePackageName + ": setVsyncRate"
            + " onDisplayChanged. currentRefreshRate = " + refreshRate);
        mCurrentRefreshRate = refreshRate;
        Message msg = mHandler.obtainMessage(MSG_RESET_VSYNC_RATE);
        mHandler.sendMessage(msg);
      }
    }

}
