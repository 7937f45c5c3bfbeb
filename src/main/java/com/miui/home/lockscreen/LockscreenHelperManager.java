/*
 * Has no UI: forces the shared lockscreen helper to unlock, initialises it again with the
 * application context, then finishes at once.
 */
package com.miui.home.lockscreen;

import android.app.Activity;
import android.os.Bundle;

public class LockscreenHelperManager extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LockscreenHelper lm = LockscreenHelper.getInstance();
        lm.forceUnlock();
        // init again
        lm.init(getApplicationContext());

        this.finish();
    }

}
