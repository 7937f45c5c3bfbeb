/*
 * Load-more task that fetches one page from the online data manager, turning the load cursor into
 * a page number.
 */
package miui.mihome.resourcebrowser.browse;

import java.util.List;

import miui.mihome.resourcebrowser.widget.LoadMoreTask;
import miui.mihome.resourcebrowser.widget.LoadParams;

public class PageLoader extends LoadMoreTask {
    final OnlineResourceController owner;

    protected PageLoader(OnlineResourceController controller) {
        super(controller);
        this.owner = controller;
    }

    @Override
    protected List loadData(LoadParams params) {
        int itemCount = this.owner.resourceContext.getPageItemCount();
        // This is ceiling division, and the page item count must be positive. With 20 per page,
        // cursor 0 gives page 0, cursors 1 to 20 give page 1, and 21 gives page 2.
        return this.owner.controller.getOnlineDataManager().getResourcePage((params.cursor + itemCount - 1) / itemCount);
    }
}
