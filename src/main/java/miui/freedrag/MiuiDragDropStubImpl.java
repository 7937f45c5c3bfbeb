/*
 * Carries out the drag-and-drop hooks behind MiuiDragDropStub. Init and touch calls are forwarded
 * to MiuiFreeDragHelper. The soft keyboard is hidden when a drag starts. For a fixed set of
 * packages, drop permissions are requested, and clip items are cleared for listed view classes
 * when storage reading is not granted. Drop events are passed to the free-drag event consumer.
 * Finally, it records whether a view handled a drop and reports a drag-fail event when no view
 * did.
 */
package miui.freedrag;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miui.base.annotations.MiuiStubHead;
import com.miui.misight.MiEventStub;
import com.miui.misight.MiSightStub;

import java.util.ArrayList;
import java.util.HashSet;

@MiuiStubHead(manifestName = "miui.freedrag.MiuiDragDropStub$$")
public class MiuiDragDropStubImpl extends MiuiDragDropStub {

    private static final String TAG = "MiuiDragDropImpl";
    /**
     * Request code passed to requestPermissions when asking for READ_EXTERNAL_STORAGE after a
     * drop.
     */
    private static final int REQUEST_CODE_PERMISSIONS = Integer.MAX_VALUE;
    private static final HashSet<String>
            REQUEST_DRAG_DROP_PERMISSIONS_LIST = new HashSet<>();
    private static final ArrayList<String>
            REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST = new ArrayList<>();

    /**
     * Static flag shared by the two drop-log hooks. miuiViewDropLog sets it, and
     * miuiViewRootImplDropLog reads it on ACTION_DROP and then always clears it.
     */
    private static boolean mDefaultWrite = false;

    public static final int EVENT_ID_DRAG_FAIL = 907206001;

    static {
        // List of applications that perform drag scenarios
        // when the target App does not have the READ_EXTERNAL_STORAGE permission
        REQUEST_DRAG_DROP_PERMISSIONS_LIST.add("com.tencent.mm");
        REQUEST_DRAG_DROP_PERMISSIONS_LIST.add("com.tencent.mobileqq");

        REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST
                .add("com.tencent.mm.pluginsdk.ui.tools.ScrollControlRecyclerView");
    }

    public void initMiuiFreeDrag(Context context) {
        MiuiFreeDragHelper.initialize(context);
    }

    public void dispatchTouchEventToFreeDrag(View view, MotionEvent ev) {
        MiuiFreeDragHelper.dispatchTouchEvent(ev, view);
    }

    public void onDragStart(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Acts only on ACTION_DROP, with a non-null activity whose package is in
     * REQUEST_DRAG_DROP_PERMISSIONS_LIST. It always requests drag-and-drop permissions for the
     * event first. It then asks for storage permission only when READ_EXTERNAL_STORAGE is not
     * granted.
     */
    public void requestDragAndDropPermissionsIfNeeded(DragEvent dragEvent, Activity activity, View view) {
        if (dragEvent.getAction() == DragEvent.ACTION_DROP && activity != null &&
                REQUEST_DRAG_DROP_PERMISSIONS_LIST.contains(activity.getPackageName())) {
            activity.requestDragAndDropPermissions(dragEvent);

            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "The activity does not have permission to read DragAndDrop files");

                // Clip items are cleared only when the drop target is an instance of a listed view
                // class, and only when clip data exists. The permission request that follows
                // happens either way.
                if (checkDropViewClass(view)) {
                    if (dragEvent.getClipData() != null) {
                        // Clear the dropped items for the listed view classes
                        for (int i = 0; i < dragEvent.getClipData().getItemCount(); i++) {
                            dragEvent.getClipData().setItemAt(i, null);
                        }
                    }
                }
                activity.requestPermissions(new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, REQUEST_CODE_PERMISSIONS);
            }
        }
    }

    /**
     * Each listed class name is loaded through the view's own class loader without initializing
     * the class. A name that fails to load is skipped, because the Throwable is swallowed and
     * viewClassT stays null. Returns true on the first listed class the view is an instance of.
     */
    public boolean checkDropViewClass(View view) {
        for (int i = 0; i < REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST.size(); i++) {
            String className = REQUEST_DRAG_DROP_PERMISSIONS_VIEW_LIST.get(i);
            Class<?> viewClassT = null;

            try {
                viewClassT = Class.forName(className, false, view.getClass().getClassLoader());
            } catch (Throwable ignore) {}

            if (viewClassT != null && viewClassT.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no consumer has been set on MiuiFreeDragViewDragListener.
     */
    public void miuiFreeDragEventConsumerAccept(DragEvent event) {
        if (MiuiFreeDragViewDragListener.mMiuiFreeDragEventConsumer != null) {
            MiuiFreeDragViewDragListener.mMiuiFreeDragEventConsumer.accept(event);
        }
    }

    public void miuiViewDropLog(View view) {
        mDefaultWrite = true;
    }

    /**
     * The order of calls matters. miuiViewDropLog must run before this method within the same drop
     * for the drop to count as handled. On ACTION_DROP with the flag unset, a drag-fail event is
     * sent. The flag is reset after every action, so one drop's state does not carry over to the
     * next.
     */
    public void miuiViewRootImplDropLog(int action, Context context, View view) {
        if (action == DragEvent.ACTION_DROP) {
            if (mDefaultWrite) {
                Log.d(TAG, "Entering the native process");
            } else {
                sendDragFailEvent(context, view);
            }
        }
        mDefaultWrite = false;
    }

    private void sendDragFailEvent(Context context, View view) {
        // With a null view, activity is null and no event is sent.
        Activity activity = (view != null) ? view.mIViewStub.getAttachedActivityInstance() : null;

        if (activity != null && context != null && context.getPackageName() != null &&
                activity.getClass() != null && activity.getClass().getName() != null) {
            MiEventStub event = MiEventStub.newInstance();
            event.init(EVENT_ID_DRAG_FAIL);

            event.addStr("pkgName", context.getPackageName());
            event.addStr("activityName", activity.getClass().getName());
            MiSightStub.get().sendEvent(event);
        }
    }
}
