/*
 * Image view that shows one shortcut's icon in a folder preview and acts as its launch and return
 * animation target. Touches go first to a click delegate. They may then pre-launch the shortcut
 * and, when Folme is enabled, drive a press animation. Every drawable set on it is shown as a
 * copy. Shortcuts that carry a progress bitmap are drawn scaled with their progress instead of the
 * image.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.miui.home.launcher.DeviceConfig
import com.miui.home.data.LauncherAble
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.folme.FolmeUtils
import com.miui.home.common.utils.ProgressIconUtils
import com.miui.home.launcher.progress.ProgressShortcutInfo
import com.miui.home.launcher.util.PreLaunchAppUtil

open class FolderPreviewIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), LauncherAble, LaunchAppAndBackHomeAnimTarget, IItemDragAnim {

    /**
     * Values for setIconViewType. The type field starts at 0, so a view counts as BIGICONVIEW and
     * pre-launches on touch down until it is set otherwise.
     */
    companion object {
        val BIGICONVIEW = 0
        val SMALLICONVIEW = 1
    }

    var mBuddyInfo: ShortcutInfo? = null
    /**
     * Last source drawable passed in, kept to skip repeated sets of the same one; the view
     * displays a copy of it.
     */
    private var mShortcutInfoDrawable: Drawable? = null
    private var mIconViewType = 0
    protected val mClickDelegate = PreviewIconClickDelegate()
    protected val mPreViewTouchDelegate = PreViewTouchDelegate()
    protected var mContext: Context


    init {
        mContext = context
        scaleType = ScaleType.FIT_CENTER
        mPreViewTouchDelegate.initTouchAnim(this)
    }

    override val iconLocation: Rect?
        get() {
            val pos = IntArray(2)
            getLocationOnScreen(pos)
            // A screen position of exactly (0,0) is taken as not yet placed and yields null; a
            // 48x48 view at (100,200) gives Rect(100,200,148,248).
            return if (pos[0] == 0 && pos[1] == 0) {
                null
            } else Rect(pos[0], pos[1], pos[0] + width, pos[1] + height)
        }

    override fun onEnterHomeAnimFinish() {
        if (animTargetContainerView.alpha != 1f) {
            animTargetContainerView.alpha = 1f
        }
        animTargetContainerView.visibility = View.VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setViewClickListener(info: ListenerInfo?) {
        mClickDelegate.delegateViewClick(this, info)
    }

    override fun sendAccessibilityEvent(eventType: Int) {
        super.sendAccessibilityEvent(eventType)
        mClickDelegate.onSendAccessibilityEvent(eventType, this)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        mClickDelegate.onViewTouchEvent(ev, this)
        if (action == MotionEvent.ACTION_DOWN && mIconViewType == BIGICONVIEW) {
            PreLaunchAppUtil.preLaunchProcess(mBuddyInfo)
        }
        if (FolmeUtils.isEnable() && mClickDelegate.hasViewClickListeners()) {
            if (action == MotionEvent.ACTION_DOWN) {
                mPreViewTouchDelegate.onTouchDown()
                // Consuming DOWN keeps the later events coming here. UP and CANCEL still fall
                // through to super after ending the press animation.
                return true
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mPreViewTouchDelegate.onTouchUp()
            }
        }
        return super.onTouchEvent(ev)
    }

    fun clearData() {
        mBuddyInfo = null
        // Goes through refreshIconDrawable, which also clears the cached source drawable.
        setImageDrawable(null)
    }

    /**
     * Without new icons the radius is a fixed share of the width, e.g. a 140 px wide view gives
     * about 30 px.
     */
    override fun getIconRadius(): Float = if (DeviceConfig.isNewIcons()) DeviceConfig.getDefaultIconRadius(
            mContext,
            measuredHeight
        ) else width / 4.66f

    fun setIconViewType(type: Int) {
        mIconViewType = type
    }

    override fun getIconTransparentEdge(): Int = 0

    /**
     * Maps visibility onto alpha only: VISIBLE gives 1, any other value gives 0, and the view's
     * visibility is left unchanged.
     */
    override fun setAnimTargetVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            setAnimTargetAlpha(1f)
        } else {
            setAnimTargetAlpha(0f)
        }
    }

    /**
     * Hides only inside a BaseFolderIconPreviewContainer2X2 that does not treat this view as its
     * placeholder; otherwise nothing changes.
     */
    override fun performPreViewItemHiddenAnim() {
        val parent = parent
        if (parent != null) {
            if (parent is BaseFolderIconPreviewContainer2X2) {
                if (!(parent as BaseFolderIconPreviewContainer2X2).isPreviewPlaceholder(this)) {
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun performPreViewItemShowAnim() {
        visibility = View.VISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        // Progress shortcuts with a bitmap bypass the image drawable. The canvas is scaled so the
        // bitmap fills the view, e.g. a 192 px bitmap in a 96 px view gives a scale of 0.5. It is
        // then restored so the scale does not reach later drawing.
        if (mBuddyInfo is ProgressShortcutInfo
            && (mBuddyInfo as ProgressShortcutInfo).iconBitmap != null
        ) {
            canvas.save()
            canvas.scale(
                width.toFloat() / (mBuddyInfo as ProgressShortcutInfo).iconBitmap.width,
                height.toFloat() / (mBuddyInfo as ProgressShortcutInfo).iconBitmap.height
            )
            ProgressIconUtils.drawProgressIcon(
                canvas,
                (mBuddyInfo as ProgressShortcutInfo?)!!.iconBitmap,
                (mBuddyInfo as ProgressShortcutInfo?)!!.mProgressPercent,
            )
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }

    override fun getAnimTargetOriginalLocation(): Rect {
            // Coordinates are relative to the root view, not the screen; a view with zero width or
            // height throws instead.
            if (width != 0 && height != 0) {
                val coords = FloatArray(2)
                Utilities.getDescendantCoordRelativeToAncestor(
                    this,
                    this.rootView, coords, false, false
                )
                return Rect(coords[0].toInt(),
                    coords[1].toInt(),
                    (coords[0] + width).toInt(),
                    (coords[1] + height).toInt()
                )
            } else {
                throw IllegalStateException("DesktopIcon hasn't layout")
            }
        }
    /**
     * Returns a fresh instance from the drawable's constant state with the same bounds, or null
     * when there is no drawable or no constant state.
     */
    override fun getContentDrawable(): Drawable? {
            val sourceContent = drawable
            val content = sourceContent?.constantState?.newDrawable()
            content?.bounds = drawable!!.bounds
            return content
        }

    override fun setImageDrawable(drawable: Drawable?) {
        refreshIconDrawable(drawable)
    }

    fun refreshIconDrawable(drawable: Drawable?) {
        // A source equal to the last one is ignored, so repeated binds do no work.
        if (mShortcutInfoDrawable != drawable) {
            mShortcutInfoDrawable = drawable
            var newDrawable: Drawable? = drawable
            val constantDrawable = drawable?.constantState
            // Shows a separate instance where the drawable supports it, so the mutate below
            // changes only that copy; otherwise the source itself is shown.
            if (constantDrawable != null) {
                newDrawable = constantDrawable.newDrawable()
            }
            if (newDrawable == null) {
                newDrawable = drawable
            }
            // In no-word mode, bitmap icons are forced fully opaque (0xff is 255).
            if (newDrawable is BitmapDrawable && Utilities.isNoWordModel()) {
                newDrawable.mutate()
                newDrawable.alpha = 0xff
            }
            super.setImageDrawable(newDrawable)
        }
    }

    override fun getAnimTargetContainerView(): View = this
}
