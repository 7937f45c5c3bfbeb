package miui.home.lib.dialog;

import android.content.Context;

/** Stand-in for the home screen's dialog library: a platform alert dialog, built like the OS one. */
public class AlertDialog extends miui.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    /** Builds this dialog type from the collected parts. */
    public static class Builder extends miui.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext);
            apply(dialog);
            return dialog;
        }
    }
}
