/*
 * Menu item view holding an icon and a title. Binding sets the icon (hidden when the item has
 * none) and uses the long title when it fits the width left beside the icon, otherwise the short
 * title. It also wraps the item's click listener so the click notifies the bound launcher item and
 * hides the keyboard. During layout it limits a horizontal item's title to one or two lines based
 * on the configured item height. When that limit changes, it drops TextView's cached layouts
 * through a private method found by reflection. Where blur is supported, a touch applies a blur
 * that is cleared on release, on cancel, or when the finger moves out.
 */
package com.miui.home.launcher.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.MainThreadHelper;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.TextViewUtils;
import com.miui.home.model.api.ItemInfo;

import java.lang.reflect.Method;
import java.util.Locale;

public class IconAndTitleShortcutMenuItemContainer extends LinearLayout {
    /**
     * Looked up once when the class loads. It stays null if the lookup fails, and nullLayouts then
     * does nothing.
     */
    private static Method sNullLayoutMethod;

    private ImageView mIcon;
    private TextView mTitle;
    private boolean mHasData;

    static {
        try {
            sNullLayoutMethod = TextView.class.getDeclaredMethod("nullLayouts");
            // The method is private to TextView, so it must be made accessible before it is
            // invoked.
            sNullLayoutMethod.setAccessible(true);
        } catch (Exception e) {
            Log.w("IconAndTitleShortcutMenuItemContainer", "Failed to get TextView#nullLayouts() method", e);
        }
    }

    public IconAndTitleShortcutMenuItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = findViewById(R.id.item_icon);
        mTitle = findViewById(R.id.item_title);
        // Chinese-language locales get end ellipsizing on the title; other locales keep the
        // setting from the layout.
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void setIconScaleType(ImageView.ScaleType scaleType) {
        mIcon.setScaleType(scaleType);
    }

    /** Binds the item for the launcher item that its menu was opened on. */
    public void bindShortcutMenuItem(ShortcutMenuItem shortcutMenuItem) {
        // Passes the menu item's own bound info as the launcher item to notify on click.
        bindShortcutMenuItem(shortcutMenuItem, shortcutMenuItem.getBoundInfo());
    }

    public void bindShortcutMenuItem(ShortcutMenuItem shortcutMenuItem, final ItemInfo itemInfo) {
        bindIcon(shortcutMenuItem);
        mTitle.setText(getSuitableTitle(shortcutMenuItem));
        View.OnClickListener onClickListener = shortcutMenuItem.getOnClickListener();
        // A null listener sets nothing here; a listener from an earlier bind stays until reset
        // clears it.
        if (onClickListener != null) {
            setOnClickListener(view -> {
                onClickListener.onClick(view);
                if (itemInfo != null) {
                    // Runs after the item's own click handler, and only when a launcher item was
                    // given.
                    itemInfo.onLaunch();
                }
                MainThreadHelper.hideKeyboardAsync(getContext(), view.getWindowToken());
            });
        }
        // Marks the container so that showPreInflateViews attaches it.
        mHasData = true;
    }

    private void bindIcon(ShortcutMenuItem shortcutMenuItem) {
        if (shortcutMenuItem.getIconDrawable() == null) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageDrawable(shortcutMenuItem.getIconDrawable());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxLine = mTitle.getMaxLines();
        int lineHeight = TextViewUtils.getLineHeight(mTitle);
        if (lineHeight > 0 && getOrientation() == HORIZONTAL) {
            // For example, a 40-pixel item height gives 40/17 = 2 lines with a 17-pixel line,
            // 40/30 = 1 with a 30-pixel line, and 40/50 = 0 raised to 1 with a 50-pixel line.
            // Vertical items and a zero line height keep the current limit.
            maxLine = Math.min(2, Math.max(1, getViewHeight() / lineHeight));
        }
        changeMaxLines(maxLine);
        super.onLayout(changed, l, t, r, b);
    }

    private void changeMaxLines(int maxLines) {
        // An unchanged limit returns early, so the cached layouts are not thrown away on every
        // layout pass.
        if (mTitle.getMaxLines() == maxLines) {
            return;
        }
        mTitle.setMaxLines(maxLines);
        nullLayouts();
    }

