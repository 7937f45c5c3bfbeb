/*
 * Keeps the frame number last passed to updateCurFrame and returns it from getCurFrame, 0 before
 * any update.
 */
package android.os.perfdebug;

/**
 * @hide
 */
public class VsyncFrameImpl extends VsyncFrame {

    private int mCurFrame = 0;

    public void updateCurFrame(final int curFrame) {
        mCurFrame = curFrame;
    }

    @Override
    public int getCurFrame() {
        return mCurFrame;
    }

}
