/*
 * Supplies a single shared IEnterpriseHelper whose startService does nothing and whose getContext
 * returns null, plus a flag read from a system property.
 */
package miui.enterprise;

import android.content.Context;
import android.os.SystemProperties;

public class EnterpriseManagerStub implements IEnterpriseHelper {
    private static final String TAG = "EnterpriseManagerStub";

    public static final String PROP_ENTERPRISE_ACTIVATED = "ro.sys.mi.ep.activated";
    /**
     * Read once when the class initializes, defaulting to false when the property is absent. Later
     * changes to the property are not seen.
     */
    public static final boolean ENTERPRISE_ACTIVATED = SystemProperties.getBoolean(PROP_ENTERPRISE_ACTIVATED, false);

    @Override
    public void startService(Context context, ClassLoader classLoader) {}

    @Override
    public Context getContext() {
        return null;
    }

    public static IEnterpriseHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder is initialized only when getInstance first runs. JVM class initialization makes
     * that creation happen once without explicit locking.
     */
    private static class SingletonHolder {
        private static final IEnterpriseHelper INSTANCE = new EnterpriseManagerStub();
    }
}
