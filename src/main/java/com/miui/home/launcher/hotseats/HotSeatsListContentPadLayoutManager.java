/*
 * Inherits all layout and width tracking from HotSeatsListContentFoldLayoutManager and adds
 * nothing; its constructor only forwards the arguments.
 */
package com.miui.home.launcher.hotseats;

import android.content.Context;

public class HotSeatsListContentPadLayoutManager extends HotSeatsListContentFoldLayoutManager {

    public HotSeatsListContentPadLayoutManager(Context context, HotSeatsListContent hotSeatsListContent, HotSeatsListContentAdapter adapter) {
        super(context, hotSeatsListContent, adapter);
    }

}
