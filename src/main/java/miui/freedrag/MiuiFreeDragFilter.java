package miui.freedrag;

import android.app.Activity;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.View;

import java.util.List;

/**
 * Decides whether a view may be free-dragged, using FilterRule objects fetched from the
 * MiuiFreeDragService binder service.
 */
public class MiuiFreeDragFilter {
    private static final String TAG = "MiuiFreeDragFilter";
    /**
     * Stays null until init receives a list. While it is null, allowDrag refuses every view.
     */
    private static List<FilterRule> rules = null;

    private MiuiFreeDragFilter() {
    }

    /**
     * Replaces the rules with the service's current list. If the service is missing or the call
     * throws RemoteException, the previous rules are kept, including null.
     */
    public static void init() {
        try {
            IMiuiFreeDragService service = IMiuiFreeDragService.Stub.asInterface(ServiceManager
                    .getService("MiuiFreeDragService"));
            if (service == null) {
                Log.w(TAG, "Can't get MiuiFreeDragService");
                return;
            }

            rules = service.getFilterRules();
        } catch (RemoteException e) {
            Log.w(TAG, "Exception happened when getting FilterRules", e);
        }
    }

    /**
     * Rules combine by OR, so the first rule whose check matches denies the drag. An empty list
     * allows every non-null view. If there is no attached activity, activityClass is null, and
     * only rules with an empty activityClass can still match.
     */
    public static boolean allowDrag(View v) {
        if (v == null || rules == null) {
            Log.w(TAG, "Can't drag because " + ((v == null) ? "view" : "rules") + " is null");
            return false;
        }

        Activity activity = v.mIViewStub.getAttachedActivityInstance();
        String activityClass = activity == null ? null : activity.getClass().getName();
        String packageName = v.getContext() == null ? null : v.getContext().getPackageName();

        for (FilterRule rule : rules) {
            if (rule.check(v, activityClass, packageName)) {
                Log.w(TAG, "Can't drag because " + rule);
                return false;
            }
        }

        return true;
    }
}
