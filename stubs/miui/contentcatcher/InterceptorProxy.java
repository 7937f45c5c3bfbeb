package miui.contentcatcher;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the OS content catcher's entry point. No content catcher runs here, so no
 * activity gets an interceptor and no web view is watched.
 */
public class InterceptorProxy {

    /** The interceptor for {@code activity}: none, as no content catcher runs. */
    public static IInterceptor create(Activity activity) {
        return null;
    }

    /** Whether {@code view} is a web view that the catcher now watches: never, as none runs. */
    public static boolean checkAndInitWebView(View view, Looper looper) {
        return false;
    }
}
