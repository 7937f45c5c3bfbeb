package android.view;

import android.util.MergedConfiguration;

/** Stand-in for the host framework's MutableViewRootImplStub. */
public interface MutableViewRootImplStub {
    void init(ViewRootImpl viewRootImpl);

    boolean needUpdateMagicPointer();

    void onPointerEvent(MotionEvent event);

    void beforeDispatchMotionEvent(MotionEvent event);

    void onSetView();

    boolean shouldSkipRelayoutAsync(MergedConfiguration mLastReportedMergedConfiguration);
}
