/*
 * Gives gadgets a single teardown path, since deletion and destruction both run the subclass's
 * cleanUp. cleanUpView is a helper for that cleanup: it clears the host view and removes the
 * view's extern command listener.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.view.View;

import com.miui.launcher.utils.MamlUtils;

abstract public class AdvancedGadget extends Gadget {

    public AdvancedGadget(Context context) {
        super(context);
    }

    @Override
    public void onDeleted() {
        cleanUp();
    }

    @Override
    public void onDestroy() {
        cleanUp();
    }

    abstract public void cleanUp();

    protected void cleanUpView(Object view, View host) {
        MamlUtils.clearUpView(host);
        MamlUtils.setOnExternCommandListener(view, null);
    }
}
