/*
 * Opens an app store feedback page for a shortcut's app. It builds a web URL from the app's
 * package, label, version code and installer, then wraps that URL as a query value in an app store
 * deep link started with ACTION_VIEW.
 */
package com.miui.home.launcher.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.common.Utilities
import java.net.URLEncoder

object RiskAppReporter {
    @JvmStatic
    fun launch(context: Context, shortcutInfo: ShortcutInfo) {
        // The label is percent-encoded as a query value, so characters such as & or = stay in it;
        // the whole URL is then encoded again, below.
        val url = StringBuilder(
            ("https://app.market.xiaomi.com/hd/apm-h5-cdn/"
                    + "cdn-feedbackV1.html"))
            .append("?pName=").append(shortcutInfo.packageName)
            .append("&appName=").append(URLEncoder.encode("${shortcutInfo.label}", "UTF-8"))
            .append("&appVersionCode=").append(
                Utilities.getAppVersionCode(
                    context,
                    shortcutInfo.packageName
                )
            )
            .append("&pageRef=").append("com.miui.homr")
            .append("&installSource=").append(shortcutInfo.installerPackageName)
            .append("&a_hide=").append("true")
            .toString()

        // Encoding keeps the nested URL's own ? and & inside the url parameter instead of
        // splitting the outer query.
        val uri = "mimarket://browse?url=" + URLEncoder.encode(url) + "&back=true"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(uri))
        // If no app handles the scheme, startActivity throws and nothing here catches it.
        context.startActivity(intent)
    }
}
