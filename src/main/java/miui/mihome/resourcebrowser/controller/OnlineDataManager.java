package miui.mihome.resourcebrowser.controller;

import java.util.List;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.RecommendInfo;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.controller.online.OnlineService;

/**
 * The store's resources for a context. No store server is reachable from here, so every query
 * answers null, which the callers take as "no network".
 */
public class OnlineDataManager extends DataManager {
    private final OnlineService mService;

    public OnlineDataManager(ResourceContext context) {
        super(context);
        mService = new OnlineService(context);
    }

    public List<Resource> getResourcePage(int page) {
        return mService.requestList(mContext.getListUrl());
    }

    public List getCategories() {
        return null;
    }

    public List<Resource> getRecommendResources() {
        return null;
    }

    public RecommendInfo getRecommendInfo(String id) {
        return null;
    }

    public Resource getResource(String onlineId) {
        return null;
    }

    /** The store copy of a resource known by its local id; none without the store. */
    public Resource getResourceByLocalId(String localId) {
        return null;
    }

    public List<Resource> getResourcesByIds(List<String> ids) {
        return null;
    }

    public List<Resource> getResourcesByKeys(List<String> keys) {
        return null;
    }

    public List<Resource> getResourcesByNames(List<String> names) {
        return null;
    }

    public List<Resource> getUpdatedResources(List<String> ids) {
        return null;
    }
}
