/*
 * Has one method, generateNewCategoryId, which returns an int category id.
 */
package com.miui.home.model.api;

public interface ICategoryProvider {
    int generateNewCategoryId();
}
