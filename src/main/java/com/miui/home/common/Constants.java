package com.miui.home.common;

import android.content.ComponentName;

/**
 * Fixed components that the launcher offers as shortcuts.
 */
public class Constants {
    /** The contacts app's picker that makes a quick-call contact shortcut. */
    public static final ComponentName ADD_CONTACTS_COMPONENT = new ComponentName("com.android.contacts",
            "com.android.contacts.activities.ContactSelectionActivity");
}
