/*
 * Launcher item for an app's deep shortcut. Its key joins user id, package name and the
 * shortcut_id intent extra, and it serves as both the deep-shortcut key and the unique key.
 * updateDeepShortcutInfo loads the shortcut's bitmap at icon size, prefers the long label over the
 * short one, and sets or clears the disabled flag from the shortcut's state. The loaded bitmap is
 * kept so that writeBitmap stores it instead of the bitmap it is given.
 */
package com.miui.home.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miui.home.app.R;
import com.miui.home.icon.IDeepShortcutInfo;
import com.miui.launcher.common.PinShortcutRequestUtils;
import com.miui.launcher.common.ShortcutInfoCompat;

/**
 * Represents a dynamic shortcut. A shortcut is uniquely identified
 * by package name, shortcut id and user handle.
 */
public class DeepShortcutInfo extends ShortcutInfo implements IDeepShortcutInfo {

    private Bitmap mOriginalBitmap;

    public DeepShortcutInfo() {
        // Item type 14 is assigned here to every deep shortcut.
        itemType = 14;
    }

    @Override
    public String getDeepShortcutKey() {
        // Joined with no separator, e.g. user "0", package "com.example.app" and id "compose" give
        // "0com.example.appcompose".
        return getUserId() + getPackageName() + getDeepShortcutId();
    }

    @Override
    public String getDeepShortcutId() {
        // Depends on mIntent being set; the id is read from the intent each time it is asked for.
        return mIntent.getStringExtra("shortcut_id");
    }

    public void updateDeepShortcutInfo(BaseLauncher launcher, ShortcutInfoCompat shortcut) {
        int size = (int) launcher.getResources().getDimension(R.dimen.config_icon_width);
        mOriginalBitmap = PinShortcutRequestUtils.getShortcutBitmap(launcher, shortcut.getShortcutInfo(), size);

        // A null or empty long label falls back to the short label.
        CharSequence shortcutTitle = TextUtils.isEmpty(shortcut.getLongLabel()) ? shortcut.getShortLabel() : shortcut.getLongLabel();
        // 0x10 marks the shortcut as disabled
        if(shortcut.isEnabled()){
            runtimeStatusFlags &= ~0x10;
        }else{
            runtimeStatusFlags |= 0x10;
        }
        updateShortcutInfo(launcher, mOriginalBitmap, shortcutTitle, null);
    }


    public void addToLauncher(BaseLauncher launcher) {
        launcher.addItemToWorkspace(this, -1L, -100L, 0, 0, null);
    }

    @Override
    public String makeUniqueKey(Intent intent, String user) {
        return getDeepShortcutKey();
    }

    @Override
    public void writeBitmap(ContentValues values, Bitmap bitmap) {
        // Once updateDeepShortcutInfo has loaded a bitmap, that bitmap is stored; before then the
        // bitmap passed in is used.
        super.writeBitmap(values, mOriginalBitmap != null ? mOriginalBitmap : bitmap);
    }

    @Override
    public boolean canAcceptByHotSeats() {
        return true;
    }
}
