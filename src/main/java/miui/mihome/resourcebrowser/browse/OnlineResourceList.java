/*
 * Paged load task that returns every resource the local data manager finds for the owner's current
 * listUrl, as an array. getMode gives PagedLoadTask the mode value 0.
 */
package miui.mihome.resourcebrowser.browse;

import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.widget.PagedLoadTask;

public class OnlineResourceList extends PagedLoadTask {
    final OnlineResourceFragment owner;

    protected OnlineResourceList(OnlineResourceFragment fragment) {
        super(fragment);
        this.owner = fragment;
    }

    @Override
    protected Resource[] loadAll() {
        return (Resource[]) this.owner.controller.getLocalDataManager().findResources(this.owner.listUrl).toArray(new Resource[0]);
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