    @SuppressLint("PrivateApi")
    private void nullLayouts() {
        // Nothing needs dropping when no layout has been built yet.
        if (mTitle.getLayout() == null || sNullLayoutMethod == null) {
            return;
        }

        try {
            sNullLayoutMethod.invoke(mTitle);
        } catch (Exception e) {
            Log.w("IconAndTitleShortcutMenuItemContainer", "Failed to invoke TextView#nullLayouts() method", e);
        }
    }

    private int getViewHeight() {
        return getResources().getDimensionPixelSize(R.dimen.app_shortcut_menu_item_height);
    }

    private CharSequence getSuitableTitle(ShortcutMenuItem shortcutMenuItem) {
        CharSequence longTitle = shortcutMenuItem.getLongTitle();
        // The short title is used when the long title is null or wider than the space left. For
        // example, a 300-pixel item with a 48-pixel icon, margins of 12 and 8 and no padding
        // leaves 232, so a 250-pixel long title falls back to the short one.
        if (longTitle != null && calculateWordsWidth(longTitle) <= getMenuItemTitleMaxWidth()) {
            return longTitle;
        }
        return shortcutMenuItem.getShortTitle();
    }

    private float calculateWordsWidth(CharSequence words) {
        if (words == null) {
            return 0;
        }

        return mTitle.getPaint().measureText(words.toString());
    }

    private int getMenuItemTitleMaxWidth() {
        // Depends on a fixed layout-param width from the inflated layout. The float result is
        // truncated to an int.
        return (int) (getLayoutParams().width
                - getResources().getDimension(R.dimen.horizontal_shortcut_menu_item_icon_width)
                - getResources().getDimension(R.dimen.horizontal_shortcut_menu_item_icon_margin_start)
                - getResources().getDimension(R.dimen.horizontal_shortcut_menu_item_icon_margin_end)
                - mTitle.getTotalPaddingLeft() - mTitle.getTotalPaddingRight());
    }

    public void reset() {
        // Icon visibility is left as it is, because the next bind sets it again.
        mTitle.setText(null);
        mIcon.setImageDrawable(null);
        setOnClickListener(null);
        mHasData = false;
    }

    /** The height this item takes when laid out at the given width. */
    public int getItemHeight(int itemWidth) {
        // An exact width with an unspecified height lets the content decide the height. The call
        // re-measures this view itself, so its measured size changes.
        measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    public boolean hasData() {
        return mHasData;
    }

    public void setTitleTextColor(int color) {
        mTitle.setTextColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (BlurUtilities.isBlurSupported()) {
            // Every event still goes to super.onTouchEvent, so click handling is unaffected by the
            // blur.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBlur();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Raw screen coordinates are compared against the visible rect shifted by the
                // window's position on screen.
                if (!isTouchPointInView((int) event.getRawX(), (int) event.getRawY())) {
                    // Only clears the blur; moving back inside does not reapply it until the next
                    // touch-down.
                    BlurUtilities.clearAllBlur(this);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                BlurUtilities.clearAllBlur(this);
            }
        }

        return super.onTouchEvent(event);
    }

    private boolean isTouchPointInView(int x, int y) {
        Rect rect = new Rect();
        this.getGlobalVisibleRect(rect);
        int[] rootLocation = new int[2];
        getRootView().getLocationOnScreen(rootLocation);
        // For example, a rect with left 100 in a root placed at screen x 50 becomes 150.
        rect.offset(rootLocation[0], rootLocation[1]);
        return rect.contains(x, y);
    }

    private void setBlur() {
        BlurUtilities.resetBlurColor(this);
        BlurUtilities.setViewBlur(this, 1);
        BlurUtilities.setViewBackgroundBlur(this, 0);
        BlurUtilities.setBlurRoundRect(this, getResources().getDimensionPixelSize(R.dimen.shortcut_menu_shadow_padding));
        BlurUtilities.setBlurRadius(this, getResources().getDimensionPixelSize(com.miui.home.common.R.dimen.shortcut_menu_blur_radius));
        // The tint colour depends on dark mode. The corner size and radius come from dimension
        // resources above.
        BlurUtilities.setBlurColor(this, DeviceConfigs.isDarkMode() ? 0x14ffffff : 0x14000000, 3);
    }
}
