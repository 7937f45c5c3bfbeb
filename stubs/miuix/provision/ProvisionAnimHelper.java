package miuix.provision;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the miuix provision library (not served): links a setup page to the setup
 * wizard's page-turn animation. No animation service is reachable from this stand-in, so no
 * animation ever runs: a step reports its start to the listener at once, on the given handler.
 */
public class ProvisionAnimHelper {
    /** Type of {@link #goNextStep}: the next button. */
    public static final int STEP_NEXT = 0;
    /** Type of {@link #goNextStep}: the skip button. */
    public static final int STEP_SKIP = 1;

    public interface AnimListener {
        void onAminEnd();

        void onAminServiceConnected();

        void onNextAminStart();

        void onBackAnimStart();

        void onSkipAminStart();
    }

    private final Handler mHandler;
    private boolean mRegistered;
    private AnimListener mListener;
    private int mAnimY;

    public ProvisionAnimHelper(Context context, Handler handler) {
        mHandler = handler;
    }

    public void setAnimListener(AnimListener listener) {
        mListener = listener;
    }

    /** Looks for the animation service; there is none to bind, so nothing connects. */
    public void registerAnimService() {
        mRegistered = true;
    }

    public void unregisterAnimService() {
        mRegistered = false;
        mListener = null;
    }

    public boolean isRegistered() {
        return mRegistered;
    }

    /** The top of the area that the animation would move, in pixels. */
    public void setAnimY(int y) {
        mAnimY = y;
    }

    public int getAnimY() {
        return mAnimY;
    }

    public void goNextStep(int type) {
        mHandler.post(() -> {
            if (mListener != null) {
                if (type == STEP_SKIP) {
                    mListener.onSkipAminStart();
                } else {
                    mListener.onNextAminStart();
                }
            }
        });
    }

    public void goBackStep() {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onBackAnimStart();
            }
        });
    }

    /** No animation runs, so none is ever in progress. */
    public boolean isAnimEnded() {
        return true;
    }
}
