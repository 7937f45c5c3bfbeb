/*
 * Shortcut icon for the quick-call area that draws a background card behind the normal icon, inset
 * by a fixed margin on every side. The same margin is added to the left padding and mirrored to
 * the right, so content sits inside the card. Hit tests use the card's bounds, which onDraw sets,
 * so they follow the last drawn size.
 */
package com.miui.home.launcher.oldman;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.miui.home.app.R;
import com.miui.home.launcher.ShortcutIcon;

public class ElderlyManShortcutIcon extends ShortcutIcon {

    private Drawable mQuickCallBg;
    private int mQuickCallBgPadding;
    private final Rect mTempRect = new Rect();
    private final Rect mTempIconBoundRect = new Rect();

    public ElderlyManShortcutIcon(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Resources resources = getResources();
        // Both values must be read before setPadding, because getLeftPadding adds
        // mQuickCallBgPadding.
        mQuickCallBg = resources.getDrawable(R.drawable.quick_call_contacts_bg);
        mQuickCallBgPadding = resources.getDimensionPixelSize(R.dimen.quick_call_icon_bg_margin_horizontal);
        // getLeftPadding is used for both sides, so the right padding matches the overridden left
        // one, card margin included.
        setPadding(getLeftPadding(), getPaddingTop(), getLeftPadding(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // The bounds follow the current size. For example, a 200x240 view with a 12px margin gets
        // a card from (12,12) to (188,228).
        mQuickCallBg.setBounds(mQuickCallBgPadding, mQuickCallBgPadding,
                getWidth() - mQuickCallBgPadding, getHeight() - mQuickCallBgPadding);
        mQuickCallBg.draw(canvas);

        canvas.restore();
        // The base drawing runs after the card, so the icon and title are painted on top of it.
        super.onDraw(canvas);
    }

    @Override
    public boolean isHintClick(ViewGroup parent, int x, int y) {
        mTempRect.setEmpty();
        // x and y are in parent space, so this view's origin is first converted into the parent's
        // coordinates.
        parent.offsetDescendantRectToMyCoords(this, mTempRect);
        // The bounds are copied so that offsetting does not move the drawable's own bounds
        // rectangle.
        mTempIconBoundRect.set(getQuickCallBgRect());
        mTempIconBoundRect.offset(mTempRect.left, mTempRect.top);
        return mTempIconBoundRect.contains(x, y);
    }

    @Override
    public boolean isHintClick(int x, int y) {
        // Here x and y are in this view's own coordinates. Before the first draw the drawable's
        // bounds are empty, so nothing hits.
        return getQuickCallBgRect().contains(x, y);
    }

    public Rect getQuickCallBgRect() {
        return mQuickCallBg.getBounds();
    }

    @Override
    protected int getLeftPadding() {
        return super.getLeftPadding() + mQuickCallBgPadding;
    }

    @Override
    protected boolean isNeedDrawIconMaskOnPress() {
        return false;
    }
    
}
