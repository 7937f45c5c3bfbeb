/*
 * Runs the delete "boom" effect for removed launcher items. Each item's view shrinks and fades
 * under a DisappearValueAnim, which, at 70 percent progress, starts a BoomByFolmeAnimator that
 * scatters sparks coloured from a snapshot of the view over the drag layer. iconBoomAnim waits 200
 * ms and then hands shortcuts to doBoomAnim, which staggers several icons; widgetDoBoomAnim
 * handles a single widget host view. Each burst plays a haptic boom and an optional delete sound
 * when its sparks begin, and the caller's reset runnable runs once the effect ends, is cancelled,
 * or cannot be shown.
 */
package com.miui.home.launcher.uninstall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Trace;
import android.view.View;

import com.miui.home.launcher.common.Ease;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.DragLayer;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.sound.SoundPoolHelper;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.model.api.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class BoomAnimHelper {
    /**
     * Set to true when any icon's sparks begin in doBoomAnim, and cleared only when the last
     * icon's sparks complete or cancel; widgetDoBoomAnim never changes it.
     */
    private static boolean isBoomAnimating = false;

    /**
     * In the all-apps state the icon is looked up by component and user among those the apps view
     * is showing, otherwise the icon bound to the info is used; either may be null, and callers
     * skip that item.
     */
    private static IShortcutIcon getShortcutIcon(BaseLauncher launcher, ShortcutInfo shortcutInfo) {
        if (launcher.isInState(LauncherState.ALL_APPS)) {
            return launcher.getAppsView().getShowingShortcutIcon(shortcutInfo.getComponentName(),
                    shortcutInfo.getUserId());
        } else {
            return shortcutInfo.getBuddyIcon();
        }
    }

    /**
     * Only MaMl, app-widget and service-delivery infos have a host view here; any other type, a
     * missing view or a failed snapshot runs resetRunnable at once, so the caller's cleanup still
     * happens without an animation.
     */
    public static void widgetDoBoomAnim(BaseLauncher launcher, ItemInfo itemInfo, Runnable resetRunnable, int[] location, boolean withDragView) {
        DragLayer dragLayer = launcher.getDragLayer();
        View view = null;

        if (itemInfo instanceof MaMlWidgetInfo) {
            view = ((MaMlWidgetInfo) itemInfo).hostView;
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            view = ((LauncherAppWidgetInfo) itemInfo).hostView;
        } else if(itemInfo instanceof ServiceDeliveryInfo) {
            view = ((ServiceDeliveryInfo) itemInfo).hostView;
        }
        if(view == null) {
            resetRunnable.run();
            return;
        }
        Bitmap bitmap = Utilities.captureSnapshot(view);
        if(bitmap == null) {
            resetRunnable.run();
            return;
        }
        // With no location given, the burst starts at the view's screen centre, e.g. a 300x150
        // view at (100, 200) gives (250, 275).
        if(location == null) {
            location = new int[2];
            view.getLocationOnScreen(location);
            location[0] += view.getWidth() / 2;
            location[1] += view.getHeight() / 2;
        }
        // A single widget is burst number 0 of 1, so it uses the start of the spark pool and the
        // largest grid the device level allows.
        BoomByFolmeAnimator boomByFolmeAnimator = new BoomByFolmeAnimator(dragLayer, bitmap, location, 1, 0);
        // The fading widget is made not long-clickable so it cannot be picked up again while it
        // disappears.
        view.setLongClickable(false);
        boomByFolmeAnimator.setListener(new BoomByFolmeAnimator.BaseBoomTransitionListener(boomByFolmeAnimator) {
            @Override
            public void onBegin(Object toTag) {
                super.onBegin(toTag);
                HapticFeedbackCompat.getInstance().performBoom();
                playDeleteSound(launcher, 1);
            }

            @Override
            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                resetRunnable.run();
            }

            @Override
            public void onCancel(Object toTag) {
                super.onCancel(toTag);
                resetRunnable.run();
            }
        });
        DisappearValueAnim disappearValueAnim = new DisappearValueAnim(getNeedHideView(view, launcher, withDragView), boomByFolmeAnimator);
        disappearValueAnim.setStartDelay(0);
        disappearValueAnim.start();
    }

    /**
     * Two passes: the first keeps only icons that can show the effect and have both a spark bitmap
     * and a known icon centre, and the second builds one staggered animator per kept icon.
     * resetRunnable runs once, when the last icon's sparks complete or cancel, or at once if no
     * icon qualifies.
     */
    public static void doBoomAnim(final BaseLauncher launcher, List<ShortcutInfo> shortcutInfoList, Runnable resetRunnable, boolean withDragView) {
        final DragLayer dragLayer = launcher.getDragLayer();
        List<Object[]> data = new ArrayList<>();
        for (int i = 0; i < shortcutInfoList.size(); i++) {
            ShortcutInfo shortcutInfo = shortcutInfoList.get(i);
            if(shortcutInfo == null || !shortcutInfo.canShowBoomAnim(launcher)) {
                continue;
            }
            DesktopIcon iconView = (DesktopIcon) getShortcutIcon(launcher, shortcutInfo);
            if (iconView == null) {
                continue;
            }
            Bitmap bitmap = iconView.getBoomAnimBitmap();
            if (bitmap == null) {
                continue;
            }
            int[] location = new int[2];
            // An icon whose centre cannot be found gets no sparks; it is only hidden by setting
            // its alpha to 0.
            if(iconView.getIconImageViewCenterPoint(location)){
                data.add(new Object[]{iconView, bitmap, location});
            } else {
                iconView.setAlpha(0);
            }
        }
        // With nothing to animate, the delete sound still plays once before the reset.
        if(data.isEmpty()){
            playDeleteSound(launcher, 1);
            resetRunnable.run();
            return;
        }
        long delay = 0;
        for (int i = 0; i < data.size(); i++) {
            Object[] iconInfo = data.get(i);
            DesktopIcon iconView = (DesktopIcon) iconInfo[0];
            Bitmap bitmap = (Bitmap) iconInfo[1];
            int[] location = (int[]) iconInfo[2];
            // Passing the total count and this icon's index makes each animator use its own slice
            // of the shared spark pool, with a grid shrunk to fit the count.
            final BoomByFolmeAnimator boomByFolmeAnimator = new BoomByFolmeAnimator(dragLayer, bitmap, location, data.size(), i);
            final Object lastTag;
            // Only the last icon's end tag is kept. Every other listener compares against null, so
            // its equals check is false and it never runs the reset.
            if(i == data.size() - 1) {
                lastTag = boomByFolmeAnimator.getToTag();
            } else {
                lastTag = null;
            }
            // Sounds alternate in volume: icons 0, 2, 4 play at 1.0 and icons 1, 3 at 0.5.
            float volume = i % 2 == 0 ? 1.0f : 0.5f;
            boomByFolmeAnimator.setListener(new BoomByFolmeAnimator.BaseBoomTransitionListener(boomByFolmeAnimator) {
                @Override
                public void onBegin(Object toTag) {
                    super.onBegin(toTag);
                    HapticFeedbackCompat.getInstance().performBoom();
                    playDeleteSound(launcher, volume);
                    isBoomAnimating = true;
                }

                @Override
                public void onComplete(Object toTag) {
                    super.onComplete(toTag);
                    if (toTag.equals(lastTag)) {
                        resetRunnable.run();
                        isBoomAnimating = false;
                    }
                    // Closes the async trace section that iconBoomAnim opens with the same name
                    // and cookie; this happens once for each icon that completes or cancels.
                    Trace.endAsyncSection("BOOM#START", 3);
                }

                @Override
                public void onCancel(Object toTag) {
                    super.onCancel(toTag);
                    if (toTag.equals(lastTag)) {
                        resetRunnable.run();
                        isBoomAnimating = false;
                    }
                    Trace.endAsyncSection("BOOM#START", 3);
                }
            });
            DisappearValueAnim disappearValueAnim = new DisappearValueAnim(getNeedHideView(iconView.getView(), launcher, withDragView), boomByFolmeAnimator);
            disappearValueAnim.setStartDelay(delay);
            // Fades start 60 ms apart, e.g. three icons begin at 0, 60 and 120 ms.
            delay += 60;
            disappearValueAnim.start();
        }
    }

    /**
     * Plays nothing unless the global delete-sound switch is on; the first argument to playAsync
     * is always 0, and only the volume varies.
     */
    private static void playDeleteSound(BaseLauncher launcher, float volume) {
        SoundPoolHelper mSound = launcher.getSoundPoolHelper();
        if(SoundPoolHelper.getEnableDeleteSound()) {
            mSound.playAsync(0, volume);
        }
    }

    /**
     * When the blurred drag container holds a DragView, that drag view is faded instead of the
     * item's own view, and DragView is flagged as having its shortcut removed; otherwise the given
     * view is returned unchanged.
     */
    private static View getNeedHideView(View view, BaseLauncher mLauncher, boolean withDragView) {
        DragContainerLayout dragContainerLayout = mLauncher.getDragViewContainer();
        if (isDoBoomAnimWhenBlurDragContainer(withDragView, dragContainerLayout)) {
            DragView.setShortcutRemoved(true);
            view = dragContainerLayout.getChildAt(0);
        }
        return view;
    }

    /**
     * All four conditions must hold: three-layer blur is supported, the caller asked for the drag
     * view, and the container's first child exists and is a DragView.
     */
    private static boolean isDoBoomAnimWhenBlurDragContainer(boolean withDragView, DragContainerLayout dragContainerLayout) {
        return BlurUtilities.isThreeLayerBlurSupported() && withDragView && dragContainerLayout.getChildCount() > 0 && dragContainerLayout.getChildAt(0) instanceof DragView;
    }

    public static boolean isBoomAnimating() {
        return isBoomAnimating;
    }

    /**
     * The burst starts 200 ms after the call on the launcher's handler and opens the trace section
     * that doBoomAnim's listeners close. With no handler nothing is posted, and the completion
     * runnable is not run.
     */
    public static void iconBoomAnim(final BaseLauncher launcher, List<ShortcutInfo> mRemovedShortcutInfos, final Runnable onDeleteShortcutsAnimationCompleted) {
        if(launcher.getHandler() != null) {
            launcher.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Trace.beginAsyncSection("BOOM#START", 3);
                    doBoomAnim(launcher, mRemovedShortcutInfos, onDeleteShortcutsAnimationCompleted, false);
                }
            }, 200);
        }
    }

    /**
     * Shrinks a view to 0.9 scale and fades it to alpha 0 over 100 ms with a cubic ease-out, and
     * hands off to the spark burst partway through.
     */
    public static class DisappearValueAnim extends ValueAnimator {
        private BoomByFolmeAnimator mBoomByFolmeAnimator;
        public DisappearValueAnim(View view, BoomByFolmeAnimator boomByFolmeAnimator){
            mBoomByFolmeAnimator = boomByFolmeAnimator;
            setDuration(100);
            setFloatValues(0, 1);
            setInterpolator(Ease.Cubic.easeOut);
            // The pivot is set so the shrink centres on the icon image rather than the whole view:
            // a progress icon uses its image view's half width, and half height offset by its top
            // padding.
            if(view instanceof BaseProgressShortcutIcon) {
                BaseProgressShortcutIcon target = (BaseProgressShortcutIcon) view;
                View progressImageView = target.getIconImageView();
                target.setPivotY(progressImageView.getPaddingTop() + (progressImageView.getHeight() >> 1));
                target.setPivotX(progressImageView.getWidth() >> 1);
            } else if(view instanceof ShortcutIcon) {
                ShortcutIcon target = (ShortcutIcon) view;
                // A plain shortcut icon uses half of its icon bounds' right and bottom edges, e.g.
                // bounds ending at (144, 144) give a pivot of (72, 72).
                Rect bound = new Rect();
                target.getIconBounds(bound);
                target.setPivotY(bound.bottom >> 1);
                target.setPivotX(bound.right >> 1);
            } else {
                view.setPivotX(view.getWidth() >> 1);
                view.setPivotY(view.getHeight() >> 1);
            }
            addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                // Scale is derived from progress using the bounds 1 and 0.9, and alpha using 1 and
                // 0.
                float scale = Utilities.calcProgress(1f, 0.9f, progress);
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setAlpha(Utilities.calcProgress(1f, 0f, progress));
                // The sparks start once progress first reaches 0.7; the isStart check stops later
                // frames from starting them again.
                if(progress >= 0.7f) {
                    if(!mBoomByFolmeAnimator.isStart()) {
                        mBoomByFolmeAnimator.start();
                    }
                }
            });
            addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Marking the view invisible at the end keeps it hidden once the animator no
                    // longer drives its alpha.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
