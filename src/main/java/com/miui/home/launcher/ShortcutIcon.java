package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable;
import com.miui.home.data.IBackAnimView;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.utils.MamlUtils;

import java.util.function.Consumer;

/**
 * The icon of a shortcut or app on the desktop, in the dock or a folder; it is also where the
 * app-launch and back-home animations start and end.
 */
public class ShortcutIcon extends ProgressShortcutIcon implements LaunchAppAndBackHomeAnimTarget, IBackAnimView {
    /** The icon of the info in the parent, inflated from the default app-icon layout when needed. */
    public static ShortcutIcon fromXml(BaseLauncher launcher, ViewGroup parent, ShortcutInfo info) {
        return fromXml(com.miui.home.app.R.layout.single_application, launcher, parent, info);
    }

    /** The icon of the info in the parent, inflated from the given layout when needed. */
    public static ShortcutIcon fromXml(int resId, BaseLauncher launcher, ViewGroup parent, ShortcutInfo info) {
        return (ShortcutIcon) BaseProgressShortcutIcon.fromXml(resId, launcher, parent, info);
    }

    private Consumer<Boolean> mColorModeChangedListener;

    public ShortcutIcon(Context context) {
        this(context, null);
    }

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static ShortcutIcon createShortcutIcon(int resId, BaseLauncher launcher, ViewGroup parent) {
        return (ShortcutIcon) BaseProgressShortcutIcon.createShortcutIcon(resId, launcher, parent);
    }

    /** Shows the app as an all apps entry: the app is the tag, with its title and icon. */
    public void bindAppInfo(BaseLauncher launcher, AppInfo info) {
        setTag(info);
        setTitle(info.getTitle(launcher));
        setIconImageView(info.getIconDrawable(launcher, null), null);
    }

    @Override
    public View getAnimTargetContainerView() {
        return mIconContainer;
    }

    @Override
    public Rect getAnimTargetOriginalLocation() {
        return getIconLocation();
    }

    /** Runs the action, if any, once the back-home animation has let go of the icon, with the icon shown again. */
    public void postResetBackAnim(Runnable action) {
        post(() -> {
            setAnimTargetVisibility(VISIBLE);
            if (action != null) {
                action.run();
            }
        });
    }

    /** Shows the icon again after a back-home animation that was waiting on it was dropped. */
    public void resetPendingBackAnim() {
        setAnimTargetVisibility(VISIBLE);
    }

    /** Hides the icon while the back-home copy of it flies in. */
    @Override
    public void onBackAnimStart() {
        setAnimTargetVisibility(INVISIBLE);
    }

    @Override
    public void onBackAnimStop() {
        setAnimTargetVisibility(VISIBLE);
    }

    /** Passes the back-home step ("back_home_start", "_finish", "_cancel") to an animated icon. */
    @Override
    public void updateBackAnim(String progress) {
        MamlUtils.notifyBackHome(getContentDrawable(), progress);
    }

    @Override
    public void resetBackAnim() {
        resetPendingBackAnim();
    }

    /** Whether the icon's picture is taller than wide. */
    public boolean isVerticalShape() {
        Drawable drawable = getIconDrawable();
        return drawable != null && drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth();
    }

    /** Whether the icon's view clips it taller than wide. */
    public boolean isVerticalClip() {
        return mIconImageView != null && mIconImageView.getHeight() > mIconImageView.getWidth();
    }

    public Drawable getContentDrawable() {
        return getIconDrawable();
    }

    public LayerAdaptiveIconDrawable getLayerAdaptiveIconDrawable() {
        Drawable drawable = getIconDrawable();
        return drawable instanceof LayerAdaptiveIconDrawable ? (LayerAdaptiveIconDrawable) drawable : null;
    }

    /** Shows the icon's layered drawable at full detail, as the launch animation wants it. */
    public void changeToFancyDrawable() {
        LayerAdaptiveIconDrawable drawable = getLayerAdaptiveIconDrawable();
        if (drawable != null && mIconImageView != null) {
            mIconImageView.setImageDrawable(drawable.mutate());
        }
    }

    public boolean getIconGlobalVisibleRect(Rect rect) {
        return mIconImageView != null ? mIconImageView.getGlobalVisibleRect(rect) : getGlobalVisibleRect(rect);
    }

    public CharSequence getText() {
        return getTitle();
    }

    /** Shows the item as one picked for uninstalling: its title and the given icon. */
    public void initUninstall(ShortcutInfo info, Drawable icon) {
        setTag(info);
        setTitle(info.mTitle);
        setIconDrawable(icon, null);
    }

    public boolean isInHotSeat() {
        return getTag() instanceof ItemInfo && ((ItemInfo) getTag()).isInHotseat();
    }

    public boolean isShowSpeedOfLightIndicator() {
        if (!(getTag() instanceof ShortcutInfo) || !(getContext() instanceof BaseLauncher)) {
            return false;
        }
        String packageName = ((ShortcutInfo) getTag()).getPackageName();
        return !TextUtils.isEmpty(packageName)
                && TextUtils.equals(packageName, ((BaseLauncher) getContext()).getCurrentLightSpeedIconPackageName());
    }

    public boolean isShowNewInstallNotification() {
        return getTag() instanceof ItemInfo && !isShowSpeedOfLightIndicator()
                && (((ItemInfo) getTag()).itemFlags & 4) == 4;
    }

    /** Told with true or false whether the wallpaper is light, on every wallpaper colour change. */
    public void setColorModeChangedListener(Consumer<Boolean> listener) {
        mColorModeChangedListener = listener;
    }

    @Override
    public void onWallpaperColorChanged() {
        super.onWallpaperColorChanged();
        if (mColorModeChangedListener != null) {
            mColorModeChangedListener.accept(WallpaperUtil.hasAppliedLightWallpaper());
        }
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        if (mTitleView != null) {
            mTitleView.setShadowLayer(radius, dx, dy, color);
        }
    }

    public void setTextColor(int color) {
        if (mTitleView != null) {
            mTitleView.setTextColor(color);
        }
    }
}
