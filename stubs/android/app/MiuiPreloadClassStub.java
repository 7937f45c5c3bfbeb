package android.app;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the host framework's startup class preload hook: preloads an app's classes when it starts. */
public interface MiuiPreloadClassStub {
    static MiuiPreloadClassStub getInstance() {
        return MiuiStubUtil.getInstance(MiuiPreloadClassStub.class);
    }

    boolean isPreloadPkgs(String processName);

    void preloadAppClassForStartUp(ClassLoader classLoader);
}
