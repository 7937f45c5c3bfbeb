/*
 * A desktop item view that stacks an icon over a title, using child views looked up by id once
 * inflation finishes. After its children are drawn, it paints a translucent press mask and a
 * message badge on top. Icon position, hit tests and the badge all come from getIconBounds, which
 * adds up offsets through the child hierarchy. Pressing and releasing run scale animations, and
 * every frame change goes through AutoLayoutAnimation.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miui.home.IconMessageRender;
import com.miui.home.common.animate.AutoLayoutAnimation;
import com.miui.home.common.autolayout.GhostView;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.LauncherIconImageView;
import com.miui.home.icon.TitleTextView;
import com.miui.home.launcher.util.noword.NoWordItemIconAdapter;
import com.miui.home.library.mirror.MirrorContextView;

/**
 * A desktop item's view: an icon over its title, with an optional message badge; the base of the
 * shortcut and folder icons.
 */
public class ItemIcon extends LinearLayout implements DesktopIcon, AutoLayoutAnimation.HostView, MirrorContextView {
    /**
     * Bitmap filtering keeps the hardware layer smooth while onAnimation scales it; the paint is
     * public and shared by every icon.
     */
    public static final Paint sLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Shared by every icon and filled once in the static block; it tints only the icon area while
     * pressed.
     */
    private static final Paint PRESSED_MASK_PAINT = new Paint();

    static {
        // ARGB black with alpha 0x33, roughly 20% opacity, so the icon darkens but stays visible.
        PRESSED_MASK_PAINT.setColor(0x33000000);
    }

    /**
     * These four child views stay null until onFinishInflate, or for good if the layout lacks
     * their ids, so every accessor and draw step checks for null.
     */
    protected LauncherIconImageView mIconImageView;
    protected TitleTextView mTitleView;
    protected View mTitleContainer;
    protected ViewGroup mIconContainer;
    /**
     * Final and reused on every draw: setMessageImmediately rebuilds its bitmap, and dispatchDraw
     * refreshes its iconBounds before rendering.
     */
    protected final IconMessageRender.DrawParams mIconMessageParams = new IconMessageRender.DrawParams();
    protected NoWordItemIconAdapter mNoWordAdapter;
    protected int mOutDistance;
    protected boolean mDrawOutline;
    private final IconMessageRender mIconMessageRender = new IconMessageRender();
    /**
     * Null or empty means no badge; isMessageVisible reads only this field, not the bitmap.
     */
    private String mMessage;
    private boolean mDrawingInThumbnailView;
    private boolean mDrawingInScreenPreview;
    private boolean mIconLocating;
    /**
     * These two flags are only stored and returned here; AutoLayoutAnimation reads them through
     * the HostView getters.
     */
    private boolean mSkipNextAutoLayoutAnimation;
    private boolean mEnableAutoLayoutAnimation = true;
    /**
     * Kept so that showAllChildViewWhenDrawChild does not bring back a title the caller chose to
     * hide.
     */
    private boolean mHideTitle;
    /**
     * A value of 1.0f turns off the press-down scale in setPressed.
     */
    private float mTouchScaleFactor = 1.0f;
    private GhostView mGhostView;

    public ItemIcon(Context context) {
        this(context, null);
    }

    /** The badge's draw state, which the badge scale and alpha animations change. */
    public IconMessageRender.DrawParams getIconMessageParams() {
        return mIconMessageParams;
    }

