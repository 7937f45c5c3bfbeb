/*
 * Animates the title text and icon message badge of a dragged icon. They fade out when a drag
 * starts, or when a drag passes its threshold while the shortcut menu is showing. The title fades
 * back in through showTitle. The constructor registers this object as a drag listener and a
 * shortcut-menu drag listener, unless the title is already hidden; in that case it zeroes the text
 * alpha at once. Both directions drive the single Folme float named "target". On devices that are
 * not high level, values are set immediately without animation.
 */
package com.miui.home.launcher;

import android.util.Log;
import android.view.View;

import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.dragdrop.DragListener;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DragViewAnimContent;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.dragdrop.ShortcutMenuDragListener;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.gadget.ClearButton;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

/**
 * 拖动图标动画
 *
 */
public class DragViewAnimation implements DragListener, ShortcutMenuDragListener {
    private static String TAG = "DragViewAnimation";

    /**
     * Badge scale reached at the end of a hide. A badge at scale 1 shrinks to 0.8 while its alpha
     * drops to 0.
     */
    public static float ICON_MESSAGE_HIDE_SCALE = 0.8f;

    private DragView mDragView;
    private View mDragViewContent;
    private DragController mDragController;
    private boolean mIsMultiDrag;

    /**
     * The shared animated value is keyed by "target". A hide runs it from 0 to 1 as progress; a
     * show runs it from the current text alpha to 1.
     */
    private IStateStyle mState = Folme.useValue(this);

    public DragViewAnimation(DragView dragView, View contentView, boolean multiDrag, boolean isHideTitle, DragController dragController) {
        mDragView = dragView;
        mDragViewContent = contentView;
        mIsMultiDrag = multiDrag;
        mDragController = dragController;

        // With the title hidden up front, the text is zeroed here and no listeners are registered
        // below, so no fade-out runs later.
        if (isHideTitle && contentView instanceof DragViewAnimContent) {
            ((DragViewAnimContent) contentView).setTextAlpha(0);
        }

        // Listeners are added only when there is a controller and the title is visible.
        // removeDragAndShortcutMenuDragListener removes both.
        if (mDragController != null && !isHideTitle) {
            mDragController.addDragListener(this);
            mDragController.addShortcutMenuDragListener(this);
        }
    }

    private void hideTitleAndIconMessage(float damping, float response) {
        if (!(mDragViewContent instanceof DragViewAnimContent)) {
            return;
        }

        DragViewAnimContent content = (DragViewAnimContent) mDragViewContent;
        float beginTextAlpha = content.getTextAlpha();//play from the current alpha, not 1
        float beginIconMessageAlpha = content.getIconMessageAlpha();//same as beginTextAlpha
        float beginIconMessageScale = content.getIconMessageScale();
        // Nothing to hide: the text is already invisible, and either there is no badge or the
        // badge already has alpha 0 and scale 0.
        if (beginTextAlpha == 0 && (!content.hasIconMessage() || (beginIconMessageAlpha == 0 && beginIconMessageScale == 0))) {
            return;
        }
        // On devices that are not high level, jump straight to the hidden state and redraw once.
        if (!isShowOrHideTitleWithAnim()) {
            content.setTextAlpha(0);
            if (content.hasIconMessage()) {
                content.setIconMessageScale(0);
                content.setIconMessageAlpha(0);
            }
            mDragView.invalidate();
            return;
        }
        // Callers choose the spring. onDragStart passes 0.9/0.1 and the shortcut-menu threshold
        // path passes 0.9/0.2.
        AnimConfig config = new AnimConfig()
                .setEase(FolmeEase.spring(damping, response))
                .addListeners(new TransitionListener() {
                    @Override
                    public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                        UpdateInfo info = UpdateInfo.findByName(updateList, "target");
                        if (info == null) {
                            return;
                        }
                        float value = info.getFloatValue();
                        // The "target" value is progress from 0 to 1, and each property moves from
                        // the value captured at the start. Example at progress 0.5 with text alpha
                        // 0.6 and badge scale 1: text alpha becomes 0.6 - 0.3 = 0.3, and scale
                        // becomes 1 + (0.8 - 1) * 0.5 = 0.9.
                        float textAlpha = beginTextAlpha - beginTextAlpha * value;
                        float iconMessageAlpha = beginIconMessageAlpha * (1 - value);
                        float scale = beginIconMessageScale + (ICON_MESSAGE_HIDE_SCALE - beginIconMessageScale) * value;
                        content.setTextAlpha(textAlpha);
                        // The drag shadow follows the text alpha, so shadow and title fade
                        // together.
                        mDragView.setDragShadow(textAlpha);
                        if (content.hasIconMessage()) {
                            content.setIconMessageScale(scale);
                            content.setIconMessageAlpha(iconMessageAlpha);
                        }
                        mDragView.invalidate();
                    }

                    @Override
                    public void onComplete(Object toTag) {
                        Log.d(TAG, "Hide text complete");
                    }

                    @Override
                    public void onCancel(Object toTag) {
                        Log.d(TAG, "Hide text cancel");
                    }
                });

