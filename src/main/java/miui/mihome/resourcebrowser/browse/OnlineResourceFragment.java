/*
 * Adapter for the online browsing screen, with two groups. Group 0 is titled local and lists what
 * OnlineResourceList reads for listUrl, with no header loader. Group 1 is titled online and uses
 * OnlineResourcePageList as its header loader. A successful load indexes the non-system resources
 * by hash and name and starts LoadResourcesByIdsTask with the names; markOldStatus later marks
 * entries old by hash. Each load, success or failure, counts as one step, and the base
 * finishLoadingStep runs after every second one.
 */
package miui.mihome.resourcebrowser.browse;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.online.OnlineResourceCallback;
import miui.mihome.resourcebrowser.controller.online.OnlineService;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.model.ResourceStatusHolder;
import miui.resourcebrowser.util.ResourceHelper;

public class OnlineResourceFragment extends ResourceAdapter implements OnlineResourceCallback {
    private final int maxPendingCount = 2;
    /**
     * Counts reports since the last completed step; it only changes inside the synchronized block
     * and goes back to 0 when it reaches 2.
     */
    private int pendingCount;
    private Map hashToResource = new HashMap();
    /**
     * Raw list URL, kept package-visible for OnlineResourceList's local lookup.
     */
    String listUrl;
    private Map nameToResource = new HashMap();
    private OnlineService onlineController;

    public OnlineResourceFragment(BaseListFragment host, ResourceContext resourceContext) {
        super(host, resourceContext);
        createOnlineController(resourceContext);
    }

    private void createOnlineController(ResourceContext resContext) {
        this.onlineController = new OnlineService(resContext);
    }

    private void queryNames(List names) {
        new LoadResourcesByIdsTask(this).execute((String[]) names.toArray(new String[0]));
    }

    public void setListUrl(String listUrl) {
        // The raw URL is kept, while the shared context gets the online service's search form of
        // it.
        this.listUrl = listUrl;
        this.resourceContext.setListUrl(this.onlineController.getSearchUrl(this.listUrl));
    }

    @Override
    protected List createHeaderAdapters() {
        List adapters = new ArrayList();
        OnlineResourcePageList adapter = new OnlineResourcePageList(this);
        adapter.setObserver(getTaskObserver());
        adapters.add(null);
        adapters.add(adapter);
        return adapters;
    }

    @Override
    protected List createAdapters() {
        List adapters = new ArrayList();
        OnlineResourceList adapter = new OnlineResourceList(this);
        adapter.setObserver(getTaskObserver());
        adapters.add(adapter);
        adapters.add(null);
        return adapters;
    }

    @Override
    protected String getTabTitle(int index) {
        switch (index) {
            case 0:
                return String.format(this.mContext.getString(com.miui.home.R.string.resource_local), this.resourceContext.getResourceTitle());
            case 1:
                return String.format(this.mContext.getString(com.miui.home.R.string.resource_online), this.resourceContext.getResourceTitle());
            default:
                return super.getTabTitle(index);
        }
    }

    @Override
    protected int getStatusFlag(Resource resource, int sourceType) {
        int statusRes = super.getStatusFlag(resource, sourceType);
        // The downloaded flag is dropped only in group 0. Example: a downloaded item gives 0 for
        // sourceType 0 but keeps flag_downloaded for sourceType 1.
        if (statusRes != com.miui.home.R.drawable.flag_downloaded || sourceType != 0) {
            return statusRes;
        }
        return 0;
    }

    @Override
    protected void bindItemView(View view, Resource resource, int position, int sourceType) {
        super.bindItemView(view, resource, position, sourceType);
        // The price is set and shown only for group 1 rows that have a price view; rows of any
        // other group get it set to GONE.
        if (sourceType == 1) {
            View priceView = view.findViewById(com.miui.home.R.id.price);
            if (priceView != null) {
                priceView.setVisibility(View.VISIBLE);
                setViewText(view, com.miui.home.R.id.price, resource, ResourceHelper.formatPrice(this.mContext, resource.getProductPrice()));
                return;
            }
            return;
        }
        View priceView = view.findViewById(com.miui.home.R.id.price);
        if (priceView != null) {
            priceView.setVisibility(View.GONE);
        }
    }

    /**
     * Same marking as the local adapter: listed hashes found in the map become old, and whatever
     * remains in the map becomes not old.
     */
    final void markOldStatus(List resources) {
        for (int i = 0; i < resources.size(); i++) {
            Resource tempResource = (Resource) resources.get(i);
            Resource oldResource = (Resource) this.hashToResource.get(tempResource.getHash());
            if (oldResource != null) {
                new ResourceStatusHolder(oldResource).getStatus().setOld(true);
            }
            this.hashToResource.remove(tempResource.getHash());
        }
        for (Resource resource : (Collection<Resource>) this.hashToResource.values()) {
            new ResourceStatusHolder(resource).getStatus().setOld(false);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onDataLoaded(List resources) {
        // The step is counted before indexing. The maps are cleared on every load, and unlike the
        // local adapter, resources without an online id are not tracked separately.
        super.onDataLoaded(resources);
        finishLoadingStep();
        this.hashToResource.clear();
        this.nameToResource.clear();
        for (int i = 0; i < resources.size(); i++) {
            Resource res = (Resource) resources.get(i);
            if (!ResourceHelper.isSystemPath(new ResourceDataModel(res, this.resourceContext).getMetaPath())) {
                String hash = res.getHash();
                String name = ResourceHelper.getResourceName(res, this.resourceContext);
                if (this.resourceContext.isVersionSupported()) {
                    this.hashToResource.put(hash, res);
                    this.nameToResource.put(name, res);
                }
            }
        }
        if (!this.nameToResource.isEmpty()) {
            queryNames(new ArrayList(this.nameToResource.keySet()));
        }
    }

    @Override
    protected void onDataLoadFailed(List resources) {
        // The no-network toast needs a null result and either no host fragment or a host that is
        // loading. Either way the step is still counted, so a failed half does not stall the pair.
        if (resources == null && (this.hostFragment == null || this.hostFragment.isLoading())) {
            Toast.makeText(this.mContext, com.miui.home.R.string.online_no_network, Toast.LENGTH_SHORT).show();
        }
        finishLoadingStep();
    }

    @Override
    protected void finishLoadingStep() {
        // Local and online loading each report once; finish only after both.
        synchronized (this) {
            // Example: the first report makes 1 and does nothing; the second resets to 0 and runs
            // the base step; a third starts a new pair. The lock keeps two reports from both
            // reading 1.
            this.pendingCount++;
            if (this.pendingCount == 2) {
                this.pendingCount = 0;
                super.finishLoadingStep();
            }
        }
    }
}