    public ItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // VERTICAL orientation puts the icon container above the title container in inflation
        // order.
        setOrientation(VERTICAL);
        mNoWordAdapter = new NoWordItemIconAdapter(this);
    }

    /** Inflates an item icon from the layout into the parent's layout params. */
    public static ItemIcon createItemIcon(int layoutId, BaseLauncher launcher, ViewGroup parent) {
        // With attachToRoot false, the parent only supplies layout params, so the caller must add
        // the returned view itself.
        return (ItemIcon) LayoutInflater.from(launcher).inflate(layoutId, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any id the layout lacks leaves its field null instead of throwing.
        mIconContainer = findViewById(R.id.icon_parent);
        mIconImageView = findViewById(R.id.icon_icon);
        mTitleContainer = findViewById(R.id.icon_title_container);
        mTitleView = findViewById(R.id.icon_title);
    }

    public LauncherIconImageView getIconImageView() {
        return mIconImageView;
    }

    public ViewGroup getIconContainer() {
        return mIconContainer;
    }

    public View getTitleContainer() {
        return mTitleContainer;
    }

    public CharSequence getTitle() {
        return mTitleView == null ? null : mTitleView.getText();
    }

    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        // The content description is set even when no title view exists, so accessibility still
        // gets the label.
        setContentDescription(title);
    }

    public void setIsHideTitle(boolean hideTitle) {
        mHideTitle = hideTitle;
        if (mTitleContainer != null) {
            // GONE also frees the title's space, unlike the INVISIBLE used by
            // onlyShowIconWhenDrawChild.
            mTitleContainer.setVisibility(hideTitle ? GONE : VISIBLE);
        }
    }

    /** Shows the drawable as the icon; the compressed bitmap, when given, is what a boom animation draws. */
    public void setIconImageView(Drawable iconDrawable, Bitmap compressedIcon) {
        if (mIconImageView != null) {
            mIconImageView.setImageDrawable(iconDrawable);
        }
    }

    @Override
    public Drawable getIconDrawable() {
        return mIconImageView == null ? null : mIconImageView.getDrawable();
    }

    @Override
    public int getIconWidth() {
        return mIconImageView == null ? 0 : mIconImageView.getWidth();
    }

    @Override
    public int getIconHeight() {
        return mIconImageView == null ? 0 : mIconImageView.getHeight();
    }

    /** The icon's bounds in this view's coordinates. */
    @Override
    public void getIconBounds(Rect rect) {
        if (mIconImageView == null) {
            // With no image view, the whole view counts as the icon.
            rect.set(0, 0, getWidth(), getHeight());
            return;
        }
        int left = mIconImageView.getLeft();
        int top = mIconImageView.getTop();
        // Walks up from the image view's parent until this view, adding each left and top; an
        // image at (10,4) inside a container at (20,30) gives (30,34). Translation and scroll are
        // not counted.
        for (View parent = (View) mIconImageView.getParent(); parent != null && parent != this;
                parent = (View) parent.getParent()) {
            left += parent.getLeft();
            top += parent.getTop();
        }
        rect.set(left, top, left + mIconImageView.getWidth(), top + mIconImageView.getHeight());
    }

    /** The icon's bounds on screen. */
    @Override
    public Rect getIconLocation() {
        Rect rect = new Rect();
        getIconBounds(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // getLocationOnScreen gives this view's top-left on screen, which turns view-local bounds
        // into screen bounds.
        rect.offset(location[0], location[1]);
        return rect;
    }

    @Override
    public boolean getIconImageViewCenterPoint(int[] center) {
        // A width of 0 means the image view has not been laid out yet, so no center is written to
        // the array.
        if (mIconImageView == null || mIconImageView.getWidth() == 0) {
            return false;
        }
        int[] location = new int[2];
        mIconImageView.getLocationOnScreen(location);
        // With a screen location of (100,200) and a 96x96 image, the center comes out as
        // (148,248).
        center[0] = location[0] + mIconImageView.getWidth() / 2;
        center[1] = location[1] + mIconImageView.getHeight() / 2;
        return true;
    }

    @Override
    public boolean isHintClick(ViewGroup parent, int x, int y) {
        Rect rect = new Rect();
        getIconBounds(rect);
        // Shifting by this view's left and top puts the bounds in the parent's coordinates, the
        // space x and y are tested in.
        rect.offset(getLeft(), getTop());
        return rect.contains(x, y);
    }

    /** Whether a click at the point (in this view) lands on the icon's content. */
    public boolean isHintClick(int x, int y) {
        // Spans the full height but only the padded width: with width 120 and 10px of padding on
        // each side, x must lie in [10,110).
        return x >= getLeftPadding() && x < getWidth() - getPaddingRight() && y >= 0 && y < getHeight();
    }

    protected int getLeftPadding() {
        // A hook so subclasses can change the left edge that isHintClick uses.
        return getPaddingLeft();
    }

    /** Whether a pressed icon is darkened. */
    protected boolean isNeedDrawIconMaskOnPress() {
        return true;
    }

    @Override
    public void resetMaskHintClick() {
        setPressed(false);
    }

    public boolean isDrawingInThumbnailView() {
        return mDrawingInThumbnailView;
    }

    @Override
    public void setIsDrawingInThumbnailView(boolean drawingInThumbnailView) {
        mDrawingInThumbnailView = drawingInThumbnailView;
    }

    @Override
    public void setIsDrawingInScreenPreview(boolean drawingInScreenPreview) {
        mDrawingInScreenPreview = drawingInScreenPreview;
    }

    public boolean isDrawingInScreenPreview() {
        return mDrawingInScreenPreview;
    }

    public void setMessage(String message) {
        setMessageImmediately(message);
    }

    /** Shows the message badge (a count or a dot) on the icon; empty hides it. */
    public void setMessageImmediately(String message) {
        mMessage = message;
        // TextUtils.isEmpty treats null and "" the same, so both clear the badge bitmap.
        if (TextUtils.isEmpty(message)) {
            mIconMessageParams.resetMessageBitmap();
        } else {
            mIconMessageParams.createMessageBitmap(message);
        }
        // Invalidating makes dispatchDraw add or remove the badge on the next frame.
        invalidate();
    }

    /** Whether the message badge is drawn at all. */
    protected boolean isNeedDrawIconMessage() {
        return true;
    }

    @Override
    public boolean isMessageVisible() {
        return !TextUtils.isEmpty(mMessage);
    }

    public void setDrawOutline(boolean drawOutline) {
        mDrawOutline = drawOutline;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so that the mask and badge land on top of the icon.
        super.dispatchDraw(canvas);
        if (isPressed() && isNeedDrawIconMaskOnPress() && mIconImageView != null) {
            Rect bounds = new Rect();
            getIconBounds(bounds);
            canvas.drawRect(bounds, PRESSED_MASK_PAINT);
        }
        // Thumbnail drawing skips the badge, but screen-preview drawing still shows it.
        if (isNeedDrawIconMessage() && isMessageVisible() && !mDrawingInThumbnailView) {
            // Bounds are refreshed on every draw so the badge follows layout and size changes.
            getIconBounds(mIconMessageParams.iconBounds);
            mIconMessageRender.onDraw(canvas, mIconMessageParams, getWidth());
        }
    }

    /** Keeps the icon but hides the title while the icon is drawn into another picture. */
    public void onlyShowIconWhenDrawChild() {
        if (mTitleContainer != null) {
            // INVISIBLE keeps the title's space, so the icon does not move while it is drawn
            // elsewhere.
            mTitleContainer.setVisibility(INVISIBLE);
        }
    }

    public void showAllChildViewWhenDrawChild() {
        // Leaves the title hidden if setIsHideTitle(true) is in effect.
        if (mTitleContainer != null && !mHideTitle) {
            mTitleContainer.setVisibility(VISIBLE);
        }
    }

    /** Lays the icon out again at the current icon size. */
    public void updateSizeOnIconSizeChanged() {
        if (mIconImageView != null) {
            mIconImageView.requestLayout();
        }
        requestLayout();
    }

    @Override
    public void onWallpaperColorChanged() {
        if (mTitleView != null) {
            mTitleView.invalidate();
        }
        invalidate();
    }

    @Override
    public void onAnimation(boolean animating) {
        // During animation, a filtered hardware layer is used; afterwards it returns to
        // getDefaultLayerType, which subclasses may override, with no paint.
        setLayerType(animating ? LAYER_TYPE_HARDWARE : getDefaultLayerType(), animating ? sLayerPaint : null);
    }

    public int getDefaultLayerType() {
        return LAYER_TYPE_NONE;
    }

    @Override
    public void onPause() {
        // Only Animatable drawables are stopped here; onResume starts the same drawable again.
        if (mIconImageView != null && mIconImageView.getDrawable() instanceof android.graphics.drawable.Animatable) {
            ((android.graphics.drawable.Animatable) mIconImageView.getDrawable()).stop();
        }
    }

    @Override
    public void onResume() {
        if (mIconImageView != null && mIconImageView.getDrawable() instanceof android.graphics.drawable.Animatable) {
            ((android.graphics.drawable.Animatable) mIconImageView.getDrawable()).start();
        }
    }

    /** Called when the item behind the icon is removed. */
    public void onIconRemoved() {
        // Passing null takes the empty-message branch, which clears the badge bitmap and redraws.
        setMessageImmediately(null);
    }

    /** Called when the icon's drawable is cleared. */
    public void onIconSetNull() {
        if (mIconImageView != null) {
            mIconImageView.setImageDrawable(null);
        }
    }

    /** Called when the download or install progress of the item changes. */
    public void onProgressStatusChanged() {
        invalidate();
    }

    /** A picture of the icon, for the animation that bursts it away. */
    @Override
    public Bitmap getBoomAnimBitmap() {
        // Prefers the image view so the title is left out; with either dimension 0 it returns
        // null, since Bitmap.createBitmap rejects zero sizes.
        View source = mIconImageView != null ? mIconImageView : this;
        if (source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw paints from the source's own origin, so the picture holds only the source. A
        // new bitmap is made on every call.
        source.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Springs the icon back up to its size after a press. */
    @Override
    public void folmeUp() {
        // Goes back to full size over 200 ms, starting from whatever scale a press left.
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    public void setTouchScaleFactor(float scale) {
        mTouchScaleFactor = scale;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The press-down scale runs over 100 ms only when a factor other than 1.0f is set; a
        // release always calls folmeUp, even if nothing was scaled.
        if (pressed && mTouchScaleFactor != 1.0f) {
            animate().scaleX(mTouchScaleFactor).scaleY(mTouchScaleFactor).setDuration(100).start();
        } else if (!pressed) {
            folmeUp();
        }
    }

    @Override
    public boolean isIconLocating() {
        return mIconLocating;
    }

    @Override
    public void setIconLocating(boolean iconLocating) {
        mIconLocating = iconLocating;
    }

    @Override
    public GhostView getGhostView() {
        return mGhostView;
    }

    @Override
    public void setGhostView(GhostView ghostView) {
        mGhostView = ghostView;
    }

    @Override
    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        mSkipNextAutoLayoutAnimation = skip;
    }

    @Override
    public boolean getSkipNextAutoLayoutAnimation() {
        return mSkipNextAutoLayoutAnimation;
    }

    @Override
    public void setEnableAutoLayoutAnimation(boolean enable) {
        mEnableAutoLayoutAnimation = enable;
    }

    @Override
    public boolean isEnableAutoLayoutAnimation() {
        return mEnableAutoLayoutAnimation;
    }

    @Override
    public boolean superSetFrame(int left, int top, int right, int bottom) {
        // Calls LinearLayout's setFrame directly, bypassing the override below that routes through
        // AutoLayoutAnimation.
        return super.setFrame(left, top, right, bottom);
    }

    /** Moves to a new frame through the auto-layout animation. */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Returns whatever AutoLayoutAnimation reports, which stands in for setFrame's usual
        // changed result.
        return AutoLayoutAnimation.setFrame(this, left, top, right, bottom);
    }

    @Override
    public void setEditMode(boolean editMode, boolean playAnim) {
        // The no-word adapter is told about the edit-mode change, then the view redraws.
        mNoWordAdapter.onEditModeChange(editMode);
        invalidate();
    }

    /** A plain item icon shows no theme download state; it only redraws. */
    @Override
    public void updateMamlDownloadVisible() {
        invalidate();
    }

    /** The icon is its own context view for the mirror (cross-device) menu and drag. */
    @Override
    public MirrorContextView getMirrorContextView() {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    /** Told when the user slides vertically on an icon. */
    public interface OnSlideVerticallyListener {
        void onSlideVertically(ItemIcon icon);
    }
}
