/*
 * Has one void, argument-less method, so it reports neither success nor failure.
 */
package com.miui.home.model.api;

public interface ICategorySettingHelper {
    void disableAppCategoryUpdateEnable();
}
