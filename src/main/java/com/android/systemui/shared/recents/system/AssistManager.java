/*
 * Keeps one shared instance that holds the application context. It reads a user's secure assistant
 * setting and checks whether that setting names a component in the Google search package.
 */
package com.android.systemui.shared.recents.system;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/** Reads which assistant the user chose. */
public class AssistManager {
    private static final String GOOGLE_ASSIST_PACKAGE = "com.google.android.googlequicksearchbox";
    private static AssistManager sInstance;
    private final Context mContext;

    /**
     * The application context is kept so the long-lived singleton holds no reference to a caller's
     * activity or service.
     */
    private AssistManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that first calls made at the same time create only one instance. Later calls
     * ignore their context argument.
     */
    public static synchronized AssistManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AssistManager(context);
        }
        return sInstance;
    }

    /** Whether the user's assistant setting names the Google app. */
    public boolean isSupportGoogleAssist(int userId) {
        String assistant = Settings.Secure.getStringForUser(mContext.getContentResolver(),
                Settings.Secure.ASSISTANT, userId);
        // A null or empty setting means no assistant is chosen.
        if (TextUtils.isEmpty(assistant)) {
            return false;
        }
        // A string that does not parse as a component gives null, which also answers false.
        ComponentName component = ComponentName.unflattenFromString(assistant);
        return component != null && GOOGLE_ASSIST_PACKAGE.equals(component.getPackageName());
    }
}
