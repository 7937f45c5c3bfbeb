package miui.resourcebrowser.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Clears the button bar's tip when its time is up (message 0).
 */
class ViewHandler extends Handler {
    final ResourceOperationView owner;

    ViewHandler(ResourceOperationView view) {
        super(Looper.getMainLooper());
        owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            owner.operationHandler.setTip(-1, null);
        }
    }
}
