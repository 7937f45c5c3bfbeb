package miui.maml;

/** Stand-in for the OS markup renderer's caching resource manager (not served): nothing loads, so there is no cache to check. */
public class LifecycleResourceManager extends ResourceManager {
    private final long mInactiveTime;
    private final long mCheckTime;

    public LifecycleResourceManager(ResourceLoader loader, long inactiveTime, long checkTime) {
        super(loader);
        mInactiveTime = inactiveTime;
        mCheckTime = checkTime;
    }

    /** Drops cached resources unused for longer than the inactive time: none are cached. */
    public void checkCache() {
    }
}
