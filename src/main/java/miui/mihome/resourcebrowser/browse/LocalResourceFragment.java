/*
 * Adapter for locally stored resources. On each load, onDataLoaded indexes the non-system
 * resources by hash and by name. Those without an online id go into the two "new" maps, and when
 * the context supports versions every one also goes into the two general maps. It then starts two
 * background lookups by name. LocalNameQueryTask fills in online ids through applyOnlineIds, which
 * reads hashToNewResource. LoadResourceListTask is started with the general names, and
 * markOldStatus compares a given list against hashToResource.
 */
package miui.mihome.resourcebrowser.browse;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;
import miui.mihome.resourcebrowser.model.ResourceStatusHolder;
import miui.resourcebrowser.util.ResourceHelper;

public class LocalResourceFragment extends ResourceAdapter {
    private Map hashToNewResource = new HashMap();
    private Map nameToNewResource = new HashMap();
    private Map hashToResource = new HashMap();
    private Map nameToResource = new HashMap();

    public LocalResourceFragment(BaseListFragment host, ResourceContext resourceContext) {
        super(host, resourceContext);
    }

    private void bindThumbnail(View view, int position, List previews) {
        // The thumbnail is reached through the layout tree: the row's second child is a
        // LinearLayout, and the child at position within it holds the thumbnail. bindResourceView
        // passes sourceType as that position.
        ImageView thumbnail = (ImageView) ((LinearLayout) ((LinearLayout) view).getChildAt(1)).getChildAt(position).findViewById(com.miui.home.R.id.thumbnail);
        // With no previews the placeholder background shows; otherwise the background is cleared
        // with 0.
        if (previews == null || previews.isEmpty()) {
            thumbnail.setBackgroundResource(com.miui.home.R.drawable.resource_thumbnail_bg);
        } else {
            thumbnail.setBackgroundResource(0);
        }
    }

    private boolean isClockOrPhotoFrame() {
        // This is a substring test, so a code containing either prefix anywhere counts.
        return this.resourceContext.getResourceCode().contains("clock_") || this.resourceContext.getResourceCode().contains("photoframe_");
    }

    private void queryNames(List names) {
        new LoadResourceListTask(this).execute((String[]) names.toArray(new String[0]));
    }

    private void queryOnlineIds(List names) {
        new LocalNameQueryTask(this).execute((String[]) names.toArray(new String[0]));
    }

    /**
     * Each returned resource is matched by hash only against local resources that had no online
     * id. A match gets the online id and is saved through the local data manager, and results with
     * no match are ignored. One notify after the loop redraws the list.
     */
    void applyOnlineIds(List resources) {
        for (int i = 0; i < resources.size(); i++) {
            Resource onlineRes = (Resource) resources.get(i);
            Resource localRes = (Resource) this.hashToNewResource.get(onlineRes.getHash());
            if (localRes != null) {
                localRes.setOnlineId(onlineRes.getOnlineId());
                this.controller.getLocalDataManager().updateResource(localRes);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void bindResourceView(View view, Resource resource, int sourceType, List previews) {
        super.bindResourceView(view, resource, sourceType, previews);
        if (isClockOrPhotoFrame()) {
            bindThumbnail(view, sourceType, previews);
        }
    }

    @Override
    protected List createAdapters() {
        List adapters = new ArrayList();
        LocalResourceList adapter = new LocalResourceList(this);
        adapter.setObserver(getTaskObserver());
        adapters.add(adapter);
        return adapters;
    }

    @Override
    protected int getStatusFlag(Resource resource, int sourceType) {
        int statusRes = super.getStatusFlag(resource, sourceType);
        if (statusRes == com.miui.home.R.drawable.flag_downloaded) {
            return 0;
        }
        return statusRes;
    }

    /**
     * Example: map {a, b, c} and list [a, x]. a is marked old and removed from the map, and x is
     * ignored. b and c are left in the map and marked not old. Because entries are removed, a
     * later call before the next load only sees what remained.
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
        // Self-describing contexts skip all indexing and lookups, and the maps from the previous
        // load are left untouched.
        if (!this.resourceContext.isSelfDescribing()) {
            this.hashToNewResource.clear();
            this.nameToNewResource.clear();
            this.hashToResource.clear();
            this.nameToResource.clear();
            for (int i = 0; i < resources.size(); i++) {
                Resource res = (Resource) resources.get(i);
                // Resources whose meta path is a system path are left out of all four maps.
                if (!ResourceHelper.isSystemPath(new ResourceDataModel(res, this.resourceContext).getMetaPath())) {
                    String hash = res.getHash();
                    String name = ResourceHelper.getResourceName(res, this.resourceContext);
                    // TextUtils.isEmpty treats a null online id the same as an empty one.
                    if (TextUtils.isEmpty(res.getOnlineId())) {
                        this.hashToNewResource.put(hash, res);
                        this.nameToNewResource.put(name, res);
                    }
                    if (this.resourceContext.isVersionSupported()) {
                        this.hashToResource.put(hash, res);
                        this.nameToResource.put(name, res);
                    }
                }
            }
            // This check reads the hash map but the query sends names. Both maps are filled
            // together, so they are empty together, though resources sharing a name send that name
            // only once.
            if (!this.hashToNewResource.isEmpty()) {
                queryOnlineIds(new ArrayList(this.nameToNewResource.keySet()));
            }
            if (!this.nameToResource.isEmpty()) {
                queryNames(new ArrayList(this.nameToResource.keySet()));
            }
        }
    }
}
