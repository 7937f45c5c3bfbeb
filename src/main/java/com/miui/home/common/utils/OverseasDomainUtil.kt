/*
 * Decrypts the stored API host string with EncryptUtil using a fixed key; null or empty input
 * returns an empty string without decrypting.
 */
package com.miui.home.common.utils

object OverseasDomainUtil {
    private const val KEY_ENCRYPT = "YOUR_DOMAIN_KEY"

    private const val HOST_VALUE_ENCRYPT_VALUE_API = "h0DjuO2rmOpXS6mvxmaHwYBOQmEiSPogr9cj7JPurak="

    @JvmStatic
    fun decryptHost(data: String?): String {
        if (data.isNullOrEmpty()) return ""

        return EncryptUtil.decrypt(KEY_ENCRYPT, data)
    }

    @JvmStatic
    fun getApiLauncherHost(): String = decryptHost(HOST_VALUE_ENCRYPT_VALUE_API)
}
