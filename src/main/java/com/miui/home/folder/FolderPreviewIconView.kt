/*
 * Shows one shortcut icon inside a folder preview and serves as its touch, drag and
 * launch-animation target. mBuddyInfo is the shortcut currently shown; drawing, pre-launch on
 * touch and toggle refreshes all read it. Touches go to the click delegate first, then drive the
 * press animation. Every image set goes through refreshIconDrawable, which keeps the caller's
 * drawable and shows a copy. The animation hooks switch alpha or visibility, and the drag and
 * home-return hooks restore them.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.miui.home.common.BadgeAnimAble
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.utils.ProgressIconUtils
import com.miui.home.common.utils.ViewUtils
import com.miui.home.data.IProgressShortcutInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.data.LauncherAble
import com.miui.home.dragdrop.IItemDragAnim
import com.miui.home.folder.api.IFolderPreviewIconView
import com.miui.home.isolate.Utils.PreLaunchAppUtil
import com.miui.home.isolate.folme.FolmeUtils
import com.miui.home.state.api.IStateCenter
import com.miui.launcher.utils.ToggleManagerUtils

open class FolderPreviewIconView : AppCompatImageView,
    IFolderPreviewIconView,
    LauncherAble,
    LaunchAppAndBackHomeAnimTarget,
    IItemDragAnim,
    ToggleManagerUtils.MiuiToggleChangedListener {
    /**
     * Only BIGICONVIEW makes ACTION_DOWN pre-launch the app. The value is changed through
     * setIconViewType.
     */
    private var mIconViewType: Int = BIGICONVIEW
    override var mBuddyInfo: IShortcutInfo? = null
    protected val mClickDelegate = PreviewIconClickDelegate()
    /**
     * Holds the drawable as passed in, not the copy on screen. It is compared by reference so that
     * repeated sets are skipped.
     */
    private var mShortcutInfoDrawable: Drawable? = null
    protected val mPreViewTouchDelegate = PreViewTouchDelegate()
    protected var mContext: Context

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        mContext = context
        scaleType = ImageView.ScaleType.FIT_CENTER
        // Binds the touch animation to this view; onTouchEvent later calls onTouchDown and
        // onTouchUp on the same delegate.
        mPreViewTouchDelegate.initTouchAnim(this)
    }

    override val iconLocation: Rect?
        get() {
            val screen = IntArray(2)
            getLocationOnScreen(screen)
            // A screen origin of (0,0) is read as "not placed" and returns null. For example, a
            // 100x100 view at (40,120) gives Rect(40,120,140,220).
            if (screen[0] == 0 && screen[1] == 0) {
                return null
            } else {
                val left = screen[0]
                return Rect(left, screen[1], left + getWidth(), screen[1] + getHeight())
            }
        }

    override fun onEnterHomeAnimFinish() {
        if (getAnimTargetContainerView().getAlpha() != 1.0f) {
            getAnimTargetContainerView().setAlpha(1.0f)
        }
        getAnimTargetContainerView().visibility = VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setViewClickListener(listenerInfo: ListenerInfo?) {
        mClickDelegate.delegateViewClick(this, listenerInfo)
    }

    override fun sendAccessibilityEvent(eventType: Int) {
        super.sendAccessibilityEvent(eventType)
        mClickDelegate.onSendAccessibilityEvent(eventType, this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        // The click delegate sees every event before any early return, whatever the Folme state.
        mClickDelegate.onViewTouchEvent(event, this)
        if (action == MotionEvent.ACTION_DOWN && mIconViewType == BIGICONVIEW) {
            val shortcutInfo = mBuddyInfo
            if (shortcutInfo != null) {
                val isAppInfo = shortcutInfo.getItemType() == 0
                val packageName = shortcutInfo.getPackageName()
                val intent = shortcutInfo.getIntent()
                val user = shortcutInfo.getUser()
                // Starts pre-launching on finger down, before a click is known. The edit,
                // uninstall-dialog and TalkBack states are passed along.
                PreLaunchAppUtil.preLaunchProcess(
                    packageName, isAppInfo, intent, user,
                    IStateCenter.instance.isInNormalEditing(),
                    IStateCenter.instance.isUninstallDialogShowing(),
                    IStateCenter.instance.isTalkBackEnable()
                )
            }
        }
        // Without Folme or a click listener, handling falls back to the plain ImageView with no
        // press animation.
        if (!FolmeUtils.isEnable() || !mClickDelegate.hasViewClickListeners()) {
            return super@FolderPreviewIconView.onTouchEvent(event)
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mPreViewTouchDelegate.onTouchDown()
                // Consuming DOWN keeps the rest of the gesture coming here, but the superclass
                // never sees the DOWN.
                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // UP and CANCEL both end the press animation, then fall through to super.
                mPreViewTouchDelegate.onTouchUp()
            }
        }
        return super@FolderPreviewIconView.onTouchEvent(event)
    }

    fun clearData() {
        mBuddyInfo = null
        // Goes through refreshIconDrawable, so the stored source drawable is cleared as well.
        setImageDrawable(null)
    }

    override fun getIconRadius(): Float {
        // Without new icons the radius is width / 4.66; for example, a width of 140 gives about
        // 30.04.
        return if (DeviceConfigs.isNewIcons()) DeviceConfigs.getDefaultIconRadius(
            mContext,
            getMeasuredHeight()
        ) else getWidth() / 4.66f
    }

    override fun getIconTransparentEdge(): Int = 0

    fun setIconViewType(iconViewType: Int) {
        mIconViewType = iconViewType
    }

    override fun setAnimTargetVisibility(visibility: Int) {
        // Any visibility other than VISIBLE becomes alpha 0. The view's own visibility is left
        // unchanged.
        if (visibility == VISIBLE) {
            setAnimTargetAlpha(1f)
        } else {
            setAnimTargetAlpha(0f)
        }

        val drawable = getDrawable()
        if (drawable is BadgeAnimAble && SfAnimCapability.shouldUseSfAnim) {
            drawable.setBadgeVisibility(visibility, true)
        }
    }

    override fun getAnimTargetContainerView(): View {
        return this
    }

    override fun onAnimateToTarget() {
        val parent = getParent()
        // Only acts inside a 2x2 preview container. A placeholder keeps its layout slot at alpha
        // 0; any other icon turns INVISIBLE. onDragViewRemove undoes both.
        if (parent == null || !(parent is BaseFolderIconPreviewContainer2X2)) {
            return
        }
        val container = parent
        if (container.isPreviewPlaceholder(this)) {
            setAlpha(0f)
        } else {
            visibility = INVISIBLE
        }
    }

    override fun onDragViewRemove() {
        visibility = VISIBLE
        setAlpha(1f)
    }

    override fun onDraw(canvas: Canvas) {
        // A progress shortcut with a bitmap is drawn by ProgressIconUtils, scaled from bitmap size
        // to view size. For example, a 192px bitmap in a 144px view is scaled by 0.75. save and
        // restore keep that scale from leaking into later drawing.
        if (mBuddyInfo != null && mBuddyInfo is IProgressShortcutInfo) {
            if (mBuddyInfo?.getIconBitmap() != null) {
                canvas.save()
                canvas.scale(
                    width.toFloat() / mBuddyInfo!!.getIconBitmap()!!.width,
                    height.toFloat() / mBuddyInfo!!.getIconBitmap()!!.height
                )
                ProgressIconUtils.drawProgressIcon(
                    canvas, mBuddyInfo!!.getIconBitmap()!!,
                    (mBuddyInfo as IProgressShortcutInfo).getProgressPercent()
                )
                canvas.restore()
                return
            }
        }
        super.onDraw(canvas)
    }

    override fun getAnimTargetOriginalLocation(): Rect {
        // Unlike iconLocation, this throws before layout and measures relative to the root view,
        // not the screen.
        if (width == 0 || height == 0) {
            throw IllegalStateException("DesktopIcon hasn't layout")
        }
        val coord = FloatArray(2)
        ViewUtils.getDescendantCoordRelativeToAncestor(this, getRootView(), coord, false, false)
        return Rect(
            coord[0].toInt(),
            coord[1].toInt(),
            (coord[0] + getWidth()).toInt(),
            (coord[1] + getHeight()).toInt()
        )
    }

    override fun getContentDrawable(): Drawable? {
        val iconDrawable: Drawable? = null
        if (getDrawable() != null) {
            // Returns a new instance with the same bounds, or null when there is no drawable or no
            // constant state.
            val newDrawable = getDrawable().getConstantState()
                ?.newDrawable()
            if (newDrawable != null) {
                newDrawable.setBounds(getDrawable().getBounds())
            }
            return newDrawable
        }
        return iconDrawable
    }

    override fun setImageDrawable(drawable: Drawable?) {
        refreshIconDrawable(drawable)
    }

    fun refreshIconDrawable(drawable: Drawable?) {
        // Compares by reference. The view shows a fresh instance from the constant state when
        // there is one, otherwise the drawable itself.
        if (mShortcutInfoDrawable != drawable) {
            mShortcutInfoDrawable = drawable
            var newDrawable = mShortcutInfoDrawable
            mShortcutInfoDrawable?.constantState?.run {
                newDrawable = newDrawable()
            }
            super.setImageDrawable(newDrawable)
        }
    }

    override fun onToggleChanged(toggleId: Int) {
        // Runs once the listener is added through tryRegisterOrUnregisterToggleListener. The
        // reloaded icon arrives on the main thread.
        handleToggleChange(toggleId, mBuddyInfo) { drawable -> refreshIconDrawable(drawable)}
    }

    companion object {
        /**
         * Compared against mIconViewType in onTouchEvent.
         */
        val BIGICONVIEW: Int = 0
        val SMALLICONVIEW: Int = 1
    }
}
