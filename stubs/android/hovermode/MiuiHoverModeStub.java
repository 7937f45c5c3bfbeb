package android.hovermode;

import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook MiuiHoverModeStub (fold hover mode): the default does nothing; a registered implementation takes over. */
public class MiuiHoverModeStub {

    public static MiuiHoverModeStub get() {
        return MiuiStubUtil.getInstance(MiuiHoverModeStub.class);
    }

    public void updateClientHoverState(ViewRootImpl viewRoot, boolean isHoverModeEnabled) {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void processEventForHoverModeIfNeeded(InputEvent event) {
    }

    public boolean disableOnClickForHoverMode(View view, MotionEvent event) {
        return false;
    }

    public void notifyViewRootAdd(ViewRootImpl viewRoot) {
    }

    public void notifyViewRootRemove(ViewRootImpl viewRoot) {
    }

    public void notifySurfaceCreate(ViewRootImpl viewRoot, int width, int height) {
    }

    public void notifySurfaceUpdate(ViewRootImpl viewRoot, int width, int height) {
    }

    public void notifySurfaceDestroy(ViewRootImpl viewRoot) {
    }

    public void drawHoverContent(ViewRootImpl viewRoot) {
    }
}
