package miui.resourcebrowser;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the proxy hosts of a host group by their failure rank, fewest failures first.
 */
class ProxyHostComparator implements Comparator<Map.Entry> {
    final ResourceHostProxyManager.HOST owner;

    ProxyHostComparator(ResourceHostProxyManager.HOST host) {
        owner = host;
    }

    @Override
    public int compare(Map.Entry a, Map.Entry b) {
        return Integer.compare((Integer) a.getValue(), (Integer) b.getValue());
    }
}
