/*
 * Holds the force-dark density and three rule values and passes them to a native counterpart that
 * is created on the first setConfig call. getInstance returns one lazily built instance, and the
 * getters return the last rules passed in, or 0 before any setConfig.
 */
package android.graphics;

public class MiuiForceDarkConfigManagerImpl implements MiuiForceDarkConfigManager {
    private long mPtr;
    private int mMainRule;
    private int mSecondaryRule;
    private int mTertiaryRule;
    static {
        // Loads the native library when the class is initialized, before any native method can be
        // called.
        System.loadLibrary("forcedarkimpl");
    }

    private MiuiForceDarkConfigManagerImpl() {
        // -1 marks the native side as not yet created; setConfig checks this before each use.
        mPtr = -1;
    }

    public static MiuiForceDarkConfigManagerImpl getInstance() {
        return MiuiForceDarkConfigManagerInstance.sInstance;
    }

    private void initNative() {
        mPtr = nativeInit(this);
    }

    public void setConfig(float density, int mainRule, int secondaryRule,
            int tertiaryRule) {
        if (-1 == mPtr) initNative();
        mMainRule = mainRule;
        mSecondaryRule = secondaryRule;
        mTertiaryRule = tertiaryRule;
        nativeSetConfig(mPtr, density, mMainRule, mSecondaryRule, mTertiaryRule);
    }

    public int getMainRule() {
        return mMainRule;
    }

    public int getSecondaryRule() {
        return mSecondaryRule;
    }

    public int getTertiaryRule() {
        return mTertiaryRule;
    }

    private static class MiuiForceDarkConfigManagerInstance {
        private static final MiuiForceDarkConfigManagerImpl sInstance = new MiuiForceDarkConfigManagerImpl();
    }

    private static native long nativeInit(MiuiForceDarkConfigManagerImpl syncManager);
    private static native void nativeSetConfig(long ptr, float density,
        int mainRule, int secondaryRule, int tertiaryRule);
}
