package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.folder.FolderInfo;

/**
 * A folder's icon on the desktop: the folder's cover with previews of the first items in it. The
 * size variants lay the previews out.
 */
public abstract class FolderIcon extends ItemIcon {
    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The folder shown, which is the icon's tag. */
    public FolderInfo getFolderInfo() {
        return getTag() instanceof FolderInfo ? (FolderInfo) getTag() : null;
    }

    /** The preview images, one for each previewed item. */
    public abstract ImageView[] getPreviewArray();

    /** The cover drawn over the previews. */
    public abstract ImageView getCover();

    /** How many previews a row holds. */
    public abstract int getIconColumCount();

    public abstract void showPreview(boolean show);
}