        // setTo resets progress to 0 before animating to 1, so every hide starts from the values
        // captured above.
        mState.setTo("target", 0f).to("target", 1f, config);
    }

    public void showTitle(View fromView) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!(mDragViewContent instanceof DragViewAnimContent)) {
            return;
        }
        // When fromView cannot animate, any running animation is cancelled and the drag content is
        // restored at once: text alpha, badge scale and badge alpha all go to 1.
        if (!(fromView instanceof DragViewAnimContent)) {
            mState.cancel();
            DragViewAnimContent toContent = (DragViewAnimContent) mDragViewContent;
            toContent.setTextAlpha(1);
            toContent.setIconMessageScale(1);
            toContent.setIconMessageAlpha(1);
            return;
        }

        // While the drag container is blurred and the shortcut menu is showing, the title is left
        // as it is.
        if (Utilities.isDragContainerBlurred(launcher) && launcher.isInShortcutMenuState()) {
            return;
        }
        // Views that hide their own title are left untouched.
        if (isAnimateTargetHideTitle(fromView)) {
            return;
        }

        DragViewAnimContent toContent = (DragViewAnimContent) fromView;
        if (!isShowOrHideTitleWithAnim()) {  //低端机不播放动画
            toContent.setTextAlpha(1);
            return;
        }

        // A different target view first takes the drag content's current text alpha, so the fade
        // continues from what was visible instead of starting over.
        if (mDragViewContent != fromView) {
            toContent.setTextAlpha(((DragViewAnimContent) mDragViewContent).getTextAlpha());
        }
        if (toContent.getTextAlpha() == 1f) {//已经显示文字，所以不需要显示文字的动画
            return;
        }

        // Fades the title from its current alpha to 1 over 300 ms.
        mState.setTo("target", toContent.getTextAlpha())
                .to("target", 1f, new AnimConfig().setEase(FolmeEase.sinOut(300))
                        .addListeners(new TransitionListener() {
                            @Override
                            public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                                UpdateInfo info = UpdateInfo.findByName(updateList, "target");
                                if (info == null) {
                                    return;
                                }
                                float value = info.getFloatValue();
                                toContent.setTextAlpha(value);
                            }

                        }));
    }

    /**
     * Any view that is not a DragViewAnimContent, including null, yields false.
     */
    public static boolean isAnimateTargetHideTitle(View fromView) {
        boolean isAnimateTargetHideTitle = false;
        if (fromView instanceof DragViewAnimContent) {
            isAnimateTargetHideTitle = ((DragViewAnimContent) fromView).getIsHideTitle();
        }
        return isAnimateTargetHideTitle;
    }

    /**
     * Multi-drag always hides the title, and a missing launcher keeps it. In three-way split mode,
     * folder icons and the clear button keep the title. Other views hide it only when the shortcut
     * menu is showing and three-layer blur is supported. Outside split mode, the title is hidden
     * except when three-layer blur is unsupported and the shortcut menu is showing.
     */
    private boolean isNeedHideTitle() {
        if (mIsMultiDrag) {
            return true;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return false;
        }
        if (LauncherSoscController.getInstance().getSoscEvent().isSoscSplit()) {//三分屏隐藏标题
            if (isNeedShowTitleOnSoscSplit()) {
                return false;
            }
            return launcher.isInShortcutMenuState() && BlurUtilities.isThreeLayerBlurSupported();
        } else {  //非三分屏
            if (!BlurUtilities.isThreeLayerBlurSupported()) {
                return !launcher.isInShortcutMenuState();
            }
            return true;
        }
    }

    //在三分屏下，这两类图标、组件的拖动虚图需要始终显示标题。
    private boolean isNeedShowTitleOnSoscSplit() {
        return mDragViewContent instanceof IFolderIcon ||
                mDragViewContent instanceof ClearButton;
    }

    /**
     * Animation depends on Folme's device level: only high-level devices animate.
     */
    private static boolean isShowOrHideTitleWithAnim() {
        return DeviceLevelUtils.isHighLevelDeviceFromFolme();
    }

    @Override
    public void onDragStart(DragSource[] sources, IDragObject dragObject) {
        // Drag start uses a smaller spring response value (0.1) than the shortcut-menu threshold
        // path (0.2).
        if (isNeedHideTitle()) {
            hideTitleAndIconMessage(0.9F, 0.1F);
        }
    }

    @Override
    public void onDragEnd(IDragObject dragObject) {
        removeDragAndShortcutMenuDragListener();
    }

    @Override
    public void onDragOverThresholdWhenShortcutMenuShowing(IDragObject dragObject) {
        hideTitleAndIconMessage(0.9F, 0.2F);
        // The controller is non-null here, because this listener is only registered when one
        // exists. Removing just the shortcut-menu listener makes this hide run once per drag; the
        // drag listener stays so that onDragEnd can still clean up.
        mDragController.removeShortcutMenuDragListener(this);
    }

    @Override
    public void onSecondaryPointerDownWhenShortcutMenuShowing(IDragObject downObject) {
        // A second pointer going down while the shortcut menu shows is handled the same as
        // crossing the drag threshold.
        onDragOverThresholdWhenShortcutMenuShowing(downObject);
    }

    public void removeDragAndShortcutMenuDragListener() {
        // Without a controller, nothing was registered, so there is nothing to remove.
        if (mDragController == null) {
            return;
        }
        mDragController.removeDragListener(this);
        mDragController.removeShortcutMenuDragListener(this);
    }
}
