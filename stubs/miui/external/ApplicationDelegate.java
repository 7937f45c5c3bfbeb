package miui.external;

import android.content.res.Configuration;

/** Stand-in for the OS SDK's application delegate: the application's lifecycle hooks, which do nothing until a subclass adds work. */
public class ApplicationDelegate {

    public void onCreate() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
