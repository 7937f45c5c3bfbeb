/*
 * Gson target holding the deep link url decrypted from the response.
 */
package com.miui.home.model.core.russia;

public class MarketAutoInstallResponseBean {

    public String url;
}
