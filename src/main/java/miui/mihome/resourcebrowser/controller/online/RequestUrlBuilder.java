package miui.mihome.resourcebrowser.controller.online;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.RequestUrl;

/**
 * Builds the store requests of a resource context: lists, recommendations, categories, search.
 */
public class RequestUrlBuilder {
    private static final String STORE_BASE = "https://store.example/";

    private final ResourceContext mContext;

    public RequestUrlBuilder(ResourceContext context) {
        mContext = context;
    }

    /** A store request for the path, served through the API proxy hosts. */
    public static RequestUrl buildStoreUrl(String path) {
        return new RequestUrl(STORE_BASE + path);
    }

    private RequestUrl listUrl(String path) {
        RequestUrl url = buildStoreUrl(path);
        url.addParameter("resourceCode", mContext.getResourceCode());
        return url;
    }

    /** The list of the recommendation, narrowed to the category when one is given. */
    public RequestUrl getRecommendListUrl(String recommendId, String categoryCode) {
        RequestUrl url = listUrl("recommend/list");
        if (recommendId != null) {
            url.addParameter("recommendId", recommendId);
        }
        if (categoryCode != null) {
            url.addParameter("category", categoryCode);
        }
        return url;
    }

    /** The list of the category, or of every resource when none is given. */
    public RequestUrl getCategoryListUrl(String categoryCode) {
        RequestUrl url = listUrl("list");
        if (categoryCode != null) {
            url.addParameter("category", categoryCode);
        }
        return url;
    }

    public RequestUrl buildRecommendUrl(String recommendId, String extraFlag) {
        RequestUrl url = getRecommendListUrl(recommendId, null);
        if (extraFlag != null) {
            url.addParameter("flag", extraFlag);
        }
        return url;
    }

    public RequestUrl buildUrl(String extraFlag) {
        RequestUrl url = getCategoryListUrl(null);
        if (extraFlag != null) {
            url.addParameter("flag", extraFlag);
        }
        return url;
    }

    public RequestUrl getSearchUrl(String keyword) {
        RequestUrl url = listUrl("search");
        url.addParameter("keywords", keyword == null ? "" : keyword);
        return url;
    }
}
