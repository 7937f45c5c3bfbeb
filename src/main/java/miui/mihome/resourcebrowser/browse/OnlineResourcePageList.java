package miui.mihome.resourcebrowser.browse;

import java.util.List;

import miui.mihome.resourcebrowser.widget.LoadMoreTask;
import miui.mihome.resourcebrowser.widget.LoadParams;

/**
 * Loads the next store page of the list: the page after the items it holds, by the context's
 * page size.
 */
public class OnlineResourcePageList extends LoadMoreTask {
    final OnlineResourceFragment owner;

    protected OnlineResourcePageList(OnlineResourceFragment fragment) {
        super(fragment);
        owner = fragment;
    }

    @Override
    protected List loadData(LoadParams params) {
        int itemCount = owner.resourceContext.getPageItemCount();
        return owner.controller.getOnlineDataManager().getResourcePage((params.cursor + itemCount - 1) / itemCount);
    }
}
