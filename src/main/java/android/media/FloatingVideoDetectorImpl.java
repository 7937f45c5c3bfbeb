/*
 * Records hash codes of video surfaces tall enough to count as floating videos and reports whether
 * any are recorded. The class-name whitelist is static, so all instances share it.
 */
package android.media;

import java.util.HashSet;

public class FloatingVideoDetectorImpl implements FloatingVideoDetectorStub{
    private static HashSet<String> sFloatingVideoWhiteList = new HashSet();
    private HashSet<Integer> mFloatingVideoSet = new HashSet();

    /**
     * Only the class name is matched against the whitelist; packageName is not used.
     */
    public boolean isFloatingView(String className, String packageName) {
        return sFloatingVideoWhiteList.contains(className);
    }

    public void removeFloatingVideo(int hash) {
        mFloatingVideoSet.remove(hash);
    }

    public void checkFloatingVideoSize(int hash, int height, int width) {
        // Height must be at least 1.2 times width: a height of 600 and a width of 500 give 1.2, so
        // that hash is added. A zero-width size is never recorded.
        if (width > 0 && (float) height / width >= 1.2) {
            mFloatingVideoSet.add(hash);
        }
    }

    @Override
    public boolean isFloatingVideoExist() {
        return !mFloatingVideoSet.isEmpty();
    }

    static {
        sFloatingVideoWhiteList.add("com.tencent.mm.plugin.ball.view.FloatBallView");
        sFloatingVideoWhiteList.add("com.tencent.av.smallscreen.SmallScreenRelativeLayout");
    }
}
