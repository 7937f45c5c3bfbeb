/*
 * Implemented by containers that can switch a blurred image on or off.
 */
package com.miui.miuiwidget.servicedelivery.view;

public interface BlurContainer {

    /**
     * 控制容器是否显示模糊图片
     */
    void setContainerBlur(boolean isBlur);
}
