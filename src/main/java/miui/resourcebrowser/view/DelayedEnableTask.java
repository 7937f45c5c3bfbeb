package miui.resourcebrowser.view;

import android.view.View;

/**
 * Enables a button again after its tap was absorbed.
 */
class DelayedEnableTask implements Runnable {
    final ResourceOperationView owner;
    private final View mView;

    DelayedEnableTask(ResourceOperationView view, View button) {
        owner = view;
        mView = button;
    }

    @Override
    public void run() {
        mView.setEnabled(true);
    }
}
