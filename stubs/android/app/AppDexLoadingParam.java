/*
 * Holds six final values set once in the constructor. The equals overload compares them with given
 * values, with Objects.equals matching null to null.
 */
package android.app;

import android.content.pm.SharedLibraryInfo;

import java.util.List;
import java.util.Objects;

/** Stand-in for the OS's record of how an app's dex was loaded: the values a class loader is built from. */
public class AppDexLoadingParam {
    private final String mZip;
    private final int mTargetSdkVersion;
    private final boolean mIsBundledApp;
    private final List<SharedLibraryInfo> mSharedLibraryInfos;
    private final String mLibrarySearchPath;
    private final String mLibraryPermittedPath;

    public AppDexLoadingParam(String zip, int targetSdkVersion, boolean isBundledApp,
            List<SharedLibraryInfo> sharedLibraryInfos, String librarySearchPath,
            String libraryPermittedPath) {
        mZip = zip;
        mTargetSdkVersion = targetSdkVersion;
        mIsBundledApp = isBundledApp;
        mSharedLibraryInfos = sharedLibraryInfos;
        mLibrarySearchPath = librarySearchPath;
        mLibraryPermittedPath = libraryPermittedPath;
    }

    public String getZip() {
        return mZip;
    }

    public int getTargetSdkVersion() {
        return mTargetSdkVersion;
    }

    public boolean isBundledApp() {
        return mIsBundledApp;
    }

    public List<SharedLibraryInfo> getSharedLibraryInfos() {
        return mSharedLibraryInfos;
    }

    public String getLibrarySearchPath() {
        return mLibrarySearchPath;
    }

    public String getLibraryPermittedPath() {
        return mLibraryPermittedPath;
    }

    /** Whether this record holds exactly the given values. */
    public boolean equals(String zip, int targetSdkVersion, boolean isBundledApp,
            List<SharedLibraryInfo> sharedLibraryInfos, String librarySearchPath,
            String libraryPermittedPath) {
        return Objects.equals(mZip, zip) && mTargetSdkVersion == targetSdkVersion
                && mIsBundledApp == isBundledApp
                && Objects.equals(mSharedLibraryInfos, sharedLibraryInfos)
                && Objects.equals(mLibrarySearchPath, librarySearchPath)
                && Objects.equals(mLibraryPermittedPath, libraryPermittedPath);
    }
}
