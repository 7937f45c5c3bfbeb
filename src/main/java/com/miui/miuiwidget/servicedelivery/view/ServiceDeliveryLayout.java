/*
 * An abstract card view that shows either an empty (DEFAULT) or a deliverable (DELIVERY) state
 * from data sets supplied by a ServiceDeliveryLayoutController. The static create picks a medium
 * or small subclass from the host's span and then calls init once; the fields wired in init must
 * be set before most other methods run. Each fetched set goes through onDataSetFetched and
 * onDataSetFetchedInternal. An equal timestamp only revives the container, a style change goes to
 * the subclass hook, and any other change is pushed into the ServiceDeliveryContainer.
 * lastNewDataSet is kept so onMeasure can replay it after a size change, and an unlock receiver
 * registered in init triggers one extra refresh.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miui.miuiwidget.R;
import com.miui.miuiwidget.servicedelivery.ServiceDeliveryAccessibilityDesc;
import com.miui.miuiwidget.servicedelivery.UserPresentReceiver;
import com.miui.miuiwidget.servicedelivery.appitem.AppGrid;
import com.miui.miuiwidget.servicedelivery.appwidget.IServiceDeliveryWidgetView;
import com.miui.miuiwidget.servicedelivery.appwidget.WidgetController;
import com.miui.miuiwidget.servicedelivery.model.AppItem;
import com.miui.miuiwidget.servicedelivery.model.DataFetcher;
import com.miui.miuiwidget.servicedelivery.model.DataSet;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;
import com.miui.miuiwidget.servicedelivery.track.ServiceDeliveryTracker;
import com.miui.miuiwidget.servicedelivery.utils.CollectionUtils;
import com.miui.miuiwidget.servicedelivery.utils.ServiceDeliveryUIAdapter;
import com.miui.miuiwidget.track.MiuiWidgetTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class ServiceDeliveryLayout extends FrameLayout implements UserPresentReceiver.UserPresentCallBack, ViewSizeChangeListener {
    private static final String TAG = "ServiceDeliveryLayout";
    /**
     * Guards init so that a repeated call does not create a second controller and tracker or
     * register a second receiver.
     */
    private boolean initialized = false;
    @Nullable
    protected ServiceDeliveryLayoutController layoutController;
    protected ServiceDeliveryTracker tracker;
    protected LayoutStyle layoutStyle;
    @Nullable
    protected Executor backgroundExecutor;
    @Nullable
    protected Executor coolExecutor;
    @Nullable
    protected ServiceDeliveryLayoutHost layoutHost;
    @Nullable
    protected WidgetController widgetController;
    @Nullable
    protected ServiceDeliveryContainer deliveryContainer;
    @Nullable
    protected AppGrid appGrid;
    protected ServiceDeliveryUIAdapter uiAdapter;
    protected DataSet emptyDataSet;
    /**
     * Set before the attached check in onDataSetFetched, so it holds the newest set even while
     * processing is still posted; onMeasure replays it.
     */
    protected DataSet lastNewDataSet;
    @Nullable
    private ServiceDeliveryAccessibilityDesc serviceDeliveryAccessibilityDesc;
    protected boolean visible;
    /**
     * Reset for each new container so the appear animation runs only on that container's first
     * global layout.
     */
    private boolean isContainerLayoutCompleted;
    private UserPresentReceiver userPresentReceiver;
    /**
     * Reads tracker and layoutController when called rather than when built, so it works only once
     * init has assigned both.
     */
    protected final ServiceDeliveryLayoutHost.Tracker exposureTracker;
    protected final ServiceDeliveryLayoutHost.Tracker feedbackMenuShowTracker;
    protected Context mContext;
    /**
     * True keeps the background transparent for blur; false applies the themed colour. It can be
     * flipped later by onBlurSupportChanged.
     */
    protected boolean setViewBlur;

    public enum LayoutStyle {
        DEFAULT, // 空状态
        DELIVERY // 可投递状态
    }

    public ServiceDeliveryLayout(Context context,boolean setViewBlur) {
        super(context);
        this.visible = false;
        this.emptyDataSet = new DataSet();
        this.isContainerLayoutCompleted = false;
        this.exposureTracker = (Map<String, Object> input) -> this.tracker.trackExposure(
                input, layoutController.getDataSet().widgetItemList, getAppItemList());
        // Reports the card at the container's selected position, and logs and drops the event if
        // there is no container or no item at that position.
        this.feedbackMenuShowTracker = (Map<String, Object> input) -> {
            if (deliveryContainer != null) {
                int selectedPosition = deliveryContainer.getSelectedPosition();
                WidgetItem widgetItem = deliveryContainer.getWidgetItemAt(selectedPosition);
                if (widgetItem == null) {
                    Log.e(TAG, "track widgetItem == null");
                    return;
                }

                tracker.trackFeedbackMenuShow(input, widgetItem.intentExtra, selectedPosition);
            } else {
                Log.e(TAG, "track deliveryContainer ==null");
            }
        };
        this.mContext = context;
        setClipChildren(false);
        this.setViewBlur = setViewBlur;
        // Applied in the constructor so the background matches the blur mode before the view is
        // first drawn.
        initBackgroundColor();
        Log.i(TAG, "ServiceDeliveryLayout: setViewBlur "+ setViewBlur);
    }

    public void initBackgroundColor(){
        if (setViewBlur){
            clearBackgroundColor();
        } else {
            setBackgroundColor();
        }
    }

    /**
     * Trackers are handed to the host first, then the tracker starts in DEFAULT style and the
     * controller is built on backgroundExecutor. The default set is then shown at once with an
     * empty set as the old one. Unless the view serves a config activity, the first controller
     * update is posted so it runs after the current message.
     */
    public void init(ServiceDeliveryLayoutHost layoutHost, WidgetController widgetController, DataFetcher dataFetcher, MiuiWidgetTracker widgetTracker, Executor backgroundExecutor, Executor coolExecutor, ServiceDeliveryAccessibilityDesc serviceDeliveryAccessibilityDesc, boolean forConfigActivity) {
        if (!this.initialized) {
            this.initialized = true;
            layoutHost.setExposureTracker(this.exposureTracker);
            layoutHost.setFeedbackMenuShowTracker(this.feedbackMenuShowTracker);
            this.tracker = new ServiceDeliveryTracker(this.getContext(), layoutHost, widgetTracker, LayoutStyle.DEFAULT, backgroundExecutor);
            this.layoutHost = layoutHost;
            this.backgroundExecutor = backgroundExecutor;
            this.coolExecutor = coolExecutor;
            this.layoutController = new ServiceDeliveryLayoutController(this, dataFetcher, backgroundExecutor);
            this.widgetController = widgetController;
            this.serviceDeliveryAccessibilityDesc = serviceDeliveryAccessibilityDesc;
            this.onDataSetFetched(new DataSet(), this.defaultDataSet());
            if (!forConfigActivity) {
                this.post(() -> {
                    this.layoutController.update();
                });
            }

            this.registerUserPresentReceiver(getContext());
        }
    }

    public boolean isFeedBackEnabledForCurrentCard() {
        return deliveryContainer != null && deliveryContainer.isFeedbackEnabledForCurrentCard();
    }

    public final void onDataSetFetched(DataSet oldDataSet, DataSet newDataSet) {
        lastNewDataSet = newDataSet;
        Log.w(TAG, "onDataSetFetched: isAttachedToWindow " + this.isAttachedToWindow());
        // View.post on a detached view queues the runnable until attachment, so processing waits
        // for the view to join a window.
        if (this.isAttachedToWindow()) {
            this.onDataSetFetchedInternal(oldDataSet, newDataSet);
        } else {
            this.post(() -> {
                this.onDataSetFetchedInternal(oldDataSet, newDataSet);
            });
        }
    }

    /**
     * Chooses exactly one of three paths: unchanged data, a style change, or a content change in
     * the same style.
     */
    private void onDataSetFetchedInternal(DataSet oldDataSet, DataSet newDataSet) {
        Log.i(TAG, "onDataSetFetchedInternal old time stamp:" + (oldDataSet != null ? oldDataSet.timestamp : " is null ") +
                " new time stamp:" + (newDataSet != null ? newDataSet.timestamp : "is null") + layoutHost.getCardInfo());
        if (oldDataSet != null && oldDataSet.widgetItemList != null && newDataSet != null && newDataSet.widgetItemList != null) {
            Log.i(TAG, "oldDataSet widget size:" + oldDataSet.widgetItemList.size()
                    + " newDataSet widget size:" + newDataSet.widgetItemList.size());
        } else {
            Log.i(TAG, "old widgetList == null or new widgetList == null");
        }

        // Equal timestamps count as the same data; for example, old 100 and new 100 only call the
        // container's onVisible and rebuild nothing.
        if (oldDataSet != null && newDataSet != null && oldDataSet.timestamp == newDataSet.timestamp) {
            Log.i(TAG, "onDataSetFetchedInternal: updateWhenDataSetNotChange " + layoutHost.getCardInfo());
            this.updateWhenDataSetNotChange(newDataSet);
        } else {
            // The field is read here but not written in this class; while it is still null, any
            // style from getLayoutStyle differs from it, so the subclass hook runs.
            LayoutStyle latestLayoutStyle = layoutStyle;
            LayoutStyle newLayoutStyle = getLayoutStyle(newDataSet);
            Log.i(TAG, TAG + layoutHost.getCardInfo() + "onDataSetFetchedInternal: newLayoutStyle = " + newLayoutStyle
                    + " latestLayoutStyle = " + latestLayoutStyle);
            if (latestLayoutStyle != newLayoutStyle) {
                // The tracker learns the new style before the subclass rebuilds its views.
                this.tracker.onLayoutStyleChanged(newLayoutStyle);
                this.onLayoutStyleChanged(oldDataSet, newDataSet, latestLayoutStyle, newLayoutStyle);
            } else {
                this.updateWhenDataSetChanged(oldDataSet, newDataSet);
            }
        }
    }

    protected abstract DataSet defaultDataSet();

    protected abstract void onLayoutStyleChanged(DataSet oldDataSet, DataSet newDataSet, @Nullable LayoutStyle oldLayoutStyle, LayoutStyle newLayoutStyle);

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each gesture starts with ACTION_DOWN, so any open feedback menu is disabled when a new
        // touch begins; dispatch still continues normally.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            layoutHost.disableFeedbackMenu();
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void initializeDeliveryContainer() {
        this.initializeDeliveryContainer(null);
    }

    /**
     * Builds a fresh container from the shared executors, adapter and host, and adds it to this
     * layout. The optional runnable is passed to the factory and replayed as the indicator
     * animation when the container carousels.
     */
    protected void initializeDeliveryContainer(Runnable indicatorDisappearAnimation) {
        Log.i(TAG, "initializeDeliveryContainer");
        ServiceDeliveryContainerFactory factory = new ServiceDeliveryContainerFactory();
        ServiceDeliveryContainer deliveryContainer = factory.create(this.getContext(), this.layoutHost, this.widgetController, this.tracker, this.backgroundExecutor, this.coolExecutor, this.getUiAdapter(), indicatorDisappearAnimation, this.serviceDeliveryAccessibilityDesc);
        deliveryContainer.setClipChildren(false);
        // Only the medium and old small layouts shift the container by the adapter's padding; the
        // cast assumes the factory gave the container FrameLayout params.
        if (this instanceof MediumServiceDeliveryLayout || this instanceof SmallServiceDeliveryOldLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) deliveryContainer.getLayoutParams();
            params.leftMargin = this.getUiAdapter().getPadding();
            deliveryContainer.setLayoutParams(params);
        }

        this.isContainerLayoutCompleted = false;
        // One-shot listener: the flag check and the removal together keep later layout passes from
        // restarting the appear animation.
        deliveryContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout isContainerLayoutCompleted:" + isContainerLayoutCompleted);
                if (isContainerLayoutCompleted) {
                    return;
                }
                isContainerLayoutCompleted = true;
                deliveryContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ServiceDeliveryLayout.this.startDeliveryLayoutAppearAnimation();
                // The indicator animation runs only for a container that carousels; others just
                // get the appear animation.
                if (deliveryContainer.shouldCarousel()) {
                    ServiceDeliveryLayoutAnimation.executeAnimationRunnable(deliveryContainer, indicatorDisappearAnimation);
                }
            }
        });
        // The listener holds the local container, so adding the view before storing the field does
        // not affect it.
        this.addView(deliveryContainer);
        this.deliveryContainer = deliveryContainer;
    }

    protected void startDeliveryLayoutAppearAnimation() {
        Log.i(TAG, "startDeliveryLayoutAppearAnimation");
        if (this.deliveryContainer == null) {
            Log.w(TAG, "startDeliveryLayoutAppearAnimation: deliveryContainer == null");
        } else {
            ServiceDeliveryLayoutAnimation.startDeliveryLayoutAppearAnimation(this.layoutHost.getCardInfo(), this.deliveryContainer.getCarousel(), this.deliveryContainer.getIndicator(), null);
        }

    }

    public void removeWidgets(Set<String> packages) {
        if (this.deliveryContainer != null) {
            this.deliveryContainer.removeWidgets(packages);
        }

    }

    protected void updateWhenDataSetChanged(DataSet oldSet, DataSet newSet) {
        this.updateWhenDataSetChanged(oldSet, newSet, true);
    }

    /**
     * The public path always uses the cache; only the re-measure path passes false to force
     * widgets to be rebuilt for the new size.
     */
    private void updateWhenDataSetChanged(DataSet oldSet, DataSet newSet, boolean useCache) {
        Log.d(TAG, "updateWhenDataSetChanged: is use cache = " + useCache + " deliveryContainer is not null = " + (deliveryContainer != null));
        if (this.deliveryContainer != null) {
            this.deliveryContainer.onDataSetChanged(newSet.widgetItemList, useCache);
        }

    }

    /**
     * Nothing is refetched here; the existing container is only told it is visible again.
     */
    protected void updateWhenDataSetNotChange(DataSet newSet) {
        Log.d(TAG, TAG + ":updateWhenDataSetNotChange: cardInfo = " + layoutHost.getCardInfo());
        if (deliveryContainer != null) {
            deliveryContainer.onVisible();
        }
    }

    /**
     * In blur mode the background stays transparent; otherwise the colour resource is read again,
     * so it follows configuration changes such as night mode.
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!setViewBlur){
            setBackgroundColor();
        }
    }

    /**
     * A null set or a null or empty widget list gives DEFAULT; a list of, say, 3 widget items
     * gives DELIVERY.
     */
    protected LayoutStyle getLayoutStyle(@Nullable DataSet dataSet) {
        if (dataSet == null) {
            return LayoutStyle.DEFAULT;
        } else {
            return CollectionUtils.isNullOrEmpty(dataSet.widgetItemList) ? LayoutStyle.DEFAULT : LayoutStyle.DELIVERY;
        }
    }

    /**
     * Each time the card becomes visible it asks the controller for a fresh update, which comes
     * back through onDataSetFetched.
     */
    public void onVisible() {
        Log.i(TAG, "onVisible:" + layoutHost.getCardInfo());
        this.visible = true;
        layoutController.update();
    }

    public void onInvisible() {
        this.visible = false;
        Log.i(TAG, "onInvisible:" + layoutHost.getCardInfo());
        if (this.deliveryContainer != null) {
            this.deliveryContainer.onInvisible();
        }
    }

    public LayoutStyle getLayoutStyle() {
        return this.layoutStyle;
    }

    public void setDrawSnapShot(boolean isSnapShot) {
        if (deliveryContainer != null) {
            deliveryContainer.setDrawSnapShot(isSnapShot);
        }
    }

    @NonNull
    protected List<AppItem> getAppItemList() {
        // Returns an empty list rather than null when no app grid exists, so exposure tracking can
        // iterate safely.
        return appGrid == null ? Collections.emptyList() : appGrid.getAppItems();
    }

    @Nullable
    public ServiceDeliveryLayoutHost getLayoutHost() {
        return layoutHost;
    }

    public @Nullable
    ServiceDeliveryContainer getDeliveryContainer() {
        return this.deliveryContainer;
    }

    public static ServiceDeliveryLayout create(Context context, ServiceDeliveryLayoutHost layoutHost, WidgetController widgetController, DataFetcher dataFetcher, MiuiWidgetTracker widgetTracker, Executor backgroundExecutor, Executor coolExecutor, ServiceDeliveryAccessibilityDesc serviceDeliveryAccessibilityDesc, boolean forConfigActivity, boolean setViewBlur) {
        // A span of 4 or more gives the medium layout. A smaller span gives the new small layout
        // only if the host is both compatible with and supports it. For example, span 2 with
        // compatible true and supported false gives the old small layout.
        ServiceDeliveryLayout layout = layoutHost.spanX() >= 4 ? new MediumServiceDeliveryLayout(context,setViewBlur) : (!layoutHost.isCompatibleNewLayout() || !layoutHost.isSupportNewLayout() ? new SmallServiceDeliveryOldLayout(context,setViewBlur) : new SmallServiceDeliveryNewLayout(context,setViewBlur));
        layout.init(layoutHost, widgetController, dataFetcher, widgetTracker, backgroundExecutor, coolExecutor, serviceDeliveryAccessibilityDesc, forConfigActivity);
        return layout;
    }

    /** @noinspection SuspiciousNameCombination*/
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only when the measured size differs from the adapter's stored size and neither side
        // is zero, so an initial 0×0 pass is skipped. uiAdapter is not assigned in this class.
        if ((uiAdapter.totalWidth != getMeasuredWidth() || uiAdapter.totalHeight != getMeasuredHeight())
                && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            uiAdapter.totalWidth = getMeasuredWidth();
            uiAdapter.totalHeight = getMeasuredHeight();
            Log.d(TAG, "ServiceDeliveryLayout:onMeasure: width or height changed uiAdapter.totalWidth = " + uiAdapter.totalWidth + " uiAdapter.totalHeight = " + uiAdapter.totalHeight);
            updateViewSize();
            // Posted so the replay runs after this measure pass. It uses the empty set as the old
            // one and bypasses the cache, so the container rebuilds its widgets at the new size.
            post(() -> {
                this.updateWhenDataSetChanged(emptyDataSet, lastNewDataSet, false);
            });
        }
    }

    /**
     * Clears both the shown widgets and the pending set when the card is deleted.
     */
    public void onDelete() {
        if (this.deliveryContainer != null) {
            this.deliveryContainer.removeAllWidgets();
            this.deliveryContainer.clearPendingSet();
        }
    }

    public void downloadSucceed(ArrayList<IServiceDeliveryWidgetView> viewArrayList) {
        if (deliveryContainer != null) {
            deliveryContainer.downloadSucceed(viewArrayList);
        }
    }

    public Set<IServiceDeliveryWidgetView> getPendingSet() {
        if (deliveryContainer != null) {
            return deliveryContainer.getPendingSet();
        }
        // A fresh empty set stands in when there is no container, so callers never get null.
        return new HashSet<>();
    }

    public ServiceDeliveryUIAdapter getUiAdapter() {
        return this.uiAdapter;
    }

    /**
     * Hook for subclasses, called from onMeasure after the adapter's total width and height are
     * updated.
     */
    protected void updateViewSize() {
    }

    // Listens for the user unlocking the device so the layout can refresh.
    private void registerUserPresentReceiver(Context context) {
        Log.i(TAG, "registerUserPresentReceiver: ");
        try {
            userPresentReceiver = new UserPresentReceiver();
            userPresentReceiver.setUserPresentCallBack(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_UNLOCKED);
            context.registerReceiver(userPresentReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Throwable throwable) {
            Log.e(TAG, "registerUserPresentReceiver: ", throwable);
        }
    }

    @Override
    public void userUnlocked() {
        Log.i(TAG, "ServiceDeliveryLayout:userUnlocked: ");
        // Refreshes data and forwards the unlock to the container, then unregisters so the
        // receiver acts on only one unlock.
        layoutController.update();
        if (deliveryContainer != null) {
            deliveryContainer.userUnlocked();
        }
        Log.i(TAG, "onDelete: userPresentReceiver != null = " + (userPresentReceiver != null));
        if (userPresentReceiver != null) {
            mContext.unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
    }

    @Override
    public void onViewSizeChange() {
        if (deliveryContainer != null) {
            deliveryContainer.onViewSizeChange();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check covers an attach that happens before init has built the controller.
        if (layoutController != null) {
            layoutController.onAdd();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (layoutController != null) {
            layoutController.onRemove();
        }

        // Also unregisters on detach when no unlock has happened yet, and clears the field so the
        // unlock path skips it.
        if (userPresentReceiver != null) {
            mContext.unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
    }

    public void setBackgroundColor(){
        super.setBackgroundColor(mContext.getColor(R.color.delivery_layout_background));
    }

    public void clearBackgroundColor(){
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    public void onBlurSupportChanged(boolean isSupportBlur){
        Log.i(TAG, "onBlurSupportChanged: setViewBlur "+ isSupportBlur);
        setViewBlur = isSupportBlur;
        initBackgroundColor();
        // Blur is requested from the host only when the flag is set and needBlur agrees; a
        // subclass can override needBlur to keep blur off.
        layoutHost.setOrClearBlur(setViewBlur && needBlur());
    }

    protected boolean needBlur(){
        return true;
    }
}
