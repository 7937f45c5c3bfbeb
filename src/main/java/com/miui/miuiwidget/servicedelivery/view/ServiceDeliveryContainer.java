/*
 * Shows a carousel of widget cards with a side indicator, keeps it in step with incoming
 * WidgetItem lists, and loads real widget views lazily. onDataSetChanged either refreshes the
 * existing containers in place or rebuilds them on backgroundExecutor with placeholder holder
 * views, then attaches them on the UI thread through post. Selection changes and child removals
 * call ensureWidgetLoaded, which swaps a placeholder for a view from WidgetController for the
 * selected card and its neighbours. Touch and visibility callbacks drive the indicator, the
 * feedback menu and the tracker's click, switch and exposure reports. init must run first because
 * it creates the carousel and indicator.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.os.UserManagerCompat;

import com.google.gson.Gson;
import com.miui.miuiwidget.R;
import com.miui.miuiwidget.servicedelivery.ServiceDeliveryAccessibilityDesc;
import com.miui.miuiwidget.servicedelivery.appwidget.IPendingWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.WidgetController;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;
import com.miui.miuiwidget.servicedelivery.model.WidgetItemUtils;
import com.miui.miuiwidget.servicedelivery.track.ServiceDeliveryTracker;
import com.miui.miuiwidget.servicedelivery.utils.CollectionUtils;
import com.miui.miuiwidget.servicedelivery.utils.ServiceDeliveryUIAdapter;
import com.miui.miuiwidget.servicedelivery.view.carousel.Carousel;
import com.miui.miuiwidget.servicedelivery.view.carousel.CarouselChangedListenerRegistry;
import com.miui.miuiwidget.servicedelivery.view.carousel.Indicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Receives callbacks from four sources: the carousel (selection changes and removed children), the
 * layout host (feedback menu clicks), the ClickDetector (taps) and size-change notifications,
 * which it passes on to every card.
 */
