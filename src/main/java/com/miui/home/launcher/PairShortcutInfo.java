/*
 * Wraps one or two shortcuts as a single launcher item that launches an app pair and shows a
 * combined icon. The constructor forces the wrapped shortcuts to a 1x1 span with icon type -1. It
 * takes the first shortcut's intent and, on Android T or later with a second app present, passes
 * it through PairUtils.initAppPairIntent with the second app's package and user. getPairIconAsync
 * loads each half's icon, and each callback stores its drawable and calls updatePairIconDrawable.
 * That method builds the combined bitmap only once both drawables are present, so whichever load
 * finishes last produces the shown icon.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.miui.home.app.R;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.model.api.IModel;
import com.miui.home.recents.util.PairUtils;

public class PairShortcutInfo extends ShortcutInfo {
    private final ShortcutInfo mShortcutInfo1;
    private final ShortcutInfo mShortcutInfo2;
    private Bitmap mPairBitmap;
    protected Drawable mIconDrawable1;
    protected Drawable mIconDrawable2;

    public PairShortcutInfo(ShortcutInfo info1, ShortcutInfo info2) {
        this.mShortcutInfo1 = info1;
        this.mShortcutInfo2 = info2;
        // resetInfo changes the span and icon type on the very ShortcutInfo objects passed in, so
        // callers see those changes on their own instances.
        resetInfo();
        this.mIntent = mShortcutInfo1.mIntent;
        // Must follow the assignment above, because fillIntentIfNeed wraps whatever this.mIntent
        // holds at that moment.
        fillIntentIfNeed();
        this.setHideApplicationMessage(true);
    }

    private void resetInfo() {
        mShortcutInfo1.spanX = 1;
        mShortcutInfo1.spanY = 1;
        mShortcutInfo1.mIconType = -1;
        // The second shortcut may be null, and hasPairApp reports that case.
        if (mShortcutInfo2 != null) {
            mShortcutInfo2.spanX = 1;
            mShortcutInfo2.spanY = 1;
            mShortcutInfo2.mIconType = -1;
        }
    }

    private void fillIntentIfNeed() {
        if (AndroidVersionUtils.ATLEAST_T && mShortcutInfo2 != null) {
            this.mIntent = PairUtils.initAppPairIntent(this.mIntent,
                    mShortcutInfo2.getPackageName(), mShortcutInfo2.getUserId());
        }
    }

    public ShortcutInfo getShortcutInfo1() {
        return mShortcutInfo1;
    }

    public ShortcutInfo getShortcutInfo2() {
        return mShortcutInfo2;
    }

    public boolean hasPairApp() {
        return this.mShortcutInfo2 != null;
    }

    public Drawable getIconDrawable1() {
        return mIconDrawable1;
    }

    public Drawable getIconDrawable2() {
        return mIconDrawable2;
    }

    /**
     * With a partner, both titles, first then second, are formatted into the pair_icon_name string
     * resource; otherwise only the first title is returned.
     */
    public String getPairName(Context context) {
        if (hasPairApp()) {
            return Application.getInstance().getResources().getString(
                    R.string.pair_icon_name,
                    mShortcutInfo1.getTitleStr(context),
                    mShortcutInfo2.getTitleStr(context));
        } else {
            return mShortcutInfo1.getTitleStr(context);
        }
    }

    public Bitmap getPairBitmap() {
        return mPairBitmap;
    }

    public Bitmap createPairBitmap() {
        // Combines the icon cache drawable requested with 4103 and both halves' drawables, and
        // keeps the result in mPairBitmap for getPairBitmap.
        mPairBitmap = PairUtils.createPairBitmap(IModel.Companion.getInstance().getIconCache().getDrawable(
                4103), mIconDrawable1, mIconDrawable2);
        return mPairBitmap;
    }

    @Override
    public boolean canAcceptByHotSeats() {
        // Keeps the base hotseat rule and also refuses the item when its container is -103.
        return super.canAcceptByHotSeats() && container != -103L;
    }

    public void getPairIconAsync(BaseLauncher launcher) {
        // Nothing starts unless both halves exist, so a single-app item never loads its pair icon
        // here.
        if (mShortcutInfo1 != null && mShortcutInfo2 != null) {
            mShortcutInfo1.getIconAsync(launcher, this.getIconDrawable1(), (iconDrawable) -> {
                mIconDrawable1 = iconDrawable;
                updatePairIconDrawable();
            });
            mShortcutInfo2.getIconAsync(launcher, this.getIconDrawable2(), (iconDrawable) -> {
                mIconDrawable2 = iconDrawable;
                updatePairIconDrawable();
            });
        }
    }

    public void updatePairIconDrawable() {
        // Until both halves have loaded this does nothing, so the first callback to finish leaves
        // mIconDrawable unchanged.
        if (mIconDrawable1 != null && mIconDrawable2 != null) {
            mIconDrawable = new BitmapDrawable(Application.getLauncher().getResources(), createPairBitmap());
            // Pushes the new drawable to the bound view only if one is attached.
            if (getBuddyIcon() != null) {
                getBuddyIcon().setIconDrawable(mIconDrawable, null);
            }
        }
    }

    @Override
    public boolean isPairIcon() {
        return hasPairApp();
    }

    @Override
    public String getExtraPairPackageName() {
        return mShortcutInfo2.getPackageName();
    }

}
