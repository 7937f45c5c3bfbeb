/*
 * Connects a RenderNode to its native node handle and to the view that hosts it, so the node can
 * take part in force-dark handling. init must run before the other methods, because every native
 * call passes the handle it stores. setHostView records the host view and whether it is in the
 * foreground, and copies that flag to the native node. The recording hooks and setForceDarkAllowed
 * act only when a host view is set. The getters read usage hints, text presence and bitmap streams
 * from the native node.
 */
package android.graphics;

import android.view.ForceDarkHelperStub;
import android.view.View;

import dalvik.annotation.optimization.CriticalNative;

/**
 * Impl of RenderNodeStub
 */
public class RenderNodeStubImpl extends RenderNodeStub {

    static {
        // Runs once when the class is initialized, so the library backing the native methods is
        // loaded before any of them can be called.
        System.loadLibrary("forcedarkimpl");
    }

    private RenderNode mRenderNode;
    /**
     * Stays zero until init runs; each native query passes this handle unchanged.
     */
    private long mNativeRenderNode;

    private boolean mIsForeground;
    private View mHostView; // host view

    public void init(RenderNode renderNode, long nativeRenderNode) {
        mRenderNode = renderNode;
        mNativeRenderNode = nativeRenderNode;
    }

    public void setHostView(View hostView, boolean isForeground) {
        mHostView = hostView;
        mIsForeground = isForeground;
        // Copies the flag to the native node so the Java and native sides agree on foreground
        // state.
        nSetIsForeground(mNativeRenderNode, isForeground);
    }

    public void beginRecording(RecordingCanvas canvas) {
        if (mHostView != null) {
            // Passes the host view's current force-dark permission along with the canvas being
            // recorded.
            ForceDarkHelperStub.getInstance().updateForceDarkBeginRecording(mHostView, mHostView.isForceDarkAllowed(), canvas);
        }
    }

    public void endRecording(RecordingCanvas canvas) {
        if (mHostView != null) {
            ForceDarkHelperStub.getInstance().updateForceDarkEndRecording(mHostView, mHostView.isForceDarkAllowed(), canvas);
        }
    }

    public void setForceDarkAllowed(boolean allow) {
        // Only a foreground node with a host view forwards the permission to the view's force-dark
        // state; otherwise the call does nothing.
        if (mHostView != null && mIsForeground) {
            mHostView.getForceDarkState().setForceDarkAllowed(allow);
        }
    }

    public int getUsageHint() {
        return nGetUsageHint(mNativeRenderNode);
    }

    public int getForceDarkUsageHint() {
        return nGetForceDarkUsageHint(mNativeRenderNode);
    }

    public boolean hasText() {
        return nHasText(mNativeRenderNode);
    }

    public int getBitmapStreams() {
        return nGetBitmapStreams(mNativeRenderNode);
    }

    @CriticalNative
    private static native int nGetUsageHint(long renderNode);

    @CriticalNative
    private static native int nGetForceDarkUsageHint(long renderNode);

    @CriticalNative
    private static native boolean nHasText(long renderNode);

    @CriticalNative
    private static native int nGetBitmapStreams(long renderNode);

    @CriticalNative
    private static native void nSetIsForeground(long renderNode, boolean isForeground);
}
