package miuix.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the miuix appcompat library (not served): the action bar of an activity. Title,
 * up button and visibility go to the window's platform action bar, if it has one; the expand
 * state (0 collapsed, 1 expanded large title) and resizability are kept here.
 */
public class ActionBar {
    public static final int STATE_COLLAPSE = 0;
    public static final int STATE_EXPAND = 1;

    private final Activity mActivity;
    private int mExpandState = STATE_COLLAPSE;
    private boolean mResizable;
    private boolean mHomeAsUp;

    public ActionBar(Activity activity) {
        mActivity = activity;
    }

    private android.app.ActionBar platform() {
        return mActivity.getActionBar();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mHomeAsUp = showHomeAsUp;
        if (platform() != null) {
            platform().setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public boolean isDisplayHomeAsUpEnabled() {
        return mHomeAsUp;
    }

    public void setExpandState(int state) {
        mExpandState = state;
    }

    public int getExpandState() {
        return mExpandState;
    }

    public void setResizable(boolean resizable) {
        mResizable = resizable;
    }

    public boolean isResizable() {
        return mResizable;
    }

    public void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }

    public void show() {
        if (platform() != null) {
            platform().show();
        }
    }

    public void hide() {
        if (platform() != null) {
            platform().hide();
        }
    }
}
