/*
 * Hands a drag that is in progress on the launcher over to the assistant overlay through
 * LauncherClient, and reports back how it ended. onDragToAssistantScreen checks that the overlay
 * is attached and that its cell is initialized, then onDragToAssistantStart renders a preview
 * bitmap in the background and sends a "drag_start" bundle that describes the dragged widget.
 * After that, onHandleTouchEvent sends each move as "dragging" and the release as a drag end. The
 * drop result decides whether the launcher removes its own copy of the item or gives it back to
 * its drag source. Four flags hold shared state: attachment, whether drags to the assistant are
 * allowed, picker support, and a cached cell-initialized answer.
 */
package com.miui.home.launcher.overlay.assistant;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.HostViewContainer;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.home.launcher.maml.MaMlWidgetInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryInfo;
import com.miui.home.launcher.servicedeliver.ServiceDeliveryUtils;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.overlay.client.LauncherClient;
import com.miui.launcher.utils.BitmapRenderer;

public class AssistantDragCallback {
    /**
     * Holds the attachment state last passed to onServiceStateChanged. While it is false,
     * onDragToAssistantScreen reconnects and rejects the drag, but only when drags to the
     * assistant are allowed.
     */
    protected boolean mWasOverlayAttached = false;

    private BaseLauncher mLauncher;
    private DragController mDragController;
    /**
     * Set through updateOverlayState. Drags from the widget picker are handed over only while this
     * is true.
     */
    private boolean mPickerDragToAssistantSupported;
    /**
     * Defaults to true. While false, onDragToAssistantStart ignores drags that are not from the
     * picker, and no rejection toast is shown.
     */
    private boolean mCanDragToAssistant = true;
    /**
     * Caches a positive "check_cell_initialized" answer so that later drags skip the overlay
     * query.
     */
    private boolean mAssistantCellInited;

    private LauncherClient mClient;
    
    public AssistantDragCallback(BaseLauncher launcher, LauncherClient client) {
        mLauncher = launcher;
        mClient = client;
        mDragController = mLauncher.getDragController();
    }

    public void updateOverlayState(boolean supportMiuiWidget) {
        mPickerDragToAssistantSupported = supportMiuiWidget;
    }

    /**
     * The cell cache is cleared on every call, even when the attachment state is unchanged, so the
     * next drag asks the overlay again.
     */
    public void onServiceStateChanged(boolean isAttached) {
        if (isAttached != mWasOverlayAttached) {
            mWasOverlayAttached = isAttached;
        }
        mAssistantCellInited = false;
    }

