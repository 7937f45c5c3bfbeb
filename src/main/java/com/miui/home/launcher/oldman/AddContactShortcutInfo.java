/*
 * Shortcut item that acts as an "add contact" button. It carries a CREATE_SHORTCUT intent aimed at
 * the add-contacts component and shows a localized title and icon. Clicking it asks the launcher
 * to start shortcut creation with that intent.
 */
package com.miui.home.launcher.oldman;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.widget.BaseWidgetsVerticalAdapter;

public class AddContactShortcutInfo extends ShortcutInfo {

    public AddContactShortcutInfo(Context context) {
        super();
        mIntent = new Intent("android.intent.action.CREATE_SHORTCUT")
                .setComponent(BaseWidgetsVerticalAdapter.ADD_CONTACTS_COMPONENT);

        setTitle(context.getString(R.string.menu_add));
        setIconDrawable(context.getDrawable(R.drawable.add_contacts_icon));
    }

    @Override
    public boolean handleClick(BaseLauncher launcher, View view) {
        // Returning true reports the click as handled, so the caller does not treat it further.
        launcher.startActivityForCreateShortcut(mIntent);
        return true;
    }
}
