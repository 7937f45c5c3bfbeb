/*
 * Builds class loaders for an app's shared libraries, then asks ApplicationLoaders for the app's
 * own class loader over them. preloadDexFile is the entry point. createSharedLibrariesLoaders
 * splits the Java libraries into a "before" and an "after" loader list. createSharedLibraryLoader
 * builds each library's loader after first handling that library's dependencies the same way, so
 * the two private methods recurse through the dependency tree. Native libraries get no loader and
 * are passed by name only; no state is kept between calls.
 */
package android.app;

import android.content.pm.SharedLibraryInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ApplicationLoadersExtendImpl implements ApplicationLoadersExtend {

    private static final String TAG = "ApplicationLoadersExtend";


    @Override
    public void preloadDexFile(String applicationPackageName, List<SharedLibraryInfo> sharedLibraries, String zip, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
        // When there are no shared libraries this pair holds two nulls, and those nulls are passed
        // on unchanged below.
        final Pair<List<ClassLoader>, List<ClassLoader>> createdSharedLibraryLoaders = createSharedLibrariesLoaders(
                sharedLibraries, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath);

        List<String> nativeSharedLibraries = new ArrayList<>();
        // A null list leaves the native names empty rather than null.
        if (sharedLibraries != null) {
            for (SharedLibraryInfo lib : sharedLibraries) {
                if (lib.isNative()) {
                    nativeSharedLibraries.add(lib.getName());
                }
            }
        }

        // The parent and class loader name are null; the before list, native names and after list
        // fill the loader slots in that order.
        ApplicationLoaders.getDefault().getClassLoaderWithSharedLibraries(zip, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath, null, null, createdSharedLibraryLoaders.first, nativeSharedLibraries, createdSharedLibraryLoaders.second);
    }

    private Pair<List<ClassLoader>, List<ClassLoader>> createSharedLibrariesLoaders(List<SharedLibraryInfo> sharedLibraries, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
        // Returns nulls, not empty lists, which also ends the recursion at libraries without
        // dependencies.
        if (sharedLibraries == null || sharedLibraries.isEmpty()) {
            return new Pair<>(null, null);
        }
        // Duplicate names in the array collapse into one entry.
        HashSet<String> libsToLoadAfter = new HashSet<>();
        // System string array naming the libraries whose loaders go into the "after" list
        Collections.addAll(libsToLoadAfter, Resources.getSystem().getStringArray(17236171));

        List<ClassLoader> sharedLibrariesAfter = new ArrayList<>();
        List<ClassLoader> sharedLibrariesBefore = new ArrayList<>();
        for (SharedLibraryInfo lib : sharedLibraries) {
            // Native and SDK libraries never get a class loader here.
            if (lib.isNative() || lib.isSdk()) {
                continue;
            }
            // Example: if the array names libA and the input is [libA, libB], libA's loader goes
            // to the after list and libB's to the before list, each list keeping input order.
            if (libsToLoadAfter.contains(lib.getName())) {
                sharedLibrariesAfter.add(
                        createSharedLibraryLoader(lib, targetSdkVersion, isBundledApp,
                                librarySearchPath, libraryPermittedPath));
            } else {
                sharedLibrariesBefore.add(
                        createSharedLibraryLoader(lib, targetSdkVersion, isBundledApp,
                                librarySearchPath, libraryPermittedPath));
            }

        }
        return new Pair<>(sharedLibrariesBefore, sharedLibrariesAfter);
    }

    ClassLoader createSharedLibraryLoader(SharedLibraryInfo sharedLib, int targetSdkVersion, boolean isBundledApp, String librarySearchPath, String libraryPermittedPath) {
        final List<String> paths = sharedLib.getAllCodePaths();
        // Dependency loaders are built first, because this library's loader takes them as its own
        // before and after lists.
        final Pair<List<ClassLoader>, List<ClassLoader>> sharedLibraries = createSharedLibrariesLoaders(
                sharedLib.getDependencies(), targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath);
        final String jars;
        // One path is used as is; several are joined with File.pathSeparator, e.g. /a.jar and
        // /b.jar become /a.jar:/b.jar on Android.
        if (paths.size() == 1) {
            jars = paths.get(0);
        } else {
            jars = TextUtils.join(File.pathSeparator, paths);
        }
        // The joined path is logged only when the stub reports dex preload debugging as on.
        boolean debugIsOpen = ActivityThreadStub.get().isDexPreloadDebuggable();
        if (debugIsOpen) {
            Log.i(TAG, "[DexPreload] createSharedLibraryLoader and jars : " + jars);
        }
        return ApplicationLoaders.getDefault().getSharedLibraryClassLoaderWithSharedLibraries(
                jars, targetSdkVersion, isBundledApp, librarySearchPath, libraryPermittedPath, null /* parent */,
                null /* classLoaderName */, sharedLibraries.first, sharedLibraries.second);
    }

}
