package miui.module;

/**
 * Stand-in for the OS code-module loader: a plain phone serves no module packages, so each
 * requested module fails to load, then loading finishes.
 */
public class ModuleManager {
    public static final int FAIL_REASON_NOT_FOUND = 1;

    private static final ModuleManager sInstance = new ModuleManager();

    private ModuleLoadListener mListener;

    /** Told the outcome of each module and when loading ends. */
    public interface ModuleLoadListener {
        void onLoadSuccess(String packageName, String moduleVersion);

        void onLoadFinish();

        void onLoadFail(String packageName, int failReason);
    }

    public static ModuleManager getInstance() {
        return sInstance;
    }

    public synchronized void setModuleLoadListener(ModuleLoadListener listener) {
        mListener = listener;
    }

    public void loadModules(String... packageNames) {
        ModuleLoadListener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener == null) {
            return;
        }
        for (String packageName : packageNames) {
            listener.onLoadFail(packageName, FAIL_REASON_NOT_FOUND);
        }
        listener.onLoadFinish();
    }
}
