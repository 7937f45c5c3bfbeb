/*
 * Contract for a container that reports its view's left position as an int.
 */
package com.miui.home.temp_business_api;

public interface IFlexboxItemContainer {
    int getViewLeft();
}
