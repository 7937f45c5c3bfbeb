/*
 * Integer codes for item kinds, which the controller and allocator branch on.
 */
package com.miui.miuiwidget.servicedelivery.bean;

public interface ItemInfoType {
    int APP_WIDGET = 1;
    int MAML = 2;
    int RECOMMEND = 3;
    int STACK = 4;
    int DELIVERY = 5;
}
