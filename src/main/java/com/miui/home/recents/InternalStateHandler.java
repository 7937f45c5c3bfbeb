package com.miui.home.recents;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.miui.home.launcher.BaseLauncher;

/**
 * A handler that rides in the home intent (as a binder extra) to set up the launcher's state when
 * the intent arrives, instead of the usual reaction to pressing home.
 */
public abstract class InternalStateHandler extends Binder {
    public static final String EXTRA_STATE_HANDLER = "launcher.state_handler";

    /** Sets the launcher up; true when the intent needs no other handling. */
    protected abstract boolean init(BaseLauncher launcher, boolean alreadyOnHome);

    public Intent addToIntent(Intent intent) {
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_STATE_HANDLER, this);
        intent.putExtras(extras);
        return intent;
    }

    /** Runs the handler the intent carries, once; false when it carries none. */
    public static boolean handleNewIntent(BaseLauncher launcher, Intent intent, boolean alreadyOnHome) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        IBinder stateBinder = extras != null ? extras.getBinder(EXTRA_STATE_HANDLER) : null;
        if (!(stateBinder instanceof InternalStateHandler)) {
            return false;
        }
        intent.removeExtra(EXTRA_STATE_HANDLER);
        return ((InternalStateHandler) stateBinder).init(launcher, alreadyOnHome);
    }
}
