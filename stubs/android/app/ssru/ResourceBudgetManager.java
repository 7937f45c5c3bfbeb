package android.app.ssru;

/** Stand-in for the OS resource budget manager: the client side of the "ssru" service. */
public class ResourceBudgetManager {
    private final IResourceBudgetManager mService;

    public ResourceBudgetManager(IResourceBudgetManager service) {
        mService = service;
    }
}
