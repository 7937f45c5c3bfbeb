package android.view.animation;

import com.miui.base.MiuiStubUtil;
import android.view.ViewRootImpl;

/** Stand-in for the host framework's ChoreographerInjectorStub. */
public interface ChoreographerInjectorStub {
    boolean getsHasSurface();

    void updateViewRootImpl(ViewRootImpl viewRootImpl);

    void onSurfaceCountChanged(boolean isIncrease);

    void resetSurfaceCount();

    void setFlingStart(int extraBuffer);

    boolean hasAvailableBuffers(int front_listarray);

    static ChoreographerInjectorStub getInstance() {
        return MiuiStubUtil.getInstance(ChoreographerInjectorStub.class);
    }
}
