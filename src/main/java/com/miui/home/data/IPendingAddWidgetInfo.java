/*
 * Marks a widget waiting to be added, with its MIUI status and extras Bundle.
 */
package com.miui.home.data;

import android.os.Bundle;

public interface IPendingAddWidgetInfo extends IItemInfo {
    boolean isMiuiWidget();
    Bundle getWidgetExtras();
}
