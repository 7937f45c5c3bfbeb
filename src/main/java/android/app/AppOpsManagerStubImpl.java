/*
 * Answers app-op questions for the platform's extended ops: ops above 10000 get names prefixed
 * "MIUI:" and skip the range check within a fixed band, while the other methods return fixed
 * answers, keep each op as its own switch, or delegate default modes to AppOpsManagerInjector.
 */
package android.app;

import android.annotation.IntRange;

import com.android.internal.util.AnnotationValidations;

public class AppOpsManagerStubImpl extends AppOpsManagerStub {
    @Override
    public int opToDefaultMode(int op) {
        return AppOpsManagerInjector.opToDefaultMode(op);
    }

    @Override
    public void validateMiuiOp(int op, long from, long to) {
        // Validation runs only for ops outside 10001 to 10052; ops inside that band pass
        // unchecked.
        if (op <= 10000 || op >= 10053) {
            AnnotationValidations.validate(IntRange.class, null, op, "from", from, "to", to);
        }
    }

    @Override
    public boolean shouldForceCollectNoteForMiuiOp(int miuiOp) {
        return false;
    }

    @Override
    public String getOpName(AppOpInfo[] sAppOpInfos, int op) {
        // For example, op 10005 becomes "MIUI:10005", which strOpToMiuiOp turns back into 10005;
        // ops past the table's end print as Unknown(n).
        if (op > 10000) {
            return "MIUI:" + op;
        }

        return op < sAppOpInfos.length ? sAppOpInfos[op].name : ("Unknown(" + op + ")");
    }

    @Override
    public String getOpSimpleName(AppOpInfo[] sAppOpInfos, int op) {
        if (op > 10000) {
            return "MIUIOP(" + op + ")";
        }

        return op < sAppOpInfos.length ? sAppOpInfos[op].simpleName : ("Unknown(" + op + ")");
    }

    @Override
    public int strOpToMiuiOp(String op) {
        // Drops the first five characters without checking them and parses the rest; a non-numeric
        // remainder throws NumberFormatException.
        return Integer.parseInt(op.substring("MIUI:".length()));
    }

    @Override
    public int opToSwitch(int op) {
        return op;
    }

    @Override
    public String opToMiuiPermission(int op) {
        return null;
    }

    @Override
    public String opToMiuiRestriction(int op) {
        return null;
    }

    @Override
    public AppOpsManager.RestrictionBypass opAllowMiuiSystemBypassRestriction(int op) {
        return null;
    }

    @Override
    public boolean opMiuiRestrictsRead(int op) {
        return false;
    }

    @Override
    public boolean opAllowsReset(int op) {
        return true;
    }
}
