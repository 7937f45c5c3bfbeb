/*
 * Registers download URIs when the class loads: once the contract is initialized, the collection
 * path matches code 1 and a single numeric-id row matches code 2.
 */
package com.miui.home.downloadmanager2;

import com.miui.home.downloadmanager2.base.BaseDownloadProvider;

public final class DownloadProvider extends BaseDownloadProvider {


    static {
        DownloadContract.initialize();
        uriMatcher.addURI(DownloadContract.getAuthority(), "download", 1);
        uriMatcher.addURI(DownloadContract.getAuthority(), "download/#", 2);
    }

}