    /**
     * Returns true, which consumes the event, only while the controller flags a drag to the
     * assistant. Inside that state only MOVE and UP are forwarded; other actions are consumed and
     * dropped.
     */
    public boolean onHandleTouchEvent(MotionEvent event) {
        DragObject dragObject = mDragController.getCurrentDragObject();
        if (dragObject == null) {
            return false;
        }

        if (mDragController.isDraggingToAssistant()) {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_MOVE) {
                onDraggingToAssistant(event);
            } else if (action == MotionEvent.ACTION_UP) {
                onDragToAssistantEnd(dragObject, event);
            }
            return true;
        }
        return false;
    }

    /**
     * Entry point for starting a handoff. It silently does nothing without a current drag, a
     * client or an event.
     */
    public void onDragToAssistantScreen(MotionEvent event) {
        DragObject dragObject = mDragController.getCurrentDragObject();
        if (dragObject == null || mClient == null || event == null) {
            return;
        }
        if (isDragObjectCanNotToAssistant(dragObject)) {
            Log.d("AssistantDragCallback", "onDragToAssistantScreen: Assistant is not support service delivery.");
            return;
        }

        // When drags to the assistant are disabled, this step neither reconnects nor shows a
        // toast. The flow continues, so picker drags can still reach onDragToAssistantStart.
        if (!mWasOverlayAttached && mCanDragToAssistant) {
            mClient.reconnect();
            Toast.makeText(mLauncher, R.string.toast_drag_to_assistant_reject, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mAssistantCellInited) {
            onDragToAssistantStart(dragObject, event);
            return;
        }
        // The copy outlives the incoming event, which the caller may recycle before the background
        // query completes.
        MotionEvent startEvent = MotionEvent.obtain(event);
        AsyncTaskExecutorHelper.execParallel(v -> {
            // The first lambda asks the overlay for cell readiness; a null reply counts as not
            // initialized. The second lambda receives that boolean.
            BaseBundle result = mClient.callOverlay("check_cell_initialized", "", null);
            return result != null && result.getBoolean("cell_initialized", false);
        }, cellInited -> {
            if (!cellInited && mCanDragToAssistant) {
                Toast.makeText(mLauncher, R.string.toast_drag_to_assistant_reject, Toast.LENGTH_SHORT).show();
                return;
            }
            // A false value can only reach this line when drags to the assistant are disabled.
            // Storing it keeps the cache unset, so the next drag queries again.
            mAssistantCellInited = cellInited;
            onDragToAssistantStart(dragObject, startEvent);
        }, null);
    }

    /**
     * Blocks items of type 23 only when the assistant package lacks service-delivery support.
     * Every other item type passes this check.
     */
    private boolean isDragObjectCanNotToAssistant(DragObject dragObject) {
        return dragObject.getDragInfo().itemType == 23
                && !ServiceDeliveryUtils.INSTANCE.isPASupportServiceDelivery("com.miui.personalassistant");
    }

    public void setCanDragToAssistant(boolean canToAssistant) {
        mCanDragToAssistant = canToAssistant;
    }

    /**
     * Picker drags get a direct handoff with no preview. Every other drag builds a preview bitmap
     * and a widget description that the overlay receives with "drag_start".
     */
    private void onDragToAssistantStart(DragObject dragObject, MotionEvent event) {
        // Drags coming from the widget picker are handed over to the assistant directly
        if (dragObject.getDragSource().getContainerId() == -112L) {
            if (!mPickerDragToAssistantSupported) {
                return;
            }
            // The launcher's own drag is cancelled before the overlay is shown and told about the
            // picker drag.
            mDragController.cancelDrag();
            mLauncher.setEditingState(7);
            mClient.showOverlay(1);
            mClient.invokeOverlay("drag_from_home_picker", "", null);
            return;
        }
        if (!mCanDragToAssistant) {
            return;
        }
        DragView dragView = dragObject.getDragView();
        // The event is copied for the same reason as in onDragToAssistantScreen: it must survive
        // until the bitmap callback runs.
        final MotionEvent dragEvent = MotionEvent.obtain(event);
        AsyncTaskExecutorHelper.execParallel(v -> createBitmapWithOutline(dragView), bitmap -> {
            // Rendering is asynchronous, so the drag may already have ended by now. In that case,
            // or when no bitmap was produced, nothing is sent.
            if (bitmap == null || !mDragController.isDragging()) {
                return;
            }

            // This flag makes onHandleTouchEvent start routing later MOVE and UP events to this
            // class.
            mDragController.setDraggingToAssistant(true);
            mClient.showOverlay(1);

            int[] pos = new int[2];
            // The drag view's window coordinates become the preview's left and top, so the overlay
            // can draw the preview where the user sees it.
            dragView.getLocationInWindow(pos);
            Bundle results = new Bundle();
            results.putParcelable("drag_event", dragEvent);
            results.putParcelable("preview_content", bitmap);
            results.putInt("preview_left", pos[0]);
            results.putInt("preview_top", pos[1]);
            results.putInt("preview_width", bitmap.getWidth());
            results.putInt("preview_height", bitmap.getHeight());

            // The drag info must be a MIUIWidgetBasicInfo. The branches below add fields for each
            // subtype, and every branch sets "widget_type".
            MIUIWidgetBasicInfo preview = (MIUIWidgetBasicInfo) dragObject.getDragInfo();
            results.putBoolean("widget_support_blur", preview.supportBackgroundBlur);
            // Both app widget info kinds send type 1, MaMl sends 2 and service delivery sends 5.
            // Any other subtype sends no "widget_type" at all.
            if (preview instanceof LauncherAppWidgetProviderInfo) {
                LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) preview;
                results.putInt("widget_type", 1);
                results.putInt("widget_id", info.getAppWidgetId());
                results.putParcelable("widget_info", info.providerInfo);
                results.putBoolean("widget_miui", info.isMIUIWidget);
                results.putString("widget_refresh", info.miuiWidgetRefresh);
                results.putInt("widget_refresh_min_interval", info.miuiWidgetRefreshMinInterval);
            } else if (preview instanceof LauncherAppWidgetInfo) {
                LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) preview;
                results.putInt("widget_type", 1);
                results.putParcelable("widget_component_name", info.getProvider());
                results.putInt("widget_id", info.getAppWidgetId());
                results.putBoolean("widget_miui", info.isMIUIWidget);
                results.putString("widget_refresh", info.miuiWidgetRefresh);
                results.putInt("widget_refresh_min_interval", info.miuiWidgetRefreshMinInterval);
                results.putString("widget_app_name", info.appName);
                results.putString("widget_app_package", info.packageName);
                results.putInt("widget_app_version", info.appVersion);
                results.putString("widget_download_uri", info.downloadUri);
                results.putString("preview_light_url", info.previewUrlLight);
                results.putString("preview_dark_url", info.previewUrlDark);
                results.putString("widget_app_icon_preview_url", info.appIconPreUrl);
                results.putString("widget_download_app_info", info.downloadAppInfo);
                if (info.getLabel() != null) {
                    results.putString("widget_title", info.getLabel().toString());
                }

                // Uses the first installed provider whose component equals this widget's provider.
                // If none matches, "widget_info" is left out.
                for (AppWidgetProviderInfo providerInfo : AppWidgetManager.getInstance(mLauncher).getInstalledProviders()) {
                    if (providerInfo.provider.equals(info.getProvider())) {
                        results.putParcelable("widget_info", providerInfo);
                        break;
                    }
                }
            } else if (preview instanceof MaMlWidgetInfo) {
                MaMlWidgetInfo info = (MaMlWidgetInfo) preview;
                results.putInt("widget_type", 2);
                results.putInt("widget_id", info.gadgetId);
                // Both MaMl URIs come from permission grants made for the product id and version.
                // The rights URI is added only when its grant returns one.
                results.putParcelable("maml_uri",
                        MIUIWidgetCompat.grantPaResPermission(mLauncher, info.productId, info.versionCode));
                Uri rightUri = MIUIWidgetCompat.grantPaRightsPermission(mLauncher, info.productId, info.versionCode);
                if (rightUri != null) {
                    results.putParcelable("maml_rights_uri", rightUri);
                }
                results.putString("maml_tag", info.maMlTag);
                results.putString("maml_tag_category", info.maMlTagCategory);
                results.putString("maml_product_id", info.productId);
                results.putString("maml_type", info.type);
                results.putString("maml_download_url", info.maMlDownloadUrl);
                results.putInt("maml_version", info.versionCode);
                results.putString("preview_light_url", info.previewUrlLight);
                results.putString("preview_dark_url", info.previewUrlDark);
                results.putString("widget_app_name", info.appName);
                results.putString("widget_app_package", info.appPackage);
                results.putInt("widget_app_version", info.appVersion);
                results.putString("widget_download_uri", info.downloadUri);
                results.putLong("maml_mtz_file_size", info.mtzSizeInKb);
                results.putString("maml_title", info.getTitle() != null ? info.getTitle().toString() : "");
                // A config URI is granted and sent only when a config path is present.
                if (!TextUtils.isEmpty(info.configPath)) {
                    results.putParcelable("maml_config_uri",
                            MIUIWidgetCompat.grantAssistantPermission(mLauncher, info.configPath, true));
                }
                results.putString("maml_custom_edit_uri", info.customEditUri);
                results.putInt("maml_flag", info.flag);
                results.putLong("maml_price_cent", info.priceInCent);
            } else if (preview instanceof ServiceDeliveryInfo) {
                ServiceDeliveryInfo info = (ServiceDeliveryInfo) preview;
                results.putInt("widget_type", 5);
                results.putBoolean("widget_miui", info.isMIUIWidget);
                results.putString("widget_app_name", info.appName);
            }

            // These common keys are written after the type-specific branch, so they replace
            // anything set there. For example, "widget_app_version" always ends up as
            // preview.appVersion.
            results.putString("picker_id", preview.pickerID);
            results.putInt("widget_cell_x", preview.cellX);
            results.putInt("widget_cell_y", preview.cellY);
            results.putInt("widget_span_x", dragObject.getDragInfo().spanX);
            results.putInt("widget_span_y", dragObject.getDragInfo().spanY);
            results.putInt("default_source", preview.defaultSource);
            results.putString("component_item_info_expand", preview.extension);
            results.putInt("widget_app_version", preview.appVersion);
            results.putString("widget_package_version_name", preview.appVersionName);
            // The origin id is sent only when it is positive. A zero or negative value leaves the
            // key absent.
            if (preview.originWidgetId > 0) {
                results.putInt("widget_origin_id", preview.originWidgetId);
            }

            // The screen position becomes 1-based. A widget on the screen at index 2 is reported
            // as 3.
            results.putLong("home_screen_id",
                    mLauncher.getWorkspace().getScreenIndexById(preview.screenId) + 1);
            mClient.invokeOverlay("drag_start", "", results);

            // The launcher's drag view is hidden once the overlay has the preview, so only the
            // overlay's copy stays visible.
            dragView.setVisibility(View.INVISIBLE);
        }, null);
    }

    private void onDraggingToAssistant(MotionEvent event) {
        if (mClient == null) {
            return;
        }

        Bundle results = new Bundle();
        // Each move sends a fresh copy of the event, and nothing else.
        results.putParcelable("drag_event", MotionEvent.obtain(event));
        mClient.invokeOverlay("dragging", "", results);
    }

    private void onDragToAssistantEnd(DragObject dragObject, MotionEvent event) {
        Log.d("AssistantDragCallback", "onDragToAssistantEnd: ");
        // The flag is cleared before the null check, so touch routing stops even when there is no
        // client.
        mDragController.setDraggingToAssistant(false);
        if (mClient == null) {
            Log.d("AssistantDragCallback", "onDragToAssistantEnd: mClient == null");
            return;
        }

        MotionEvent endEvent = MotionEvent.obtain(event);
        AsyncTaskExecutorHelper.execParallel(v -> {
            boolean resultSuccess = false;
            Log.d("AssistantDragCallback", "onDragToAssistantEnd: callOverlay Method.METHOD_DRAG_END_WITH_RESULT");
            Bundle request = new Bundle();
            request.putParcelable("drag_event", endEvent);
            BaseBundle result = mClient.callOverlay("drag_end_with_result", "", request);
            // The drop counts as successful only when "drop_result" is 1. A null reply or a
            // missing key (default -1) means failure.
            if (result != null && result.getInt("drop_result", -1) == 1) {
                resultSuccess = true;
            }
            Log.d("AssistantDragCallback", "onDragToAssistantEnd: Method.METHOD_DRAG_END_WITH_RESULT resultSuccess = " + resultSuccess);
            return resultSuccess;
        }, resultSuccess -> {
            if (resultSuccess) {
                ItemInfo info = dragObject.getDragInfo();

                if (info != null) {
                    // The pending state is finished before the item is removed from the launcher.
                    info.finishPending();
                }

                // On success the assistant keeps the widget, so the launcher removes its own copy,
                // which gives the drag move semantics. Types outside these three are not removed.
                if (info instanceof LauncherAppWidgetInfo) {
                    mLauncher.removeAppWidget((LauncherAppWidgetInfo) info);
                } else if (info instanceof MaMlWidgetInfo) {
                    mLauncher.removeMaMl((MaMlWidgetInfo) info);
                } else if (info instanceof ServiceDeliveryInfo) {
                    mLauncher.removeServiceDelivery(info);
                }
            } else {
                Log.d("AssistantDragCallback", "onDragToAssistantEnd result false: drag object = " + dragObject + ",is droped = " + dragObject.isDroped());
                DragSource dragSource = dragObject.getDragSource();
                // The item goes back to its source only when a source exists and the item was not
                // already dropped elsewhere. Otherwise an error is logged.
                if (dragSource != null && !dragObject.isDroped()) {
                    dragSource.onDropBack(dragObject);
                } else {
                    Log.e("AssistantDragCallback", "onDragToAssistantEnd result false but drag source is null");
                }
            }
        }, null);
    }

    /**
     * Uses the bitmap cached on the DragView's tag when there is one. Otherwise it draws the drag
     * content, or the widget container inside a HostViewContainer, into a hardware bitmap the size
     * of that view.
     */
    private Bitmap createBitmapWithOutline(View view) {
        view.clearFocus();
        Bitmap bitmap;
        if (view instanceof DragView && view.getTag(R.id.drag_view_bitmap_tag) != null) {
            bitmap = (Bitmap) view.getTag(R.id.drag_view_bitmap_tag);
        } else {
            View dragView = view instanceof DragView ? ((DragView) view).getContent() : view;
            if (dragView instanceof HostViewContainer) {
                dragView = ((HostViewContainer)dragView).getWidgetContainer();
            }
            View content = dragView;
            bitmap = BitmapRenderer.createHardwareBitmapWithAcceleratedCanvas(content.getWidth(), content.getHeight(), null, canvas -> {
                int restoreToCount = canvas.save();
                
                content.draw(canvas);
                
                canvas.restoreToCount(restoreToCount);
            });
        }

        // Crop the widget's top padding off the preview
        int clipY = DeviceConfigs.getMiuiWidgetPaddingTop();
        // For example, a 300-pixel-tall bitmap with a top padding of 20 becomes a 280-pixel-tall
        // bitmap taken from row 20 down. The width stays the same.
        return Bitmap.createBitmap(bitmap, 0, clipY, bitmap.getWidth(), bitmap.getHeight() - clipY);
    }
}
