package miui.mihome.resourcebrowser.browse;

import java.util.List;

import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.widget.PagedLoadTask;

/**
 * Reads the local resources of the list at once from the local data manager.
 */
public class LocalResourceList extends PagedLoadTask {
    final LocalResourceFragment owner;

    protected LocalResourceList(LocalResourceFragment fragment) {
        super(fragment);
        owner = fragment;
    }

    @Override
    protected Resource[] loadAll() {
        List<Resource> resources = owner.controller.getLocalDataManager().getResources();
        return resources.toArray(new Resource[0]);
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
