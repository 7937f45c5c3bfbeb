/*
 * Contract for a gadget item with an id and a category id. It can be loaded from a Cursor or from
 * an mtz source at a Uri.
 */
package com.miui.home.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

public interface IGadgetInfo extends IItemInfo{

    boolean isValid();

    int getGadgetId();

    int getCategoryId();

    Uri getMtzUri();

    /**
     * A failure to read the mtz data is reported as an IOException.
     */
    boolean loadMtzGadget() throws IOException;

    void load(Context context, Cursor cursor);
}
