/*
 * Builds, once at class load and from the app context, a resource URI string for the platform's
 * default app icon.
 */
package com.miui.home.common.utils;

import com.miui.home.common.ContextProvider;

public class InstallUtils {

    // 安装没有图标时，使用的默认图标
    public static final String DEFAULT_ICON = UriResourceUtils.getResourceUri(ContextProvider.INSTANCE.getAppContext(), android.R.mipmap.sym_def_app_icon).toString();
}
