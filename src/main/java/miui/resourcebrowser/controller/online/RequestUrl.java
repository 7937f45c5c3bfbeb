/*
 * Holds a mutable store request that is turned into a URL string on demand. Parameters keep their
 * insertion order, so getUrl and toString list them in the order they were added; adding a name a
 * second time replaces its value but keeps its first position. A new request is a GET that the API
 * proxy hosts may serve. clone gives a copy with its own parameter map, so the copy's parameters
 * can change without touching the source.
 */
package miui.resourcebrowser.controller.online;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the resource store: base URL, query parameters, HTTP method and which proxy host
 * group may serve it.
 */
public class RequestUrl implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** Which proxy hosts may replace the base host: none, the API hosts or the file hosts. */
    public enum HostProxyType {
        NONE, API_PROXY, FILE_PROXY
    }

    public enum HttpMethod {
        GET, POST
    }

    private String mBaseUrl;
    private LinkedHashMap<String, String> mParameters = new LinkedHashMap<>();
    private HttpMethod mHttpMethod = HttpMethod.GET;
    private HostProxyType mHostProxyType = HostProxyType.API_PROXY;

    public RequestUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void addParameter(String name, String value) {
        mParameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        // The live map is returned, not a copy, so changes made through it change this request.
        return mParameters;
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public void setHttpMethod(HttpMethod method) {
        mHttpMethod = method;
    }

    public HostProxyType getHostProxyType() {
        return mHostProxyType;
    }

    public void setHostProxyType(HostProxyType type) {
        mHostProxyType = type;
    }

    /** The base URL with the parameters as a query. */
    public String getUrl() {
        StringBuilder sb = new StringBuilder(mBaseUrl == null ? "" : mBaseUrl);
        // A base URL that already carries a query gets its first parameter joined with '&' rather
        // than a second '?'. For example, base "a?x=1" with y=2 gives "a?x=1&y=2", and base "a"
        // gives "a?y=2".
        char sep = sb.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> e : mParameters.entrySet()) {
            // Uri.encode percent-encodes names and values, and a null value is written as empty;
            // for example, title "Blue sea" becomes title=Blue%20sea.
            sb.append(sep).append(android.net.Uri.encode(e.getKey())).append('=')
                    .append(android.net.Uri.encode(e.getValue() == null ? "" : e.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public RequestUrl clone() {
        try {
            RequestUrl copy = (RequestUrl) super.clone();
            // super.clone copies fields shallowly, so without this line the copy and the source
            // would share one parameter map.
            copy.mParameters = (LinkedHashMap<String, String>) mParameters.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
