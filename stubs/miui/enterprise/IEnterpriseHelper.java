package miui.enterprise;

import android.content.Context;

/** Stand-in for the host framework's IEnterpriseHelper. */
public interface IEnterpriseHelper {
    void startService(Context context, ClassLoader classLoader);

    Context getContext();
}
