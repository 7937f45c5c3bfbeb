package miui.resourcebrowser.controller.online;

import java.io.IOException;
import java.util.Map;

import miui.mihome.resourcebrowser.controller.online.RequestUrlBuilder;

/**
 * The store's purchase and rights records. The store cannot be reached from here, so a purchase
 * query fails and the caller reports the product state as unknown, never as bought.
 */
public class ProductStore {
    /** Bought state per product id, read from the store. */
    public static Map<String, Boolean> queryBoughtStates(String productId) throws IOException {
        RequestUrl url = RequestUrlBuilder.buildStoreUrl("product/bought");
        url.addParameter("productId", productId);
        try {
            NetworkHelper.openStream(url).close();
        } catch (HttpStatusException e) {
            throw new IOException(e);
        }
        throw new IOException("no purchase record for " + productId);
    }

    /** The request that asks the store for the rights of a product. */
    public RequestUrl getRightsRequest(String productId, String hash, String contentHashes, String title) {
        RequestUrl url = RequestUrlBuilder.buildStoreUrl("product/rights");
        url.addParameter("productId", productId);
        url.addParameter("hash", hash);
        url.addParameter("contentHashes", contentHashes);
        url.addParameter("title", title);
        return url;
    }

    /** The rights object carried in a store answer; an empty answer carries none. */
    public String parseRightsResponse(String response) {
        return response == null || response.isEmpty() ? null : response;
    }
}
