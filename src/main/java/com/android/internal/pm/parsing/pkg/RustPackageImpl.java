/*
 * Reads Rust-package markers from an application's manifest meta-data and copies them onto its
 * ApplicationInfo. A bit in privateFlagsExt is set or cleared to match the hyperos_package flag.
 * The entry point and library name are copied only for packages that carry that flag.
 */
package com.android.internal.pm.parsing.pkg;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class RustPackageImpl implements RustPackageStub {

    private static final String TAG = "RustPackageImpl";

    private static final String RUST_PACKAGE = "hyperos_package";
    private static final String RUST_APPLICATION_ENTRY = "hyperos_application_entry";
    private static final String RUST_APP_LIB_NAME = "hyperos_app_lib_name";
    private static final String DEFAULT_RUST_APP_LIB_NAME = "libapp.dylib.so";

    /**
     * When metaData is null nothing is touched, so the flag bit and Rust fields keep their earlier
     * values. Otherwise a missing hyperos_package key reads as false and clears the bit.
     */
    public void updateApplicationInfo(ApplicationInfo applicationInfo) {
        Bundle metaData = applicationInfo.metaData;
        if (metaData != null) {
            boolean isRustPackage = metaData.getBoolean(RUST_PACKAGE, false);
            setApplicationPrivateFlagsExt(applicationInfo, isRustPackage);
            if (isRustPackage) {
                // A missing entry key gives an empty string, while a missing library name falls
                // back to libapp.dylib.so.
                applicationInfo.rustApplicationEntry =
                        metaData.getString(RUST_APPLICATION_ENTRY, "");
                applicationInfo.rustAppLibName =
                        metaData.getString(RUST_APP_LIB_NAME, DEFAULT_RUST_APP_LIB_NAME);
            }
        }
    }

    /**
     * Sets or clears only the 0x8000000 bit and leaves every other bit of privateFlagsExt as it
     * was, so repeated calls with the same value change nothing.
     */
    private void setApplicationPrivateFlagsExt(ApplicationInfo applicationInfo,
            boolean isRustPackage) {
        if (isRustPackage) {
            applicationInfo.privateFlagsExt |= 0x8000000;
        } else {
            applicationInfo.privateFlagsExt &= ~0x8000000;
        }
    }
}
