/*
 * Deep shortcut for elderly mode that hands its flags, portrait handling and hotseat rule to an
 * ElderManShortcutWrapper built around itself. Contact shortcuts are placed in the quick-call
 * layout instead of the base placement, and they use the colored placeholder icon when flagged.
 * When shortcut data is refreshed, the is_default_head extra is copied onto the intent if it
 * differs.
 */
package com.miui.home.launcher.oldman;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeepShortcutInfo;
import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.function.Consumer;

public class ElderlyManDeepShortcutInfo extends DeepShortcutInfo implements ElderlyManShortcut {

    private ElderManShortcutWrapper mElderManShortcutWrapper;

    public ElderlyManDeepShortcutInfo() {
        // Passing this during construction works here because the wrapper's constructor only
        // stores the reference.
        mElderManShortcutWrapper = new ElderManShortcutWrapper(this);
    }

    @Override
    public void setUseContactColorizedPortrait(boolean isTrue) {
        mElderManShortcutWrapper.setUseContactColorizedPortrait(isTrue);
    }

    @Override
    public void setIsElderlyManShortcut(boolean isElderlyManShortcut) {
        mElderManShortcutWrapper.setIsElderlyManShortcut(isElderlyManShortcut);
    }

    @Override
    public void onRemovedFromLauncher(BaseLauncher launcher) {
        // The base removal runs first, then any held portrait index goes back to the launcher's
        // pool.
        super.onRemovedFromLauncher(launcher);
        mElderManShortcutWrapper.onRemovedFromLauncher(launcher);
    }

    @Override
    public boolean canAcceptByHotSeats() {
        return mElderManShortcutWrapper.canAcceptByHotSeats();
    }

    @Override
    public void getIconAsync(Context context, Drawable defaultImg, Consumer<Drawable> callback) {
        // Only flagged contact shortcuts take the placeholder path, and context and defaultImg are
        // not used on it.
        if (mElderManShortcutWrapper.isUseContactColorizedPortrait()) {
            mElderManShortcutWrapper.getIconAsync(callback);

        } else {
            super.getIconAsync(context, defaultImg, callback);
        }
    }

    @Override
    public void addToLauncher(BaseLauncher launcher) {
        if (isContactShortcut()) {
            // Contact shortcuts go to the quick-call cell layout rather than the base placement.
            launcher.addContactShortcutToQuickCallCellLayout(this);
        } else {
            super.addToLauncher(launcher);
        }
    }

    @Override
    public void updateDeepShortcutInfo(BaseLauncher launcher, ShortcutInfoCompat shortcutInfoCompat) {
        BaseBundle extras = shortcutInfoCompat.getExtras();
        if (extras != null) {
            // A missing key reads as false, and null extras leave the flag untouched.
            boolean isUseContactColorizedPortrait = extras.getBoolean("is_default_head", false);
            // Acts only when the incoming flag differs from the intent's current flag. For
            // example, false to true just sets the flag, and the index is requested on the next
            // icon load.
            if (mElderManShortcutWrapper.isUseContactColorizedPortrait() != isUseContactColorizedPortrait) {
                setUseContactColorizedPortrait(isUseContactColorizedPortrait);
                if (!isUseContactColorizedPortrait) {
                    mElderManShortcutWrapper.releaseColorizedPortraitNum(launcher);
                }
            }
        }
        // The base update always runs, whether or not the flag changed.
        super.updateDeepShortcutInfo(launcher, shortcutInfoCompat);
    }
}
