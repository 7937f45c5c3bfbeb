package miui.mihome.resourcebrowser.controller.online;

import java.util.List;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.controller.online.RequestUrl;

/**
 * Asks the store for lists of a resource context. The store cannot be reached from here, so a
 * list request answers null, which the callers show as "no network".
 */
public class OnlineService {
    private final RequestUrlBuilder mBuilder;

    public OnlineService(ResourceContext context) {
        mBuilder = new RequestUrlBuilder(context);
    }

    public RequestUrl getSearchUrl(String keyword) {
        return mBuilder.getSearchUrl(keyword);
    }

    /** The items of the list request: none, as no store server answers here. */
    public List requestList(RequestUrl url) {
        return null;
    }
}