class ServiceDeliveryContainer extends FrameLayout implements Carousel.OnSelectedChildChangedListener
        , ServiceDeliveryLayoutHost.FeedbackMenuClickListener, ClickDetector.OnClickDetectListener, Carousel.OnChildRemovedListener, ViewSizeChangeListener {

    private static final String TAG = "ServiceDeliveryContainer";
    private Carousel carousel;
    private LinearLayout indicatorLayout;
    private Indicator indicator;
    private WidgetController widgetController;
    /**
     * Index of the selected carousel child. It is -1 until preLoadAndVisible sets it to 0 or the
     * carousel reports a selection. Visibility, feedback and click tracking all read it.
     */
    private int selectedPosition;
    /**
     * Builds container lists and widget views off the UI thread. Results always reach the view
     * tree through post.
     */
    private Executor backgroundExecutor;
    /**
     * Runs AddWidgetAndUpdateRunnable when the widget factory is not initialized yet, instead of
     * running it inline.
     */
    private Executor coolExecutor;
    private ServiceDeliveryAccessibilityDesc serviceDeliveryAccessibilityDesc;
    /**
     * May be null; startIndicatorDisappearIfCan then does nothing. removeCallbacks with this same
     * Runnable cancels a pending fade-out.
     */
    private Runnable indicatorDisappearAnimation;

    private final ClickDetector clickDetector;
    /**
     * The list last applied to the carousel. isDataChange compares incoming lists against it. It
     * is replaced in the unchanged branch of onDataSetChanged and after a rebuild is attached, and
     * removeData filters it.
     */
    private List<WidgetItem> lastData;

    private ServiceDeliveryLayoutHost layoutHost;
    private ServiceDeliveryTracker tracker;

    private ServiceDeliveryUIAdapter uiAdapter;
    /**
     * Copied from the selected item's isFeedbackEnabled in onSelectedChildChanged; true until the
     * first selection with a non-null item.
     */
    private boolean isFeedbackEnabledForCurrentCard = true;

    /**
     * Serializes the rebuild tasks on backgroundExecutor so that two rebuilds never build their
     * container lists at the same time.
     */
    private final Object mLock = new Object();
    /**
     * Holds views implementing IPendingWidgetView that createWidgetView produced. It is maintained
     * only while layoutHost.hostType() returns 0.
     */
    private final Set<IServiceDeliveryWidgetView> pendingViews;

    public ServiceDeliveryContainer(Context context) {
        super(context);
        // Synchronized because createWidgetView adds to it on background threads while removals
        // and clears run on the UI thread.
        pendingViews = Collections.synchronizedSet(new HashSet<>());
        clickDetector = new ClickDetector(context);
        clickDetector.setDetectListener(this);
        // Starts with no selection, so onVisible skips notifying a card until a position of 0 or
        // more is set.
        selectedPosition = -1;
    }

    /**
     * Stores the collaborators, builds the Carousel and the indicator column, and wires their
     * listeners. Most other methods use carousel, indicator and layoutHost without null checks, so
     * this must be called before them.
     */
    public final void init(ServiceDeliveryLayoutHost layoutHost, WidgetController widgetController,
                           ServiceDeliveryTracker tracker, Executor backgroundExecutor, Executor coolExecutor,
                           ServiceDeliveryUIAdapter uiAdapter, Runnable indicatorDisappearAnimation, ServiceDeliveryAccessibilityDesc serviceDeliveryAccessibilityDesc) {
        this.tracker = tracker;
        this.layoutHost = layoutHost;
        // Makes onFeedbackClicked receive taps on the host's feedback menu.
        this.layoutHost.setFeedbackMenuClickListener(this);
        this.widgetController = widgetController;
        this.backgroundExecutor = backgroundExecutor;
        this.coolExecutor = coolExecutor;
        this.uiAdapter = uiAdapter;
        this.indicatorDisappearAnimation = indicatorDisappearAnimation;
        this.serviceDeliveryAccessibilityDesc = serviceDeliveryAccessibilityDesc;

        Context context = getContext();
        Carousel carousel = new Carousel(context);
        if (serviceDeliveryAccessibilityDesc != null) {
            carousel.setContentDescription(context.getString(serviceDeliveryAccessibilityDesc.carouselSwitchDescResId));
        }
        CarouselChangedListenerRegistry changedListenerRegistry = carousel.getChangedListenerRegistry();
        // The carousel reports selection changes and removed children back to this container,
        // which loads neighbouring cards in response.
        changedListenerRegistry.addOnSelectedChildChangedListeners(this);
        changedListenerRegistry.addOnChildRemovedListener(this);
        setCarouselLayoutParams(carousel);

        LinearLayout indicatorLayout = new LinearLayout(getContext());
        this.indicatorLayout = indicatorLayout;
        indicatorLayout.setOrientation(LinearLayout.VERTICAL);
        setIndicatorLayoutParams(indicatorLayout);

        // The Indicator fills indicatorLayout and listens to the carousel's add, remove and select
        // events itself, so its dots follow the children without the container updating them.
        Indicator indicator = new Indicator(indicatorLayout, uiAdapter);
        changedListenerRegistry.addOnChildAddedListener(indicator);
        changedListenerRegistry.addOnChildRemovedListener(indicator);
        changedListenerRegistry.addOnSelectedChildChangedListeners(indicator);
        this.indicator = indicator;
        this.carousel = carousel;

        // FrameLayout draws later children on top, so the indicator column is added after the
        // carousel to overlap it.
        this.addView(carousel);
        this.addView(indicatorLayout);

        // Fixes the direction to left-to-right, so Gravity.END in the indicator params always
        // resolves to the right edge, even in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    public boolean isFeedbackEnabledForCurrentCard() {
        return isFeedbackEnabledForCurrentCard;
    }

    /**
     * Makes the carousel a square whose side is the smaller adapter dimension; for example, 400 by
     * 300 gives 300 by 300. It is centred vertically and, with no horizontal gravity, stays at the
     * start edge.
     */
    private void setCarouselLayoutParams(Carousel carousel) {
        int carouselWidth = uiAdapter.getServiceDeliveryWidth();
        int carouselHeight = uiAdapter.getServiceDeliveryHeight();
        int carouselSize = Math.min(carouselWidth, carouselHeight);
        Log.d(TAG, "setCarouselLayoutParams: carouselSize " + carouselSize);
        LayoutParams layoutParams = new LayoutParams(carouselSize, carouselSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        carousel.setLayoutParams(layoutParams);
    }

    private void setIndicatorLayoutParams(LinearLayout indicatorLayout) {
        int indicatorWidth = uiAdapter.getIndicatorWidth();
        // A zero width from the adapter falls back to 3.6 dp; at density 2.75 that is (int)(9.9 +
        // 0.5) = 10 px.
        if (indicatorWidth == 0) {
            indicatorWidth = dip2px(indicatorLayout.getContext(), 3.6f);
        }
        // This horizontal padding value is used as the end margin, keeping the indicator that far
        // from the right edge and centred vertically.
        int indicatorMarginStart = uiAdapter.getIndicatorPaddingH();
        Log.d(TAG, "setIndicatorLayoutParams: indicatorMarginStart " + indicatorMarginStart);
        LayoutParams layoutParams = new LayoutParams(indicatorWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        layoutParams.setMarginEnd(indicatorMarginStart);
        indicatorLayout.setLayoutParams(layoutParams);
    }

    //这是跟具 dpi 进行适配，不受 uiadapter 屏幕方向影响
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
        // 3.6 dp at density 3 gives 10.8 + 0.5 = 11.3, which becomes 11.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Adapter dimensions can differ after a configuration change, so both layouts are recomputed
     * and the indicator redraws its dots.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setCarouselLayoutParams(carousel);
        setIndicatorLayoutParams(indicator.layout());
        indicator.onConfigurationChanged();
    }

    /**
     * Removes every card whose item id is in instanceIds. The cards are collected first and
     * removed afterwards, because removing inside the index loop would shift the remaining
     * indexes. Each removed card also leaves the pending set and has its widget view released
     * through the controller. lastData is then filtered to match.
     */
    public void removeWidgets(Set<String> instanceIds) {
        // remove widget
        int childSize = carousel.getChildCount();
        List<WidgetContainer> removeViewArrays = new ArrayList<>();
        for (int i = 0; i < childSize; i++) {
            // Assumes every carousel child is a WidgetContainer; a child of any other type would
            // throw ClassCastException.
            WidgetContainer widgetContainer = (WidgetContainer) carousel.getChildAt(i);
            WidgetItem widgetItem = widgetContainer.getWidgetItem();
            if (widgetItem == null) {
                continue;
            }
            if (instanceIds.contains(widgetItem.id)) {
                removeViewArrays.add(widgetContainer);
            }
        }
        for (WidgetContainer widgetContainer : removeViewArrays) {
            int indexOfChild = carousel.indexOfChild(widgetContainer);
            carousel.removeView(widgetContainer);
            removeFromPendingSet(widgetContainer.getWidgetView());
            WidgetItem widgetItem = widgetContainer.getWidgetItem();
            if (widgetItem != null) {
                Log.i(TAG, "removeWidgets removeView " + widgetItem.implUniqueCode +
                        "-" + widgetItem.widgetId + "indexOfChild:" + indexOfChild +
                        "cell x:" + layoutHost.cellX() + "cell y:" + layoutHost.cellY());
            }
            widgetController.removeWidgetView(getContext(), widgetItem);
        }
        removeData(instanceIds);
        // Posted so that it runs after the removals are processed; whichever card is now first
        // gets onVisible, whatever the selected position is.
        post(() -> {
            View firstChild = carousel.getChildAt(0);
            if (firstChild instanceof WidgetContainer) {
                WidgetContainer widgetContainer = (WidgetContainer) firstChild;
                widgetContainer.onVisible();
            }
        });
    }

    /**
     * Builds a new filtered list instead of mutating lastData, so a list a caller passed to
     * onDataSetChanged stays untouched. Null entries are dropped. For example, ids [a, b, c] with
     * {b} removed give [a, c].
     */
    private void removeData(Set<String> instanceIds) {
        if (CollectionUtils.isNullOrEmpty(instanceIds)) {
            Log.w(TAG, "removeData: instanceIds is null  or empty");
            return;
        }
        if (CollectionUtils.isNullOrEmpty(lastData)) {
            Log.w(TAG, "removeData: lastData is null  or empty");
            return;
        }

        Log.d(TAG, "removeData: before remove lastData size " + lastData.size() +
                " need remove size " + instanceIds.size());
        List<WidgetItem> newLastData = new ArrayList<>();
        for (WidgetItem widgetItem : lastData) {
            if (widgetItem == null) {
                continue;
            }
            if (!instanceIds.contains(widgetItem.id)) {
                newLastData.add(widgetItem);
            }
        }
        lastData = newLastData;
        Log.d(TAG, "removeData: after remove lastData size = " + lastData.size());
    }

    /**
     * Passes -1 as the widget id to keep, so every child whose widgetId is not -1 is released
     * through the controller before all containers are detached.
     */
    public void removeAllWidgets() {
        removeWidgetExcludeReuse(-1);
        carousel.removeAllViews();
    }

    /**
     * Releases, through the controller, the widget of every WidgetContainer child except the one
     * whose widgetId equals reUseWidgetId. It does not detach any views; the caller does that.
     */
    private void removeWidgetExcludeReuse(int reUseWidgetId) {
        int count = carousel.getChildCount();
        Log.i(TAG, "resetWidgetIdExcludeReuse count:" + count + "reUseWidgetId" + getCardInfo());
        for (int i = 0; i < count; i++) {
            View view = carousel.getChildAt(i);
            if (view instanceof WidgetContainer) {
                // The item is dereferenced for logging and comparison, so each container reached
                // here must carry a non-null item.
                WidgetItem widgetItem = ((WidgetContainer) view).getWidgetItem();
                Log.i(TAG, "removeAllWidgets widgetItem id:" +
                        widgetItem.widgetId + " -:" + widgetItem.toString());
                if (widgetItem.widgetId != reUseWidgetId) {
                    widgetController.removeWidgetView(getContext(), widgetItem);
                }
            }
        }
    }

    public final View getCarousel() {
        return carousel;
    }

    public final View getIndicator() {
        return this.indicator.layout();
    }

    /**
     * Restarts the indicator fade-out timer and marks the selected card visible. While
     * selectedPosition is still -1, only the indicator is handled.
     */
    public final void onVisible() {
        Log.i(TAG, "onVisible count:" + carousel.getChildCount() + " " +
                "selectedPosition = " + selectedPosition + " " +
                "cardInfo = " + getCardInfo());
        startIndicatorDisappearIfCan();
        if (selectedPosition >= 0) {
            notifyWidgetVisible(selectedPosition);
        }
    }

    /**
     * Hiding the selected card lets notifyWidgetInvisible report its exposure time. With more than
     * one card, any pending fade-out is cancelled and the indicator is restored to full opacity
     * for the next appearance.
     */
    public final void onInvisible() {
        notifyWidgetInvisible(selectedPosition);
        if (shouldCarousel()) {
            removeCallbacks(indicatorDisappearAnimation);
            post(() -> indicator.layout().setAlpha(1f));
        }
    }

    /**
     * Press and release drive the feedback menu and the indicator. ClickDetector sees every event
     * before normal dispatch, so taps are tracked even when a child consumes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When hostType() returns 1, ancestors are told not to intercept this gesture.
        if (layoutHost.hostType() == 1) {
            requestDisallowInterceptTouchEvent(true);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With two or more cards, a press cancels the pending fade-out, shows the
                // indicator and asks the host to intercept touches.
                layoutHost.enableFeedbackMenu();
                if (shouldCarousel()) {
                    removeCallbacks(indicatorDisappearAnimation);
                    ServiceDeliveryLayoutAnimation.startIndicatorAppearAnimationNormal(indicator.layout());
                    layoutHost.requestInterceptTouchEvent();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The feedback menu is disabled 100 ms after release or cancel rather than at
                // once; the indicator fade-out restarts when there are several cards.
                postDelayed(() -> layoutHost.disableFeedbackMenu(), 100);
                if (shouldCarousel()) {
                    startIndicatorDisappearIfCan();
                }
                break;
            default:
        }

        clickDetector.onDetectEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Entry point for new card data. A list that isDataChange reports as unchanged is adopted and
     * refreshed in place. A changed list triggers an asynchronous full rebuild, and the indicator
     * is shown or hidden by item count.
     */
    public final void onDataSetChanged(List<WidgetItem> newData, boolean isUseCache) {
        Log.i(TAG, "onDataSetChanged widgetId:" + getCardInfo());
        if (layoutHost != null) {
            Log.i(TAG, "onDataSetChanged isUseCache:" + isUseCache + " size:" + newData.size() + "card info:" + getCardInfo());
            for (WidgetItem widgetItem : newData) {
                Log.d(TAG, "widgetItem " + widgetItem.implUniqueCode);
            }
        } else {
            Log.d(TAG, "layout host == null");
        }

        // Unchanged branch: no containers are created, and existing ones only get their items and
        // widgetIds refreshed.
        if (!isDataChange(newData, lastData)) {
            Log.d(TAG, "onDataSetChanged: data is not change ");
            // Adopting the same object lets the next call with this list short-circuit on the
            // identity check in isDataChange.
            lastData = newData;
            refreshData(newData, isUseCache);
            onVisible();
            return;
        }
        if (carousel == null) {
            return;
        }
        int childCount = carousel.getChildCount();
        // For example, a first call with isUseCache false and an empty carousel returns here
        // without building anything, and lastData stays as it was.
        if (!isUseCache) {
            if (childCount == 0) {
                Log.d(TAG, "onDataSetChanged: is not use cache and without child");
                return;
            }
        }
        // The rebuild runs on backgroundExecutor and attaches later, so the indicator update below
        // runs before the new containers exist.
        onDataSetChangedWhenCarouselWithoutChildren(newData);

        // One card or none hides the indicator. More than one shows it and schedules its fade-out.
        if (newData.size() > 1) {
            indicator.show();
            startIndicatorDisappearIfCan();
        } else {
            indicator.hide();
        }
    }

    /**
     * Reports a change when the lists are different objects and either one is null or empty, their
     * sizes differ, or some position has isDataHasDiff returning false. Comparison is by position,
     * so the same items in another order are compared pairwise.
     */
    private boolean isDataChange(List<WidgetItem> newData, List<WidgetItem> lastData) {
        // Only the same list object counts as unchanged without inspection; two distinct empty
        // lists still report a change below.
        if (lastData == newData) {
            Log.d(TAG, "isDataChange: lastData == newData && latestLayoutStyle == newLayoutStyle ");
            return false;
        }

        if (CollectionUtils.isNullOrEmpty(newData) || CollectionUtils.isNullOrEmpty(lastData)) {
            Log.d(TAG, "isDataChange: newData = " + (newData == null ? " is null " : " is not null ")
                    + " lastData = " + (lastData == null ? " is null " : " is not null "));
            return true;
        }

        if (newData.size() != lastData.size()) {
            Log.d(TAG, "isDataChange: newData.size = " + newData.size() + " lastData.size = " +
                    lastData.size() + getCardInfo());
            return true;
        }

        for (int i = 0; i < newData.size(); i++) {
            WidgetItem newItem = newData.get(i);
            WidgetItem lastItem = lastData.get(i);
            if (!newItem.isDataHasDiff(lastItem)) {
                Log.d(TAG, "isDataChange: position " + i + " item is change");
                Log.d(TAG, "isDataChange: lastItem = " + lastItem);
                Log.d(TAG, "isDataChange: newItem = " + newItem);
                return true;
            }
        }
        Log.d(TAG, "isDataChange: data is not change");
        return false;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null for a negative position, an empty carousel or an index at or past the end, so
     * callers can pass -1 safely.
     */
    public WidgetItem getWidgetItemAt(int position) {
        if (position < 0) {
            return null;
        }
        int childCount = carousel.getChildCount();
        if (childCount < 1 || position >= childCount) {
            return null;
        }
        WidgetContainer widgetContainer = (WidgetContainer) carousel.getChildAt(position);
        return widgetContainer.getWidgetItem();
    }

    public WidgetContainer getWidgetContainerAt(int position) {
        if (position < 0) {
            return null;
        }
        int childCount = carousel.getChildCount();
        if (childCount < 1 || position >= childCount) {
            return null;
        }
        return (WidgetContainer) carousel.getChildAt(position);
    }

    /**
     * Updates the existing containers in place, by position. Where the unique mark of the new item
     * equals the container's current one, the container takes the new item; mismatches are only
     * logged. Positions without a container are skipped, so extra items are ignored.
     */
    public void refreshData(List<WidgetItem> data, boolean isUseCache) {
        Log.i(TAG, "refreshData: ");
        if (CollectionUtils.isNullOrEmpty(data)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            WidgetItem newItem = data.get(i);
            String newItemMark = WidgetItemUtils.widgetUniqueMark(newItem);
            WidgetContainer widgetContainer = getWidgetContainerAt(i);
            if (widgetContainer == null) {
                Log.w(TAG, "refreshData: item widget container is null position = " + i);
                continue;
            }
            WidgetItem widgetItem = widgetContainer.getWidgetItem();
            String oldItemMark = WidgetItemUtils.widgetUniqueMark(widgetItem);
            boolean match = newItemMark.equals(oldItemMark);
            if (match) {
                Log.i(TAG, "refreshData: position = " + i);
                // Carrying the container's widgetId into the new item keeps the widget instance
                // already bound to this card.
                newItem.widgetId = widgetItem.widgetId;
                widgetContainer.resetData(newItem, new IServiceDeliveryWidgetView.Data(layoutHost.widgetId(), newItem.id, newItem.intentExtra));
                // Data not served from cache also has the widget view's layout recomputed.
                if (!isUseCache) {
                    widgetContainer.updateWidgetViewLayout((View) widgetContainer.getWidgetView());
                }
                // If the selected card still shows a placeholder, it and both neighbours are
                // loaded, wrapping at the start. For example, with 5 children and selection 0,
                // indexes 0, 1 and 4 load. For the last index, i + 1 is out of range and
                // ensureWidgetLoaded ignores it.
                if (this.selectedPosition == i && widgetContainer.getWidgetView() instanceof ServiceDeliveryWidgetHolderView) {
                    Log.i(TAG, "refreshData: WidgetView is HolderView");
                    ensureWidgetLoaded(i);
                    ensureWidgetLoaded(i + 1);
                    if (i == 0) {
                        ensureWidgetLoaded(carousel.getChildCount() - 1);
                    } else {
                        ensureWidgetLoaded(i - 1);
                    }
                }
            } else {
                Log.w(TAG, "refreshData: data not match position = " + i + " item = " + newItem.toString());
            }
        }
    }

    /**
     * Rebuilds while reusing existing containers. It trims surplus children into a cache keyed by
     * unique mark, then fills each position from a matching container, a cached view or a
     * placeholder. Finally, in the background, it creates real views for the requested indexes
     * that still hold placeholders.
     */
    private void onDataSetChangedWhenCarouselWithChildren(Set<Integer> needRegenerateWidgetIndexes, List<WidgetItem> items) {
        // 不要在这里修改this.selectedPosition
        //collect cache view
        Map<String, Queue<IServiceDeliveryWidgetView>> widgetCache = new HashMap<>();

        Log.i(TAG,"onDataSetChangedWhenCarouselWithChildren carousel count :"+carousel.getChildCount()+" size:"+items.size());

        // Children are trimmed from the end until the counts match; for example, 5 children and 3
        // items remove indexes 4 and then 3.
        while (carousel.getChildCount() > items.size()) {
            View childAt = carousel.getChildAt(carousel.getChildCount() - 1);
            if (childAt instanceof WidgetContainer) {
                WidgetContainer cacheContainer = (WidgetContainer) childAt;
                IServiceDeliveryWidgetView widgetView = cacheContainer.getWidgetView();

                if (!(widgetView instanceof ServiceDeliveryWidgetHolderView) && widgetView != null) {
                    // The trimmed WidgetContainer itself is queued under its item's unique mark.
                    // Placeholder and null views are not cached.
                    widgetCache.computeIfAbsent(WidgetItemUtils.widgetUniqueMark(cacheContainer.getWidgetItem()),
                            key -> new LinkedList<>()).add(cacheContainer);

                    // Detaching the widget view from the old container lets it be re-parented into
                    // another container below.
                    cacheContainer.removeAllViews();

                    // clear the RemoteViews of the cached host view
                    if (widgetView instanceof AppWidgetHostView) {
                        ((AppWidgetHostView) widgetView).updateAppWidget(null);
                    }
                }

                WidgetItem widgetItem = cacheContainer.getWidgetItem();
                if (widgetItem != null) {
                    Log.i(TAG,"carousel widget implUniqueCode:"+widgetItem.implUniqueCode+"-"+widgetItem.widgetId);
                }
            }
            carousel.removeView(childAt);
        }

        int size = items.size();
        boolean hadSetVisibleFinal = false;
        for (int i = 0; i < size; i++) {
            WidgetItem widgetItem = items.get(i);
            String w_mark = WidgetItemUtils.widgetUniqueMark(widgetItem);
            Log.d(TAG,"i:"+i + " " + widgetItem.widgetId+"uniqueMark:"+w_mark);
            WidgetContainer widgetContainer;
            if (i < carousel.getChildCount()) {
                //getChild
                widgetContainer = (WidgetContainer) carousel.getChildAt(i);
            } else {
                //generate new
                widgetContainer = new WidgetContainer(getContext(), uiAdapter);
            }

            // A container at this index that already shows the same unique mark is kept, and the
            // item adopts its widgetId. The first position is made visible at once.
            if (widgetContainer.getWidgetItem()!=null&&w_mark.equals(WidgetItemUtils.widgetUniqueMark(widgetContainer.getWidgetItem()))) {
                widgetItem.widgetId = widgetContainer.getWidgetItem().widgetId;
                widgetContainer.resetData(widgetItem, new IServiceDeliveryWidgetView.Data(layoutHost.widgetId(), widgetItem.id, widgetItem.intentExtra));
                if(i == 0) {
                    widgetContainer.onVisible();
                    hadSetVisibleFinal = true;
                }
                continue;
            }

            // New containers are appended only for positions past the current child count;
            // positions within it reuse the existing container.
            if (i >= carousel.getChildCount()) {
                carousel.addView(widgetContainer);
            }

            String unique_mark = WidgetItemUtils.widgetUniqueMark(widgetItem);
            Queue<IServiceDeliveryWidgetView>queue = widgetCache.get(unique_mark);
            // With no cached view for this mark, the card gets a placeholder. The continue skips
            // the first-position visibility step below.
            if (CollectionUtils.isNullOrEmpty(queue)) {
                Log.d(TAG, "onDataSetChangedWhenCarouselWithChildren no cache");
                widgetContainer.setWidgetView(new ServiceDeliveryWidgetHolderView(getContext())
                        , widgetItem, new IServiceDeliveryWidgetView.Data(layoutHost.widgetId(), widgetItem.id, widgetItem.intentExtra));
                continue;
            } else {
                Log.d(TAG, "onDataSetChangedWhenCarouselWithChildren cache");
                // Queues are first-in first-out, so several trimmed containers with the same mark
                // are handed out in the order they were trimmed. The cached container supplies
                // both its widget view and its widgetId.
                IServiceDeliveryWidgetView cacheView = queue.poll();
                if (cacheView instanceof WidgetContainer) {
                    WidgetContainer cacheContainer = (WidgetContainer) cacheView;
                    if (cacheContainer.getWidgetItem() != null) {
                        widgetItem.widgetId = cacheContainer.getWidgetItem().widgetId;
                    }
                    View nativeCacheView = (View) cacheContainer.getWidgetView();
                    Log.d(TAG, "onDataSetChangedWhenCarouselWithChildren: cacheContainer widget view = " + (nativeCacheView == null ? " is null" : nativeCacheView.getClass().getSimpleName()));
                    widgetContainer.setWidgetView(nativeCacheView, widgetItem, new IServiceDeliveryWidgetView.Data(layoutHost.widgetId(), widgetItem.id, widgetItem.intentExtra));
                }
            }
            // Visibility for the first card is posted, and the flag stops the later fallback from
            // repeating it.
            if (i == 0) {
                WidgetContainer finalWidgetContainer = widgetContainer;
                post(() -> finalWidgetContainer.onVisible());
                hadSetVisibleFinal = true;
            }
        }

        // The carousel's selection is reset after its children change. The existing comment above
        // forbids changing selectedPosition here, so the post below still reads the old value.
        carousel.resetSelectedChild();

        widgetCache.clear();
        final boolean hadSetVisible = hadSetVisibleFinal;

        // Real views are created off the UI thread and applied together in a single post.
        backgroundExecutor.execute(() -> {
            Map<WidgetContainer, IServiceDeliveryWidgetView> newViews = new HashMap<>();
            for (Integer index : needRegenerateWidgetIndexes) {
                // Indexes past the rebuilt child count are skipped.
                if (index >= carousel.getChildCount()) {
                    continue;
                }
                WidgetContainer widgetContainer = (WidgetContainer) carousel.getChildAt(index);
                IServiceDeliveryWidgetView holderView = widgetContainer.getWidgetView();
                if (holderView instanceof ServiceDeliveryWidgetHolderView) {

                    WidgetItem widgetItem = widgetContainer.getWidgetItem();
                    if (widgetItem != null) {
                        Log.i(TAG, "startLoading widgetId:" + widgetItem.widgetId
                                +" implUniqueCode:"+widgetItem.implUniqueCode);
                    }
                    ((ServiceDeliveryWidgetHolderView) holderView).startLoading();
                    newViews.put(widgetContainer, (IServiceDeliveryWidgetView) createWidgetView(widgetContainer.getWidgetItem()));
                }
            }

            post(() -> {
                for (Map.Entry<WidgetContainer, IServiceDeliveryWidgetView> entry : newViews.entrySet()) {
                    WidgetContainer container = entry.getKey();
                    container.setWidgetView((View) entry.getValue(), container.getWidgetItem(), container.getWidgetData());
                }
                Log.i(TAG,"hadSetVisibleFinal:"+hadSetVisible+" select position:"+selectedPosition);
                // If no first card was made visible above, the card at the current
                // selectedPosition is made visible instead.
                if(!hadSetVisible) {
                    View acTiveView = carousel.getChildAt(selectedPosition);
                    if (acTiveView instanceof WidgetContainer) {
                        WidgetContainer widgetContainer = (WidgetContainer) acTiveView;
                        post(()-> widgetContainer.onVisible());
                    }
                }
                newViews.clear();
            });
        });
    }

    /**
     * Full rebuild without reusing existing containers. On backgroundExecutor, under mLock, it
     * builds one container per item and may keep the selected card for position 0. It then posts
     * to the UI thread, where the old widgets are released, the carousel is refilled and lastData
     * is set.
     */
    private void onDataSetChangedWhenCarouselWithoutChildren(List<WidgetItem> newItems) {
        // 不要在这里修改this.selectedPosition
        Log.i(TAG, "onDataSetChangedWhenCarouselWithoutChildren size:" + newItems.size() +
                getCardInfo());
        backgroundExecutor.execute(() -> {
            synchronized (mLock) {
                List<WidgetContainer> widgetContainerList = new ArrayList<>();
                WidgetContainer selectView = null;
                // the selected card is reused or drawn as the placeholder of the first holder view
                if (selectedPosition < carousel.getChildCount()) {
                    View selectChild = carousel.getChildAt(selectedPosition);
                    if (selectChild instanceof WidgetContainer) {
                        selectView = (WidgetContainer) selectChild;
                    }
                }
                int reUseWidgetId = -1;

                for (int i = 0; i < newItems.size(); i++) {
                    WidgetContainer widgetContainer;
                    WidgetItem newItem = newItems.get(i);
                    //reuse
                    if (i == 0) {
                        // A new container is built for position 0 unless the selected container
                        // exists, has an item, passes checkSelectViewVaild and shows the same
                        // unique mark as the new first item.
                        if (selectView == null || selectView.getWidgetItem() == null || !checkSelectViewVaild(selectView)
                                || !TextUtils.equals(WidgetItemUtils.widgetUniqueMark(newItem),
                                WidgetItemUtils.widgetUniqueMark(selectView.getWidgetItem()))) {
                            if (selectView == null || selectView.getWidgetItem() == null) {
                                Log.i(TAG, "selectView == null || selectView.getWidgetItem() == null");
                            } else {
                                WidgetItem oldItem = selectView.getWidgetItem();
                                Log.i(TAG, " widgetId:" + newItem.widgetId + " implUniqueCode:" + newItem.implUniqueCode
                                        + "select widget id:" + oldItem.widgetId + oldItem.implUniqueCode + getCardInfo());
                            }
                            widgetContainer = buildWidgetContain(newItem, selectView);
                        } else {
                            // Reusing the selected container keeps its widgetId. That id is passed
                            // to removeWidgetExcludeReuse, so this widget is spared when the old
                            // children are released.
                            reUseWidgetId = selectView.getWidgetItem().widgetId;
                            newItem.widgetId = reUseWidgetId;
                            Log.i(TAG, "reuse widgetId:" + newItem.widgetId + "mark: " + WidgetItemUtils.widgetUniqueMark(newItem) + " implUniqueCode:"
                                    + newItem.implUniqueCode + getCardInfo());
                            widgetContainer = selectView;
                            widgetContainer.resetData(newItem, new IServiceDeliveryWidgetView.Data(layoutHost.widgetId(), newItem.id, newItem.intentExtra));
                        }
                    } else {
                        // Positions after 0 always get new placeholder containers, with no
                        // snapshot.
                        widgetContainer = buildWidgetContain(newItem, null);
                    }
                    widgetContainerList.add(widgetContainer);
                }
                int finalReUseWidgetId = reUseWidgetId;
                // Posting leaves mLock once the task is queued, so the lock covers only the
                // building, not the attach step.
                post(() -> {
                    if (carousel.getChildCount() > 0) {
                        Log.w(TAG, "onDataSetChangedWhenCarouselWithoutChildren, carousel size > 0" + getCardInfo());
                        // The reused container is still among the old children here.
                        // removeAllViews detaches it, and the loop below re-adds it as the first
                        // child.
                        removeWidgetExcludeReuse(finalReUseWidgetId);
                        carousel.removeAllViews();
                        indicator.removeAllViews();
                        clearPendingSet();
                    } else {
                        Log.i(TAG, "carousel count :" + carousel.getChildCount());
                    }

                    for (WidgetContainer widgetContainer : widgetContainerList) {
                        carousel.addView(widgetContainer);
                    }
                    Log.d(TAG, "onDataSetChangedWhenCarouselWithoutChildren: carousel " +
                            "size = " + carousel.getChildCount() + " widgetContainerList size = " +
                            widgetContainerList.size() + getCardInfo());
                    // lastData is only set once the containers are attached, so isDataChange
                    // compares against what the carousel actually holds.
                    lastData = newItems;

                    // Loading is deferred while the user is locked; userUnlocked runs the same
                    // preload later.
                    if (UserManagerCompat.isUserUnlocked(getContext())) {
                        preLoadAndVisible();
                    }
                });
            }
        });
    }

    /**
     * Accepts a container only if its widget view is a ViewGroup with non-zero width, height,
     * scaleX and scaleY. Any other widget view type fails, which forces a new container.
     */
    private boolean checkSelectViewVaild(WidgetContainer selectView) {
        if (selectView == null) {
            return false;
        }
        if (selectView.getWidgetView() instanceof ViewGroup) {
            ViewGroup widgetView = (ViewGroup) selectView.getWidgetView();
            return widgetView.getWidth() != 0 && widgetView.getHeight() != 0 && widgetView.getScaleX() != 0 && widgetView.getScaleY() != 0;
        }
        return false;
    }

    /**
     * Creates a container showing a placeholder holder view. When a previous view is given, a
     * bitmap of its current rendering becomes the placeholder, so the old content stays on screen
     * until the real widget loads.
     */
    private WidgetContainer buildWidgetContain(WidgetItem newItem, View selectViewTemp) {
        WidgetContainer widgetContainer;
        Log.i(TAG, "onDataSetChangedWhenCarouselWithoutChildren buildWidgetContain:" + newItem.implUniqueCode + getCardInfo());
        widgetContainer = new WidgetContainer(getContext(), uiAdapter);
        ServiceDeliveryWidgetHolderView holderView = new ServiceDeliveryWidgetHolderView(getContext());
        if (selectViewTemp != null) {
            holderView.setPlaceHolder(getDrawingCache(selectViewTemp));
        }
        Log.i(TAG, "carousel widget implUniqueCode:" + newItem.implUniqueCode + getCardInfo());
        widgetContainer.setWidgetView(holderView, newItem, new IServiceDeliveryWidgetView.Data(layoutHost.widgetId(), newItem.id, newItem.intentExtra));
        return widgetContainer;
    }

    /**
     * Selects position 0 and loads it, the next card and, with more than 2 children, the last card
     * as its wrap-around neighbour. For example, 3 children load 0, 1 and 2. With 1 child, index 1
     * is out of range and ignored.
     */
    private void preLoadAndVisible() {
        if (carousel == null) {
            Log.i(TAG, "preLoadAndVisible: carousel is null");
            return;
        }
        int carouselChildCount = carousel.getChildCount();
        Log.i(TAG, "preLoadAndVisible: carousel childCount = " + carouselChildCount);
        // Set to 0 even when there are no children, so later lookups at 0 find nothing and return
        // null.
        selectedPosition = 0;
        if (carouselChildCount > 0) {
            Log.i(TAG, "preLoadAndVisible: selectedPosition = " + selectedPosition +
                    " preload selectedPosition and selectedPosition next");
            ensureWidgetLoaded(selectedPosition);
            ensureWidgetLoaded(selectedPosition + 1);
        }else{
            Log.i(TAG, "preLoadAndVisible: carousel childCount = 0");
        }
        if (carouselChildCount > 2) {
            Log.i(TAG, "preLoadAndVisible: preload last position");
            ensureWidgetLoaded(carouselChildCount - 1);
        }
    }

    /**
     * Creates the view through the controller, usually on a background thread. Views implementing
     * IPendingWidgetView are recorded in the pending set.
     */
    private View createWidgetView(WidgetItem item) {
        View view = widgetController.createWidgetView(item);
        if (view instanceof IPendingWidgetView) {
            addToPendingSet((IPendingWidgetView) view);
        }
        return view;
    }

    /**
     * The pending set is only touched when hostType() returns 0; for other host types, add, remove
     * and clear do nothing.
     */
    private void addToPendingSet(IServiceDeliveryWidgetView widgetView) {
        if (layoutHost.hostType() == 0) {
            pendingViews.add(widgetView);
        }
    }

    private void removeFromPendingSet(IServiceDeliveryWidgetView widgetView) {
        if (layoutHost.hostType() == 0) {
            pendingViews.remove(widgetView);
        }
    }

    protected void clearPendingSet() {
        if (layoutHost.hostType() == 0) {
            pendingViews.clear();
        }
    }

    protected Set<IServiceDeliveryWidgetView> getPendingSet() {
        return pendingViews;
    }

    /**
     * Drops the installed views from the pending set and then empties the caller's list.
     */
    protected void downloadSucceed(ArrayList<IServiceDeliveryWidgetView> installedViews) {
        installedViews.forEach(this::removeFromPendingSet);
        installedViews.clear();
    }

    /**
     * Calls onVisible on the child at position. If the host's exposureProportion is above 0.5, it
     * stamps the time so notifyWidgetInvisible can measure how long the card was shown.
     */
    private void notifyWidgetVisible(int position) {
        if (carousel == null) {
            return;
        }
        IServiceDeliveryWidgetView widgetContainer = (IServiceDeliveryWidgetView) carousel.getChildAt(position);
        if (widgetContainer != null) {
            widgetContainer.onVisible();
            // At 0.5 or below, no timestamp is stored, so hiding this card later reports no
            // exposure.
            if (layoutHost.exposureProportion() > 0.5) {
                ((View) widgetContainer).setTag(R.id.delivery_widget_visible_timestamp_tag, SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Calls onInvisible on the child, then reports exposure if a timestamp was stored; for
     * example, stamped at 10000 ms and hidden at 13500 ms reports 3500 ms.
     */
    private void notifyWidgetInvisible(int position) {
        if (carousel == null) {
            return;
        }
        IServiceDeliveryWidgetView widgetContainer = (IServiceDeliveryWidgetView) carousel.getChildAt(position);
        if (widgetContainer != null) {
            widgetContainer.onInvisible();
            WidgetContainer container = (WidgetContainer) widgetContainer;
            WidgetItem widgetItem = container.getWidgetItem();
            if (widgetItem == null) {
                Log.w(TAG, "widgetItem == null");
                return;
            }
            Object tag = container.getTag(R.id.delivery_widget_visible_timestamp_tag);
            long visibleTimestamp = 0;
            if (tag != null) {
                // notifyWidgetVisible stores the timestamp as a Long, so this unboxing cast
                // matches.
                visibleTimestamp = (long) tag;
            }
            if (visibleTimestamp > 0) {
                // Resetting the tag to 0 stops a repeated onInvisible from reporting the same
                // exposure twice.
                container.setTag(R.id.delivery_widget_visible_timestamp_tag, 0L);
                long stillTimeMills = SystemClock.elapsedRealtime() - visibleTimestamp;
                tracker.trackWidgetExposure(widgetItem.intentExtra, position, stillTimeMills);
            }
        }
    }

    /**
     * Moves the selection: the new card becomes visible, its neighbours load, the old card is
     * hidden and reports exposure, and accessibility and tracking are updated. Here the neighbours
     * do not wrap, so newPosition 0 asks for -1, which ensureWidgetLoaded ignores.
     */
    @Override
    public void onSelectedChildChanged(int oldPosition, int newPosition,int direction) {
        Log.d(TAG, "onSelectedChildChanged: ");
        selectedPosition = newPosition;

        // now we should render current view and its neibor
        notifyWidgetVisible(newPosition);
        ensureWidgetLoaded(newPosition - 1);
        ensureWidgetLoaded(newPosition + 1);

        // The old card is skipped when there was no earlier selection or the position did not
        // actually change.
        if (oldPosition > -1 && oldPosition != newPosition) {
            notifyWidgetInvisible(oldPosition);
        }

        WidgetItem item = getWidgetItemAt(selectedPosition);
        if(item!=null) {

            if(serviceDeliveryAccessibilityDesc != null) {
                // A direction of 1 announces with the page-up description and 2 with the page-down
                // one, both filled with the item's title. Other values announce nothing.
                if (direction == 1) {
                    String content = getContext().getString(serviceDeliveryAccessibilityDesc.carouselPageUpDescResId, item.title);
                    announceForAccessibility(content);
                } else if (direction == 2) {
                    String content = getContext().getString(serviceDeliveryAccessibilityDesc.carouselPageDownDescResId, item.title);
                    announceForAccessibility(content);

                }
            }
            Log.i(TAG, "onSelectedChildChanged oldPosition:" + oldPosition + " newPosition:" + newPosition +
                    "widgetId:" + item.widgetId +
                    "isFeedbackEnabled" + item.isFeedbackEnabled
                    + "cell x:" + layoutHost.cellX()
                    + "cell y:" + layoutHost.cellY()
            );

            isFeedbackEnabledForCurrentCard = item.isFeedbackEnabled;
            // The first selection after a rebuild, reported with oldPosition -1, is not tracked as
            // a switch.
            if (oldPosition != -1) {
                tracker.trackWidgetSwitch(item.intentExtra, this.selectedPosition);
            }
        }
    }

    /**
     * Replaces a placeholder at index with a real widget view. Out-of-range indexes, cards that
     * already hold a real view and placeholders already loading are ignored. Otherwise the load
     * runs inline when the widget factory is ready, or on coolExecutor when it is not.
     */
    private void ensureWidgetLoaded(int index) {
        Log.i(TAG, "ensureWidgetLoaded index :" + index);
        if (index < 0 || index >= carousel.getChildCount()) {
            Log.i(TAG, "ensureWidgetLoaded index < 0 || index >= carousel.getChildCount()");
            return;
        }
        WidgetContainer widgetContainer = (WidgetContainer) carousel.getChildAt(index);
        IServiceDeliveryWidgetView widgetView = widgetContainer.getWidgetView();
        if (widgetView instanceof ServiceDeliveryWidgetHolderView) {
            Log.i(TAG, "ensureWidgetLoaded: widgetView is ServiceDeliveryWidgetHolderView");
            ServiceDeliveryWidgetHolderView holderView = (ServiceDeliveryWidgetHolderView) widgetView;
            if (holderView.isLoading()) {
                return;
            }
            // wait for inflate widget
            boolean appWidgetFactoryInitialized = widgetController.isAppWidgetFactoryInitialized();
            Log.i(TAG, "ensureWidgetLoaded: holderView startLoading appWidgetFactoryInitialized :" + appWidgetFactoryInitialized);
            // Marked as loading before scheduling, so repeated calls for this card return early at
            // the isLoading check instead of creating a second view.
            holderView.startLoading();

            Runnable addWidgetAndUpdate = new AddWidgetAndUpdateRunnable(new WeakReference<>(this), widgetContainer, index);
            if (appWidgetFactoryInitialized) {
                addWidgetAndUpdate.run();
            } else {
                coolExecutor.execute(addWidgetAndUpdate);
            }
        }
    }

    /**
     * Runs a widget load without holding the outer container strongly while the task waits in an
     * executor. The view is created on backgroundExecutor and swapped in on the UI thread. If the
     * index is still selected, the card is then marked visible so the real view gets the
     * visibility call.
     */
    private static class AddWidgetAndUpdateRunnable implements Runnable {

        WeakReference<ServiceDeliveryContainer> outerRef;
        WidgetContainer widgetContainer;
        private final int index;

        public AddWidgetAndUpdateRunnable(WeakReference<ServiceDeliveryContainer> outerRef, WidgetContainer widgetContainer, int index) {
            this.outerRef = outerRef;
            this.widgetContainer = widgetContainer;
            this.index = index;
        }

        @Override
        public void run() {
            ServiceDeliveryContainer container = outerRef.get();
            // If the outer container has been collected, the load is dropped and the placeholder
            // stays as it is.
            if (container == null || widgetContainer == null) {
                Log.e(TAG, "service delivery container == null || widgetContainer == null");
                return;
            }
            container.backgroundExecutor.execute(() -> {
                View nativeView = container.createWidgetView(widgetContainer.getWidgetItem());
                container.post(() -> {
                    Log.i(TAG, "ensureWidgetLoaded: to replace widgetContainer");
                    widgetContainer.setWidgetView(nativeView, widgetContainer.getWidgetItem(), widgetContainer.getWidgetData());
                    if (container.selectedPosition == index) {
                        Log.i(TAG, "ensureWidgetLoaded post view error ");
                        container.notifyWidgetVisible(index);
                    }
                });
            });
        }
    }

    /**
     * Opens a fixed external activity with an explicit intent describing the selected card. Extras
     * carry the item id, its intentExtra, the position, a label chosen by spanX() >= 4, the screen
     * index and the host's tracking parameters as JSON. Nothing happens without a carousel or for
     * a negative selection.
     */
    @Override
    public void onFeedbackClicked() {
        if (carousel == null) {
            return;
        }
        if (this.selectedPosition < 0 || this.selectedPosition > carousel.getChildCount()) {
            return;
        }
        View selectedView = carousel.getChildAt(this.selectedPosition);
        if (selectedView instanceof WidgetContainer) {
            WidgetContainer widgetContainer = (WidgetContainer) selectedView;
            WidgetItem widgetItem = widgetContainer.getWidgetItem();
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName("com.miui.personalassistant",
                    "com.miui.personalassistant.service.servicedelivery.ServiceDeliveryReportDislikeActivity");
            intent.setComponent(componentName);
            // The receiving activity reads the ids as a string array, here with a single element.
            intent.putExtra("instanceIds", new String[]{widgetItem.id});
            // current widget data
            intent.putExtra("intent", widgetItem.intentExtra);
            intent.putExtra("self_component_service_offset", this.selectedPosition);
            intent.putExtra("self_component_staus", layoutHost.spanX() >= 4 ? "服务直达应用建议" : "纯服务卡片");
            intent.putExtra("screen_location", layoutHost.screenIndex());
            // launcher common params
            intent.putExtra("cardCommonParam", new Gson().toJson(layoutHost.getExtraTrackParams()));
            // flags
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // This starts an activity from a view's context rather than an Activity, which is why
            // the new-task flag is added; the activity is also kept out of the recents list.
            getContext().startActivity(intent);
        }
    }

    /**
     * Reports a tap on the selected card. getWidgetItemAt returns null for -1 or an out-of-range
     * selection, so nothing is tracked then.
     */
    @Override
    public void onClickDetected() {
        WidgetItem currentWidgetItem = getWidgetItemAt(this.selectedPosition);
        if (currentWidgetItem != null) {
            tracker.trackWidgetClick(currentWidgetItem.intentExtra, this.selectedPosition);
        }
    }

    public void setDrawSnapShot(boolean isDraw) {
        carousel.setDrawSnapShot(isDraw);
    }

    /**
     * Recomputes both layouts like onConfigurationChanged, but checks for null first and refreshes
     * the indicator only when it already has dots.
     */
    public void updateViewSize() {
        if (this.carousel != null) {
            setCarouselLayoutParams(this.carousel);
        }

        if (this.indicatorLayout != null) {
            setIndicatorLayoutParams(this.indicatorLayout);

            if (indicatorLayout.getChildCount() > 0 && indicator != null) {
                indicator.onConfigurationChanged();
            }
        }
    }

    /**
     * Loads the children at index - 1 and index + 1 in the carousel as it stands after the
     * removal; indexes out of range are ignored.
     */
    @Override
    public void onChildRemoved(int index) {
        ensureWidgetLoaded(index - 1);
        ensureWidgetLoaded(index + 1);
    }

    /**
     * Runs the preload that onDataSetChangedWhenCarouselWithoutChildren skipped while the user was
     * locked.
     */
    public void userUnlocked() {
        Log.i(TAG, "userUnlocked: userUnlocked call back to preload");
        preLoadAndVisible();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its own size; for example, 300 by 300 px takes
     * 360,000 × 4 bytes, about 1.44 MB. Returns null for a null view or one with zero width or
     * height.
     */
    public static Bitmap getDrawingCache(View v) {
        if (v == null) {
            return null;
        }
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            Log.w(TAG, "getDrawingCache: width or height <= 0");
            return null;
        }

        Bitmap placeHolder = null;

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        v.draw(c);
        placeHolder = bitmap;
        return placeHolder;
    }

    /**
     * Returns an empty string before init has set layoutHost, so logging is safe during setup.
     */
    private String getCardInfo() {
        return layoutHost != null ? layoutHost.getCardInfo() : "";
    }

    /**
     * ServiceDeliveryLayoutAnimation runs the fade-out Runnable with this view as host. It does
     * nothing when no animation was supplied to init.
     */
    private void startIndicatorDisappearIfCan() {
        if (indicatorDisappearAnimation == null) {
            return;
        }
        ServiceDeliveryLayoutAnimation.executeAnimationRunnable(this, indicatorDisappearAnimation);
    }

    /**
     * Carousel behaviour (indicator fading and touch interception) only applies with two or more
     * cards.
     */
    public boolean shouldCarousel() {
        return this.carousel.getChildCount() > 1;
    }

    /**
     * Forwards a size change to every carousel child that implements IServiceDeliveryWidgetView.
     */
    @Override
    public void onViewSizeChange() {
        for (int i = 0, count = carousel.getChildCount(); i < count; i++) {
            View child = carousel.getChildAt(i);
            if (child instanceof IServiceDeliveryWidgetView) {
                ((IServiceDeliveryWidgetView) child).onSizeChanged();
            }
        }
    }
}
