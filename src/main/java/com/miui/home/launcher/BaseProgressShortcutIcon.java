/*
 * Renders a launcher shortcut icon with a check box drawn at the icon's top-right corner for
 * multi-select edit mode. The icon also acts as a drop target that starts folder creation when an
 * item of an accepted type is dropped on it, and it supplies mirror drag and menu hooks. The
 * static fromXml reuses the item's buddy view or inflates a new one, then applies layout params,
 * title style and edit mode. setEditMode leads to showCheckBox, which shows or hides the check box
 * either instantly or through a 300 ms animator that drives mCheckBoxDrawableScale, and
 * dispatchDraw paints the box on top of the children. setChecked refreshes the drawable state,
 * onCreateDrawableState adds state_checked, and drawableStateChanged passes that state to the
 * check box drawable; draw and drawOutLine share one lock.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.miui.home.launcher.ItemIcon;
import com.miui.home.app.R;
import com.miui.home.launcher.common.Ease;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.TextViewUtils;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.icon.HotSeatsViewRebindInfo;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.icon.UpdateIconSize;
import com.miui.home.icon.api.IIcon;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.anim.FolderCreateBgAnim;
import com.miui.home.launcher.multiselect.MultiSelectMonitor;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.library.mirror.MirrorContextView;
import com.miui.home.library.mirror.MirrorDragListener;
import com.miui.home.library.mirror.MirrorMenuListener;
import com.miui.home.model.api.ItemInfo;
import com.xiaomi.mirror.MirrorMenu;

import java.util.ArrayList;

import miui.content.res.IconCustomizer;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class BaseProgressShortcutIcon extends ItemIcon implements DropTarget, DropTarget.OnDropAnnounce,
        UpdateIconSize, IShortcutIcon, HotSeatsViewRebindInfo {
    /**
     * Added to the view's drawable state while checked, and also used to test whether the check
     * box drawable is still showing the checked state.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    /**
     * The application context set in the constructor; toString uses it to resolve the title.
     */
    protected Context mContext;
    /**
     * True while only the icon is drawn (onlyShowIconWhenDrawChild); it keeps the check box from
     * being painted.
     */
    protected boolean mIsHideCheckBox = false;
    private BaseLauncher mLauncher;
    /**
     * The scale type the image view had after inflation; setIconImageView restores it for null or
     * customized-width drawables.
     */
    private ImageView.ScaleType mGeneralScaleType;
    private ValueAnimator mShowOrHideCheckBoxAnim;
    /**
     * Changed only through setChecked, so the multi-select monitor and the drawable state stay in
     * step with it.
     */
    private boolean isChecked;
    private int mCheckBoxDiameter;
    /**
     * Whether drawCheckBox paints the box. It stays VISIBLE during the hide animation so the
     * shrink is visible, and becomes INVISIBLE only when that animation ends.
     */
    protected int mCheckBoxVisibility = View.INVISIBLE;
    /**
     * The requested check box state; it flips as soon as a show or hide is asked for, before any
     * animation finishes.
     */
    private boolean mIsShowingCheckBox = false;
    private boolean mIsAnimating;
    /**
     * While true the check box is not drawn; restoreToInitState and showTitle clear it.
     */
    private boolean mIsMultiDrag;
    /**
     * check box drawable to draw
     */
    private Drawable mCheckboxDrawable;
    /**
     * While a folder's simple close animation runs, this suppresses the check box, and
     * setIconTitleVisible hides the title.
     */
    private boolean mIsInRunningFolderSimpleCloseAnim;
    /**
     * Shared by every instance and written only by setEnableLoadingAnim.
     */
    private static boolean sEnableLoadingAnim;

    /**
     * Held by both draw and drawOutLine, so the outline flag is never toggled while another draw
     * is in progress; Java monitors are reentrant, so the nested draw inside drawOutLine does not
     * block.
     */
    private Object mLock = new Object(); // Synchronize on draw


    /**
     * Scale of the check box around its own center, from 0 (hidden) to 1 (full size), set by the
     * animator or directly.
     */
    private float mCheckBoxDrawableScale = 1;

    /**
     * Posted 100 ms after a drag enters and removed on drag exit, so an item that only passes over
     * the icon gives no haptic feedback.
     */
    private Runnable mPerformHapticRunnable = () -> HapticFeedbackCompat.getInstance().performEnterOrCreateFolder(this);

    /**
     * Posted 1 s after a mirror drag enters and removed on start, exit, end and drop, so hovering
     * for one second clicks the icon.
     */
    private Runnable mClickRunnable = this::performClick;

    /**
     * The check box drawable is created here, before inflation finishes; drawableStateChanged may
     * run even earlier, which is why it checks for null.
     */
    public BaseProgressShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context.getApplicationContext();
        mCheckBoxDiameter = getResources().getDimensionPixelSize(R.dimen.checkbox_diameter);
        initCheckBoxDrawable();
    }

    @Override
    public void setIsMultiDrag(boolean mIsMultiDrag) {
        this.mIsMultiDrag = mIsMultiDrag;
    }

    /**
     * 设置加载动画开关
     */
    public static void setEnableLoadingAnim(boolean enabled) {
        BaseProgressShortcutIcon.sEnableLoadingAnim = enabled;
    }

    @Override
    public void updateTitleTip() {
        // The tag must be a ShortcutInfo or null; any other type throws ClassCastException here.
        ShortcutInfo info = (ShortcutInfo) getTag();
        // Progress items get no title indicator.
        if (isNeedDrawTitleIndicator() && info != null && mTitleView != null && !(info instanceof ProgressShortcutInfo)) {
            boolean showTip = false;
            UserHandle user = info.getUser();
            // With no user, the light-speed indicator is left unchanged and only the new-install
            // check below runs.
            if (user != null) {
                String packageName = info.getPackageName();
                // The light-speed mark needs a non-empty package that matches the launcher's
                // current light-speed package and an item user equal to this process's user.
                if (!TextUtils.isEmpty(packageName) &&
                        TextUtils.equals(packageName, mLauncher.getCurrentLightSpeedIconPackageName()) &&
                        android.os.Process.myUserHandle().equals(info.getUser())) {
                    showTip = true;
                }
                mTitleView.updateSpeedOfLightIndicator(showTip);
            }
            // New-install is only evaluated when the light-speed mark is off, so the two marks are
            // never both switched on by this method.
            if (!showTip) {
                // Tests bit value 4 of itemFlags; for example, flags 5 gives 5 & 4 = 4, so the
                // new-install mark shows, while flags 3 gives 0 and hides it.
                showTip = (info.itemFlags & 4) == 4;
                mTitleView.updateNewInstallIndicator(showTip);
            }
        }
    }

    /** Whether the title shows the light-speed or new-install mark. */
    protected boolean isNeedDrawTitleIndicator() {
        return true;
    }

    public void setLauncher(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setIconImageView(Drawable iconDrawable, Bitmap compressedIcon) {
        super.setIconImageView(iconDrawable, compressedIcon);
        // Null drawables and drawables exactly as wide as the customized icon width get the
        // inflated scale type back; other sizes keep the scale type the image view already has.
        if (iconDrawable == null || iconDrawable.getIntrinsicWidth() == IconCustomizer.getCustomizedIconWidth()) {
            mIconImageView.setScaleType(mGeneralScaleType);
        }
    }

    public void onProgressStatusChanged() {
        // The tag must be a ProgressShortcutInfo; an empty progress title leaves the current title
        // in place.
        String progressTitle = ((ProgressShortcutInfo) getTag()).mProgressTitle;
        if (!TextUtils.isEmpty(progressTitle)) {
            setTitle(progressTitle);
        }
    }

    /** The icon of the info in the parent, inflated from the default app-icon layout when needed. */
    public static BaseProgressShortcutIcon fromXml(Context context, ViewGroup parent, IShortcutInfo info) {
        return fromXml(R.layout.single_application, context, parent, info);
    }

    /**
     * Locks on the info so that two callers for the same item cannot both create and register a
     * buddy view.
     */
    public static BaseProgressShortcutIcon fromXml(int resId, Context context, ViewGroup parent, IShortcutInfo info) {
        synchronized (info) {
            // Uses the context as the launcher when it is one, otherwise falls back to the
            // application's launcher.
            BaseLauncher launcher = context instanceof BaseLauncher ? (BaseLauncher) context : Application.getLauncher();

            BaseProgressShortcutIcon target = (BaseProgressShortcutIcon) info.getBuddyIconView(parent);
            // A buddy already attached to a different parent cannot be moved, so a fresh view is
            // inflated and registered as this parent's buddy.
            if (target == null || (target.getParent() != null && target.getParent() != parent)) {
                target = (BaseProgressShortcutIcon) ItemIcon.createItemIcon(resId, launcher, parent);
                target.setLauncher(launcher);
                info.setBuddyIconViewProxy(target, parent);
            }


            ViewGroup.LayoutParams lp = target.getLayoutParams();
            boolean needNewLayoutParams = false;
            Resources resources = launcher.getResources();

            target.setVisibility(View.VISIBLE);
            int style;
            int shadowColor;

            // If parent is a listview set a new layoutParams even though target already have one.
            if (parent instanceof android.widget.AbsListView) {
                final int width = DeviceConfigs.getFolderCellWidth();
                final int height = DeviceConfigs.getFolderCellHeight();
                if (lp == null) {
                    lp = new android.widget.AbsListView.LayoutParams(width, height);
                    needNewLayoutParams = true;
                } else if (lp.width != width || lp.height != height) {
                    lp.width = width;
                    lp.height = height;
                    needNewLayoutParams = true;
                }
                if (!(lp instanceof android.widget.AbsListView.LayoutParams)) {
                    lp = new android.widget.AbsListView.LayoutParams(lp);
                    needNewLayoutParams = true;
                }
                // Icons inside a list view take no focus, clicks or long clicks and have auto
                // layout animation off; the list handles those.
                target.setFocusable(false);
                target.setAlpha(1f);
                target.setClickable(false);
                target.setLongClickable(false);
                target.setEnableAutoLayoutAnimation(false);

                style = com.miui.home.common.R.style.WorkspaceIconTitle;
                shadowColor = resources.getColor(R.color.folder_icon_title_text_shadow);
            } else {
                // A null result means there is nothing new to apply, so the title style is not
                // reapplied either.
                lp = IIcon.Impl.instance.createDefaultLayoutParams(lp, parent);
                needNewLayoutParams = lp != null;
                target.setFocusable(true);
                target.setEnableAutoLayoutAnimation(true);

                style = com.miui.home.common.R.style.WorkspaceIconTitle;
                shadowColor = resources.getColor(com.miui.home.common.R.color.icon_title_text_shadow);
            }

            // The title appearance and shadow are reset only together with new layout params, so a
            // reused view with unchanged params keeps its current title styling.
            if (needNewLayoutParams) {
                target.setLayoutParams(lp);
                if (target.mTitleView != null) {
                    target.mTitleView.setTextAppearance(launcher, style);
                    TextViewUtils.setTitleShadow(launcher, target.mTitleView, shadowColor);
                }
            }

            info.updateBuddyIconViewProxy(launcher);
            final BaseProgressShortcutIcon finalTarget = target;
            // Edit mode is applied on the UI thread after the view is bound; items with container
            // -101 always get edit mode off here.
            UiThread.INSTANCE.useLauncherToRunOnUiThread(() -> {
                finalTarget.setEditMode(info.getContainer() != -101L && launcher.isInNormalEditing(), true);
            });
            return target;
        }
    }

    /**
     * Inflates without attaching to the parent and applies the workspace title style; unlike
     * fromXml, the view is not registered as any item's buddy.
     */
    public static BaseProgressShortcutIcon createShortcutIcon(
            int resId, BaseLauncher launcher, ViewGroup parent) {
        BaseProgressShortcutIcon shortcutIcon =
                (BaseProgressShortcutIcon) LayoutInflater.from(launcher).inflate(resId, parent, false);
        shortcutIcon.setLauncher(launcher);
        if (shortcutIcon.mTitleView != null) {
            shortcutIcon.mTitleView.setTextAppearance(launcher, com.miui.home.common.R.style.WorkspaceIconTitle);
            TextViewUtils.setTitleShadow(launcher, shortcutIcon.mTitleView, launcher.
                    getResources().getColor(com.miui.home.common.R.color.icon_title_text_shadow));
        }
        return shortcutIcon;
    }

    /**
     * The animator is built here, so this must run before any animated show or hide of the check
     * box.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGeneralScaleType = mIconImageView.getScaleType();
        initShowOrHideCheckBoxAnim();
    }

    /**
     * A 300 ms cubic ease-in-out animator whose values feed the check box scale; the range is set
     * on each start.
     */
    private void initShowOrHideCheckBoxAnim() {
        mShowOrHideCheckBoxAnim = new ValueAnimator();
        mShowOrHideCheckBoxAnim.setDuration(300);
        mShowOrHideCheckBoxAnim.setInterpolator(Ease.Cubic.easeInOut);
        mShowOrHideCheckBoxAnim.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            updateCheckBoxAnimProgress(progress);
        });
        mShowOrHideCheckBoxAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is dropped only after a hide finishes; if a show was requested
                // meanwhile, mIsShowingCheckBox is true and the box stays visible.
                if (!mIsShowingCheckBox) {
                    mCheckBoxVisibility = INVISIBLE;
                    updateContentDescription();
                }
            }
        });
    }

    @Override
    public void updateCheckBoxAnimProgress(float progress) {
        // invalidateSelf reaches this view because the drawable's callback is this view and
        // verifyDrawable accepts it.
        this.mCheckBoxDrawableScale = progress;
        mCheckboxDrawable.invalidateSelf();
    }

    private void initCheckBoxDrawable() {
        // The themed wrapper makes the check box drawable resolve its attributes from
        // CheckBoxStyle.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.CheckBoxStyle);
        mCheckboxDrawable = ContextCompat.getDrawable(wrapper,
                miuix.appcompat.R.drawable.miuix_appcompat_btn_checkbox_light);
        updateBadgeConfig();
        // The callback lets the drawable's invalidations and state animations redraw this view;
        // the initial state is then synced with the view's current drawable state.
        mCheckboxDrawable.setCallback(this);
        if (mCheckboxDrawable.isStateful()) {
            mCheckboxDrawable.setState(getDrawableState());
        }
    }

    /**
     * Re-reads the diameter and the outside distance (using a separate dimension for the poco
     * default icon style), passes that distance to the message params, and sets the drawable
     * bounds at the origin; drawCheckBox positions the box by translating the canvas.
     */
    private void updateBadgeConfig() {
        mCheckBoxDiameter = getResources().getDimensionPixelSize(R.dimen.checkbox_diameter);
        mOutDistance = getResources().getDimensionPixelSize(
                DeviceConfigs.isPocoDefaultIcon() ? R.dimen.poco_default_checkbox_outside_space : R.dimen.checkbox_outside_space);
        mIconMessageParams.setOutDistance(mOutDistance);
        mCheckboxDrawable.setBounds(0, 0, mCheckBoxDiameter, mCheckBoxDiameter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Badge dimensions are refreshed on every measure so resource or size changes show up on
        // the next draw.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateBadgeConfig();
    }

    @Override
    public void resetCheckBox() {
        // Only restores full scale; the visibility and shown state are left unchanged.
        updateCheckBoxAnimProgress(1);
    }

    @Override
    public void setIsAnimating(boolean isAnimating) {
        this.mIsAnimating = isAnimating;
    }

    @Override
    public void resetIShortcutIcon(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    @Override
    public boolean isDropEnabled() {
        // Folder creation by dropping on an icon is disabled while the all-apps state is showing.
        return !mLauncher.isInState(LauncherState.ALL_APPS);
    }

    @Override
    //放置
    public boolean onDrop(IDragObject dragObject) {
        // For an accepted item, the folder background is hidden with its scale-up variant, the
        // folder is created from the dragged item and this icon, and the accessibility
        // announcement is attached before returning true.
        if (isDropable(dragObject)) {
            showFolderCreateBackground(false, true);
            FolderDropAnimationHelper.createFolderWithIconDropOnDragOverlap(mLauncher, dragObject, this);
            dragObject.setOnDropAnnounce(getDropAnnounceForAccessibility(dragObject));
            return true;
        }
        return false;
    }

    @Override
    public void onDragEnter(IDragObject dragObject) {
        // Shrinks the icon toward folder-preview size and highlights this cell; the haptic is
        // delayed so that a brief pass does not trigger it.
        scaleDownToFolder(true);
        showFolderCreateBackground(true, false);
        invalidate();
        postDelayed(mPerformHapticRunnable, 100);
        dragObject.announce(getResources().getString(R.string.announce_for_create_folder_with_app, getTitle()));
        
    }

    @Override
    public void onDragExit(IDragObject dragObject) {
        // Reverses drag enter and cancels the haptic if it has not fired yet.
        scaleDownToFolder(false);
        showFolderCreateBackground(false, false);
        invalidate();
        removeCallbacks(mPerformHapticRunnable);
    }

    @Override
    public void onDropStart(IDragObject dragObject) {
        // empty implementation here
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
        // empty implementation here
    }

    @Override
    public void onDropCompleted() {
        // empty implementation here
    }

    private void showFolderCreateBackground(boolean show, boolean scaleUp) {
        // Only icons placed directly in a CellLayout have a folder background; the tag must be an
        // ItemInfo for its cell coordinates.
        if (getParent() instanceof CellLayout) {
            FolderCreateBgAnim bgAnim = ((CellLayout) getParent()).getFolderCreateAnim();
            int[] cellXY = new int[]{((ItemInfo) getTag()).cellX, ((ItemInfo) getTag()).cellY};
            bgAnim.showFolderCreateBackground(show, scaleUp, cellXY);
        }
    }

    // 缩放
    private void scaleDownToFolder(boolean show) {
        int iconWidth = mIconImageView.getWidth();
        float targetWidth = DeviceConfigs.getFolderPreviewWidth();
        float delta = (iconWidth - targetWidth) / (float) 2;
        float scale = targetWidth / 3 / iconWidth;
        // The pivot is offset by delta from the icon's left edge, or measured from the right for
        // RTL, so the icon shrinks toward where the preview would sit.
        if (DeviceConfigs.isLayoutRtl()) {
            mIconImageView.setPivotX(iconWidth - delta);
        } else {
            mIconImageView.setPivotX(mIconImageView.getX() + delta);
        }
        mIconImageView.setPivotY(mIconImageView.getY() + delta);
        // Both directions use the same state name and spring (0.95, 0.3); the exit state animates
        // back to scale 1.
        if (show) {
            AnimState enter = new AnimState("state_show")
                    .add(ViewProperty.SCALE_X, (double) scale)
                    .add(ViewProperty.SCALE_Y, (double) scale);
            Folme.useAt(mIconImageView).state().to(enter, new AnimConfig().setEase(FolmeEase.spring(0.95f, 0.3f)));
        } else {
            AnimState enter = new AnimState("state_show")
                    .add(ViewProperty.SCALE_X, 1.0)
                    .add(ViewProperty.SCALE_Y, 1.0);
            Folme.useAt(mIconImageView).state().to(enter, new AnimConfig().setEase(FolmeEase.spring(0.95f, 0.3f)));
        }
    }

    private boolean isDropable(IDragObject dragObject) {
        // Only the listed item types can be dropped to create a folder; the drag info must be an
        // ItemInfo.
        ItemInfo info = (ItemInfo) dragObject.getDragInfo();
        return info.itemType == 0 ||
                info.itemType == 18 ||
                info.itemType == 1 ||
                info.itemType == 14 ||
                info.itemType == 11;
    }


    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        // A fully transparent icon refuses drops even for accepted types.
        if (getAlpha() == 0)
            return false;
        return isDropable(dragObject);
    }


    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The title container is skipped only when drawing into a screen thumbnail.
        if (isDrawingInThumbnailView() && child == mTitleContainer) {
            // we don't draw title on drag icon which used in screen thumbnail.
            return false;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * The icon image is always made visible; only the title is toggled, and INVISIBLE keeps its
     * layout space.
     */
    public void setIconTitleVisible(boolean visible) {
        if (mIconImageView != null) {
            mIconImageView.setVisibility(View.VISIBLE);
        }
        if (mTitleView != null) {
            mTitleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "(" + (getTag() instanceof ShortcutInfo
                ? ((ShortcutInfo) getTag()).getTitle(mContext)
                : "null") + ")";
    }

    @Override
    public void setEditMode(boolean editMode, boolean playAnim) {
        // The no-word adapter is told about every change, even when the locked-cells early return
        // follows.
        mNoWordAdapter.onEditModeChange(editMode);
        // Entering edit mode with screen cells locked shows no check box; leaving edit mode always
        // goes on.
        if (editMode && LauncherUtilities.isScreenCellsLocked()) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) getTag();
        // Pair icons never show or hide a check box.
        if (isShownCheckBox()) {
            showCheckBox(editMode, info, playAnim);
        }
        updateContentDescription();
    }

    /**
     * 显示或隐藏CheckBox
     */
    private void showCheckBox(boolean show, ShortcutInfo info, boolean playAnim) {
        // Icons inside a closed folder switch state at once with no animation and no redraw of the
        // description here; setEditMode updates the description afterwards.
        if (info.isInFolder() && !mLauncher.isFolderOpened()) {
            // no animation for app icons in folder
            mIsShowingCheckBox = show;
            mCheckBoxVisibility = show ? VISIBLE : INVISIBLE;
            mCheckBoxDrawableScale = show ? 1 : 0;
        } else if (playAnim) {
            showOrHideCheckBoxWithAnim(show);
        } else {
            quickHideOrShowCheckbox(show);
        }
        invalidate();
    }

    public void quickHideOrShowCheckbox(boolean show) {
        // No-ops for pair icons and when the requested state is already set.
        if (!isShownCheckBox()) {
            return;
        }
        if (mIsShowingCheckBox == show) {
            return;
        }
        mIsShowingCheckBox = show;
        mCheckBoxVisibility = show ? VISIBLE : INVISIBLE;
        updateCheckBoxAnimProgress(show ? 1 : 0);
        updateContentDescription();
    }

    public void showOrHideCheckBoxWithAnim(boolean show) {
        // Repeating the current request does not restart the animation.
        if (mIsShowingCheckBox == show) {
            return;
        }
        mIsShowingCheckBox = show;
        // Kept VISIBLE for both directions so the shrink is painted; the animator's end listener
        // hides it after a hide.
        mCheckBoxVisibility = VISIBLE;
        // Always animates from the full end value (0 to 1 or 1 to 0), not from the current scale.
        float start = show ? 0 : 1;
        float end = show ? 1 : 0;
        mShowOrHideCheckBoxAnim.setFloatValues(start, end);
        mShowOrHideCheckBoxAnim.start();
    }

    @Override
    public void checkCheckBox(boolean isChecked) {
        setChecked(isChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so that state_checked can be merged into the array.
        final int[] superState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            View.mergeDrawableStates(superState, CHECKED_STATE_SET);
        }
        return superState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mCheckboxDrawable == null) {
            // May be called during construction, before the check box drawable exists.
            return;
        }

        boolean shouldUpdateCheckBox = false;

        boolean isCheckedStateSet = StateSet.stateSetMatches(CHECKED_STATE_SET, mCheckboxDrawable.getState());
        // The drawable is updated when the box is visible, when the drawable still shows checked
        // (so it can be cleared while hidden), or when the view is checked.
        if (mCheckBoxVisibility == VISIBLE || isCheckedStateSet || isChecked) {
            shouldUpdateCheckBox = true;
        }
        if (shouldUpdateCheckBox
                && mCheckboxDrawable.isStateful()
                && mCheckboxDrawable.setState(getDrawableState())) {
            invalidateDrawable(mCheckboxDrawable);
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mCheckboxDrawable != null) {
            // Ends the check box's state transition at once together with the view's own
            // drawables.
            mCheckboxDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mCheckboxDrawable != null) {
            mCheckboxDrawable.setHotspot(x, y);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed so invalidations from the check box drawable, including its own state animations,
        // redraw this view.
        return super.verifyDrawable(who) || who == mCheckboxDrawable;
    }

    public void setChecked(boolean checked) {
        // Setting the same value again does nothing: no monitor call, no haptic, no state refresh.
        if (isChecked != checked) {
            isChecked = checked;
            MultiSelectMonitor.getMonitor().onShortCutIconChecked(isChecked, (ShortcutInfo) getTag());
            updateContentDescription();
            HapticFeedbackCompat.getInstance().performCheckedStateInEditMode(this);
            // Leads to onCreateDrawableState and drawableStateChanged, which push the checked
            // state to the check box drawable.
            refreshDrawableState();
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public boolean hasFocusable() {
        // While the check box is shown, the icon reports no focusable content.
        if (mIsShowingCheckBox) {
            return false;
        }
        return super.hasFocusable();
    }

    @Override
    public void restoreToInitState() {
        // Undoes multi-drag styling: the check box can draw again and the icon and title return to
        // full scale, with the title fully opaque.
        mIsMultiDrag = false;
        getIconContainer().setScaleX(1);
        getIconContainer().setScaleY(1);
        if (getTitleContainer() != null) {
            getTitleContainer().setScaleX(1);
            getTitleContainer().setScaleY(1);
            getTitleContainer().setAlpha(1);
        }
    }

    @Override
    public void setIconDrawable(Drawable newDrawable, Bitmap compressedIcon) {
        setIconImageView(newDrawable, compressedIcon);
    }

    @Override
    public void showTitle() {
        // Also clears multi-drag, so the check box is drawn again together with the title.
        mIsMultiDrag = false;
        if (getTitleContainer() != null) {
            getTitleContainer().setAlpha(1f);
        }
    }

    @Override
    public void setInRunningFolderSimpleCloseAnimStatus(boolean inAnim) {
        mIsInRunningFolderSimpleCloseAnim = inAnim;
        invalidate();
        // The title is hidden while the close animation runs and shown again when it ends; the
        // icon stays visible throughout.
        setIconTitleVisible(!inAnim);
    }

    @Override
    public void resetInRunningFolderSimpleCloseAnimStatus() {
        // Clears the flag without invalidating, and makes the title visible.
        mIsInRunningFolderSimpleCloseAnim = false;
        if (mTitleView != null) {
            mTitleView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setIsHideCheckBox(boolean hideCheckBox) {
        mIsHideCheckBox = hideCheckBox;
    }

    @Override
    public void onlyShowIconWhenDrawChild() {
        super.onlyShowIconWhenDrawChild();
        setIsHideCheckBox(true);
    }

    @Override
    public void showAllChildViewWhenDrawChild() {
        super.showAllChildViewWhenDrawChild();
        setIsHideCheckBox(false);
    }

    /**
     * While the check box is shown, the description says whether the item is checked and includes
     * the title; otherwise it is just the title.
     */
    private void updateContentDescription() {
        CharSequence title = getTitle();
        if (mCheckboxDrawable != null && mIsShowingCheckBox) {
            int stringId = isChecked() ? R.string.content_description_for_shortcut_icon_checked : R.string.content_description_shortcut_icon_unchecked;
            super.setContentDescription(getResources().getString(stringId, title));
        } else {
            super.setContentDescription(title);
        }
    }

    @Override
    public String getDropAnnounceForAccessibility(IDragObject dragObject) {
        // A single dragged shortcut produces an announcement naming both items; any other drag
        // gets the generic folder-creation text.
        if (dragObject.getDraggingSize() == 1 && dragObject.getDragInfo() instanceof ShortcutInfo) {
            String draggingObjectName = ((ShortcutInfo) dragObject.getDragInfo()).getTitle(getContext()).toString();
            return getResources().getString(R.string.announce_to_drop_shortcut_icon, this.getTitle(),
                    draggingObjectName);
        }
        return getResources().getString(R.string.announce_for_create_folder_with_app, getTitle());
    }

    @Override
    public void drawOutLine(Canvas canvas) {
        // The outline flag makes isNeedDrawCheckBox false, so outlines never include the check
        // box.
        synchronized (mLock) {
            setDrawOutline(true);
            draw(canvas);
            setDrawOutline(false);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (mLock) {
            super.draw(canvas);
        }
    }

    @Override
    public boolean hasOverlappingRendering() {
        BaseLauncher launcher = Application.getLauncher();
        // Overlapping rendering is reported only in the normal state, when the icon is partly
        // transparent and a message badge is visible.
        return launcher != null && launcher.isInState(LauncherState.NORMAL)
                && getAlpha() != 1.0f && isMessageVisible();
    }

    @Override
    public ShortcutInfo getShortcutInfo() {
        Object tag = getTag();
        return tag instanceof ShortcutInfo ? (ShortcutInfo) tag : null;
    }

    @Override
    public MirrorMenuListener getMirrorMenuListener() {
        return new MirrorMenuListener() {
            @Override
            public ArrayList<MirrorMenu> onMirrorMenuQuery(View view) {
                // Builds one menu entry that opens the shortcut's intent on a new display through
                // a mutable PendingIntent; it returns null when the tag is not a ShortcutInfo.
                if (getTag() instanceof ShortcutInfo) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) getTag();
                    ArrayList<MirrorMenu> menuList = new ArrayList<>();
                    PendingIntent mirrorOpenPI = PendingIntent.getActivity(Application.getInstance(), 0,
                            shortcutInfo.getIntent(), PendingIntent.FLAG_MUTABLE);
                    MirrorMenu mirrorOpen = new MirrorMenu.NewDisplayOpenBuilder()
                            .setPendingIntent(mirrorOpenPI).build();
                    menuList.add(mirrorOpen);
                    return menuList;
                }
                return null;
            }
        };
    }

    public float getIconRadius() {
        if (getIconImageView() != null) {
            // New-style icons use the device default radius for the icon height; otherwise the
            // width is divided by 4.66 and truncated, so 140 px gives 30.04 and then 30.
            return DeviceConfigs.isNewIcons() ?
                    DeviceConfigs.getDefaultIconRadius(getContext(), DeviceConfigs.getIconHeight())
                    : (int) (getIconImageView().getWidth() / 4.66f);
        }
        // Without an image view there is no width to measure, so fixed radii are returned.
        return DeviceConfigs.isNewIcons() ? 44 : 36;
    }

    @Override
    public MirrorDragListener getMirrorDragListener() {
        return new MirrorDragListener() {
            @Override
            public void onDragStart(View view, DragEvent dragEvent) {
                removeCallbacks(mClickRunnable);
            }

            @Override
            public void onDragEnter(View view, DragEvent dragEvent) {
                // Hovering a mirror drag over the icon for one second clicks it; every other drag
                // event cancels the pending click.
                postDelayed(mClickRunnable, 1000);
            }

            @Override
            public void onDragOver(View view, DragEvent dragEvent) {

            }

            @Override
            public void onDragExit(View view, DragEvent dragEvent) {
                removeCallbacks(mClickRunnable);
            }

            @Override
            public void onDragEnd(View view, DragEvent dragEvent) {
                removeCallbacks(mClickRunnable);
            }

            @Override
            public void onDrop(View view, DragEvent dragEvent) {
                removeCallbacks(mClickRunnable);
            }
        };
    }

    public Drawable getContentDrawable() {
        return mIconImageView.getDrawable();
    }

    @Override
    public void updateSizeOnIconSizeChanged() {
        // Badge dimensions are refreshed before the superclass resizes, and requestLayout then
        // remeasures with the new values.
        updateBadgeConfig();
        super.updateSizeOnIconSizeChanged();
        requestLayout();
    }

    public boolean isShownCheckBox() {
        // Expects the tag to be a ShortcutInfo; pair icons never get a check box.
        return !getShortcutInfo().isPairIcon();
    }

    @Override
    public void updateMamlDownloadVisible(){

    }

    @Override
    public boolean isPairIcon() {
        return getShortcutInfo() != null && getShortcutInfo().isPairIcon();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The check box is painted after the children so that it sits on top of the icon and
        // title.
        super.dispatchDraw(canvas);
        drawCheckBox(canvas);
    }

    public boolean needPostWhenDrop() {
        return false;
    }

    private void drawCheckBox(Canvas canvas) {
        if (!isNeedDrawCheckBox()) {
            return;
        }


        // Save and restore keep the translate and scale from leaking into later drawing.
        canvas.save();

        Rect iconBounds = new Rect();
        getIconBounds(iconBounds);

        int radius = mCheckBoxDiameter / 2;
        float iconRightMarginX = iconBounds.right;
        float iconTopMarginY = iconBounds.top;
        // The box sticks out by mOutDistance past the icon's right and top edges and is pulled
        // back when that would leave the view. Example: diameter 60, out 10, icon right 170, top
        // 5, view width 175 give underflows -5 and -5, so the translation is (115, 0) and the box
        // spans x 115 to 175.
        int checkboxUnderflowX = (int) Math.min(0, getWidth() - (iconRightMarginX + mOutDistance));
        int checkboxUnderflowY = (int) Math.min(0, iconTopMarginY - mOutDistance);
        canvas.translate(iconRightMarginX - (mCheckBoxDiameter - mOutDistance - checkboxUnderflowX),
                iconTopMarginY - (mOutDistance + checkboxUnderflowY));//右上角
        // Bounds start at the origin, so (radius, radius) is the box center and the scale shrinks
        // it in place.
        canvas.scale(mCheckBoxDrawableScale, mCheckBoxDrawableScale, radius, radius);
        mCheckboxDrawable.draw(canvas);
        canvas.restore();
    }



    protected boolean isNeedDrawCheckBox() {
        // Each flag that hides the box is checked here: visibility, thumbnail drawing, outline
        // drawing, multi-drag, icon-only drawing and the folder close animation.
        return mCheckBoxVisibility == VISIBLE && !isDrawingInThumbnailView() && !mDrawOutline
                && !mIsMultiDrag && !mIsHideCheckBox && !mIsInRunningFolderSimpleCloseAnim;
    }

    @Override
    public boolean isCanChecked() {
        return true;
    }

    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        // A null delegate means this icon handles drops itself.
        return null;
    }

    @Override
    public View getHitView() {
        return this;
    }

    @Override
    public void setIgnoreAnimationForOnce(boolean ignore) {

    }

    @Override
    public MirrorContextView getMirrorContextView() {
        return this;
    }

    @Override
    public OnDropAnnounce getOnDropAnnounce() {
        return this;
    }

    @Override
    public BaseProgressShortcutIcon getView() {
        return this;
    }

    public int getIconTransparentEdge() {
        return 0;
    }
}
