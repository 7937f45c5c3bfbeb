/*
 * One preload hook; get() asks MiuiStubUtil for an instance.
 */
package android.app;

import com.miui.base.MiuiStubUtil;
import android.content.pm.SharedLibraryInfo;
import java.util.List;

/** Stand-in for the host framework's ApplicationLoadersExtend. */
public interface ApplicationLoadersExtend {
    void preloadDexFile(String applicationPackageName, List<SharedLibraryInfo> sharedLibraries, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath);

    static ApplicationLoadersExtend get() {
        return MiuiStubUtil.getInstance(ApplicationLoadersExtend.class);
    }
}
