/*
 * Adds elderly-mode behavior to a ShortcutInfo by storing flags and a portrait index as extras on
 * its intent. A contact shortcut flagged with is_default_head gets a colored placeholder icon. The
 * first icon load takes an index from the launcher's ContactsColorizedPortraitController and
 * writes it to the intent, later loads remove the stored index from the pool again, and removal
 * from the launcher hands it back. Icons are built through AsyncTaskExecutorHelper.execParallel
 * and given to a consumer.
 */
package com.miui.home.launcher.oldman;

import android.graphics.drawable.Drawable;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.function.Consumer;

public class ElderManShortcutWrapper implements ElderlyManShortcut {
    private ShortcutInfo mShortcutInfo;

    public ElderManShortcutWrapper(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    private void setContactColorizedPortraitNum(int num) {
        // The index is stored on the shortcut's intent so getContactColorizedPortraitNum finds it
        // on the next load.
        mShortcutInfo.mIntent.putExtra("contact_default_portrait_num", num);
    }

    private int getContactColorizedPortraitNum() {
        // -1 means no portrait has been assigned yet.
        return mShortcutInfo.mIntent.getIntExtra("contact_default_portrait_num", -1);
    }

    @Override
    public void setUseContactColorizedPortrait(boolean isTrue) {
        // The setters expect mIntent to be non-null, unlike isUseContactColorizedPortrait, which
        // checks it.
        mShortcutInfo.mIntent.putExtra("is_default_head", isTrue);
    }

    public boolean isUseContactColorizedPortrait() {
        // Only contact shortcuts qualify, and a missing intent or extra counts as false.
        return mShortcutInfo.isContactShortcut()
                && mShortcutInfo.mIntent != null && mShortcutInfo.mIntent.getBooleanExtra("is_default_head", false);
    }

    @Override
    public void setIsElderlyManShortcut(boolean isElderlyManShortcut) {
        mShortcutInfo.mIntent.putExtra("is_elderly_man_shortcut", isElderlyManShortcut);
    }

    public void onRemovedFromLauncher(BaseLauncher launcher) {
        releaseColorizedPortraitNum(launcher);
    }

    public void releaseColorizedPortraitNum(BaseLauncher launcher) {
        // Shortcuts without a colored portrait hold no index, so nothing is released. If the flag
        // is set but no index was stored, -1 is passed and releasePortraitNum ignores it.
        if (isUseContactColorizedPortrait()) {
            launcher.getContactsColorizedPortraitController().releasePortraitNum(getContactColorizedPortraitNum());
        }
    }

    public void getIconAsync(Consumer<Drawable> callback) {
        // The launcher is read when the task runs. If there is none, the callback receives a null
        // drawable.
        AsyncTaskExecutorHelper.execParallel(ignored -> getColorizedPortraitDrawable(Application.getLauncher()),
                drawable -> callback.accept(drawable), null);
    }

    private Drawable getColorizedPortraitDrawable(BaseLauncher launcher) {
        if (launcher == null) {
            return null;
        }
        return launcher.getDrawable(ContactsColorizedPortraitController.getPortraitDrawableRes(getOrRequestContactColorizedPortraitNum(launcher)));
    }

    private int getOrRequestContactColorizedPortraitNum(BaseLauncher launcher) {
        int portraitNum = getContactColorizedPortraitNum();
        // On the first load a free index is taken and stored. On later loads the stored index is
        // removed from the pool so it is not handed to another shortcut; for example, a stored 3
        // is taken out of a pool that still lists 3.
        if (portraitNum == -1) {
            portraitNum = launcher.getContactsColorizedPortraitController().requestOnePortraitNum();
            setContactColorizedPortraitNum(portraitNum);
        } else {
            launcher.getContactsColorizedPortraitController().usePortraitNum(portraitNum);
        }
        MiuiHomeLog.log("ElderlyMan", "use colorized num=" + portraitNum);
        return portraitNum;
    }

    public boolean canAcceptByHotSeats() {
        // Contact shortcuts are kept out of the hotseat; every other shortcut is allowed.
        return !mShortcutInfo.isContactShortcut();
    }
}
