/*
 * List adapter for store resources that also matches local resources against the server. After
 * each load, processLoadedResources indexes every non-system resource by hash and by name.
 * Resources without an online id go into the pending maps; when versions are supported, all of
 * them also go into the old-resource maps. It then starts one task with the pending names and
 * another with the old names. applyOnlineResources and updateOldStatus take server lists, match
 * them by hash, update the local entries and refresh the list.
 */
package miui.mihome.resourcebrowser.browse;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.online.OnlineResourceCallback;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.model.ResourceStatusHolder;
import miui.resourcebrowser.util.ResourceHelper;

public class OnlineResourceController extends ResourceAdapter implements OnlineResourceCallback {
    /**
     * Resources with an empty online id, keyed by hash. It is cleared and refilled on each load.
     */
    private Map pendingIdByHash;
    /**
     * The same resources keyed by display name. Its keys are the strings sent to request online
     * ids.
     */
    private Map pendingIdByName;
    /**
     * Non-system resources, kept only when versions are supported, keyed by hash. updateOldStatus
     * removes each entry it matches.
     */
    private Map oldResourceByHash;
    /**
     * The same resources keyed by name. Its keys are the names sent in the online query.
     */
    private Map oldResourceByName;

    public OnlineResourceController(BaseListFragment fragment, ResourceContext context) {
        super(fragment, context);
        pendingIdByHash = new HashMap();
        pendingIdByName = new HashMap();
        oldResourceByHash = new HashMap();
        oldResourceByName = new HashMap();
    }

    /**
     * For each server resource whose hash matches a pending local one, copies the online id onto
     * the local resource and saves it through the local data manager. Unmatched server entries are
     * ignored. Entries stay in the map, so applying the same list again repeats the update.
     */
    private void applyOnlineIds(List arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            Resource fromServer = (Resource) arrayList.get(i);
            Resource item = (Resource) pendingIdByHash.get(fromServer.getHash());
            if (item != null) {
                item.setOnlineId(fromServer.getOnlineId());
                controller.getLocalDataManager().updateResource(item);
            }
        }
        notifyDataSetChanged();
    }

    /** Takes the online ids the store gave for the local resources. */
    final void applyOnlineResources(List resources) {
        applyOnlineIds(resources);
    }

    /**
     * Sets the old flag on each local resource whose hash appears in the server list, then clears
     * the flag on every local one left unmatched. Example: with local hashes A, B and C and a
     * server list of [B], B becomes old, A and C become not old, and A and C remain in the map.
     */
    final void updateOldStatus(List arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            Resource fromServer = (Resource) arrayList.get(i);
            Resource item = (Resource) oldResourceByHash.get(fromServer.getHash());
            if (item != null) {
                new ResourceStatusHolder(item).getStatus().setOld(true);
            }
            // Runs for every server entry, matched or not, so the loop below sees only resources
            // the server did not list.
            oldResourceByHash.remove(fromServer.getHash());
        }
        for (Resource oldItem : (Collection<Resource>) oldResourceByHash.values()) {
            new ResourceStatusHolder(oldItem).getStatus().setOld(false);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void bindItemView(View view, Resource item, int position, int sourceType) {
        super.bindItemView(view, item, position, sourceType);
        // The price is shown only when the item layout has a price view; that view is made visible
        // and filled with the formatted product price.
        View priceView = view.findViewById(com.miui.home.R.id.price);
        if (priceView != null) {
            priceView.setVisibility(View.VISIBLE);
            bindText(view, com.miui.home.R.id.price, item, ResourceHelper.formatPrice(context, item.getProductPrice()));
        }
    }

    @Override
    protected List createLoadTasks() {
        List entries = new ArrayList();
        // Loading starts here, before the caller receives the list. The single PageLoader is the
        // only task returned.
        PageLoader resourceHandler = new PageLoader(this);
        resourceHandler.loadData(getPageParams());
        entries.add(resourceHandler);
        return entries;
    }

    private void requestOnlineIds(List hashList) {
        new LoadRecommendListTask(this).execute(hashList.toArray(new String[0]));
    }

    @Override
    protected void processLoadedResources(List resources) {
        // Self-describing contexts skip all server matching, and the maps keep their previous
        // contents.
        if (!resourceContext.isSelfDescribing()) {
            // The maps are cleared first so that they index only the resources from this load.
            pendingIdByHash.clear();
            pendingIdByName.clear();
            oldResourceByHash.clear();
            oldResourceByName.clear();
            for (int i = 0; i < resources.size(); i++) {
                Resource resource = (Resource) resources.get(i);
                // Null entries and resources whose meta path is a system path are skipped.
                if (resource != null && !ResourceHelper.isSystemResourcePath(new ResourceDataModel(resource, resourceContext).getMetaPath())) {
                    String hash = resource.getHash();
                    String title = ResourceHelper.getResourceName(resource, resourceContext);
                    if (TextUtils.isEmpty(resource.getOnlineId())) {
                        pendingIdByHash.put(hash, resource);
                        pendingIdByName.put(title, resource);
                    }
                    if (resourceContext.isVersionSupported()) {
                        oldResourceByHash.put(hash, resource);
                        oldResourceByName.put(title, resource);
                    }
                }
            }
            // Each task starts only when its map has entries to send.
            if (!pendingIdByHash.isEmpty()) {
                requestOnlineIds(new ArrayList(pendingIdByName.keySet()));
            }
            if (!oldResourceByName.isEmpty()) {
                checkNamesOnline(new ArrayList(oldResourceByName.keySet()));
            }
        }
    }

    @Override
    protected void onLoadComplete(List result) {
        // A null result counts as no network. The toast appears when there is no fragment or the
        // fragment is still loading, and finishLoading runs in every case.
        if (result == null && (fragment == null || fragment.isLoading())) {
            Toast.makeText(context, com.miui.home.R.string.online_no_network, Toast.LENGTH_SHORT).show();
        }
        finishLoading();
    }

    private void checkNamesOnline(List nameList) {
        new ResourceQueryTask(this).execute(nameList.toArray(new String[0]));
    }

    public void refreshFromServer() {
        // Starts a LoadLocalResourcesTask with no arguments; nothing in this adapter changes here.
        new LoadLocalResourcesTask(this).execute(new Void[0]);
    }
}
