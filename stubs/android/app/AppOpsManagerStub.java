/*
 * Each method is a fixed no-op: it returns 0, false or null, or does nothing, whatever op it is
 * given.
 */
package android.app;

/** Stand-in for the host framework's AppOpsManagerStub. */
public class AppOpsManagerStub {
    public int opToDefaultMode(int op) { return 0; }

    public void validateMiuiOp(int op, long from, long to) { }

    public boolean shouldForceCollectNoteForMiuiOp(int miuiOp) { return false; }

    public String getOpName(AppOpInfo[] sAppOpInfos, int op) { return null; }

    public String getOpSimpleName(AppOpInfo[] sAppOpInfos, int op) { return null; }

    public int strOpToMiuiOp(String op) { return 0; }

    public int opToSwitch(int op) { return 0; }

    public String opToMiuiPermission(int op) { return null; }

    public String opToMiuiRestriction(int op) { return null; }

    public AppOpsManager.RestrictionBypass opAllowMiuiSystemBypassRestriction(int op) { return null; }

    public boolean opMiuiRestrictsRead(int op) { return false; }

    public boolean opAllowsReset(int op) { return false; }
}
