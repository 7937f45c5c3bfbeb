package android.permission;

/** Stand-in for the host framework's MutablePermissionControllerManagerStub. */
public class MutablePermissionControllerManagerStub {
    public boolean notifyMiuiOneTimePermissionSessionTimeout(String packageName, int deviceId) { return false; }
}
