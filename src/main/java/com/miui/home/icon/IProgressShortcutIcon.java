/*
 * Icon hooks for hot-click bounds, Maml download visibility and running-folder animation status.
 */
package com.miui.home.icon;

import android.graphics.Rect;

public interface IProgressShortcutIcon {

    void getIconHotClickBounds(Rect rect);

    void setMamlDownloadVisibility(boolean isShow);

    void setInRunningFolderSimpleOpenCloseAnimStatus(boolean isPlaying);
}
