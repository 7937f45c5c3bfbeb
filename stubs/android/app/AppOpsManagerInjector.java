package android.app;

/** Stand-in for the OS app-op defaults: framework ops keep the framework's default, the OS's own ops are allowed. */
class AppOpsManagerInjector {
    /** The OS's own ops are numbered above this. */
    private static final int MIUI_OP_START = 10000;

    static int opToDefaultMode(int op) {
        return op > MIUI_OP_START ? AppOpsManager.MODE_ALLOWED : AppOpsManager.opToDefaultMode(op);
    }
}
