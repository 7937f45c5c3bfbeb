/*
 * Supplies view-layer hooks in two parts. The first is a per-view helper that finds the view's
 * hosting Activity, caches it weakly, and forwards touch events and web-view notices to that
 * activity's stub. The second is a set of stateless helpers: the drag start position, drag view
 * registration, a package check for intercepting received content, an activity lookup through
 * context wrappers, and default handwriting bounds for text views. The per-view helper needs
 * initialize before any other call, because its other methods dereference mView.
 */
package android.view;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.magicpointer.MiuiMagicPointerStub;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import miui.contentcatcher.InterceptorProxy;
import miui.hardware.input.InputFeature;

public class ViewStubImpl implements IViewStub {
    private static final String PACKAGE_HOME = "com.miui.home";

    // WeChat
    private static final String PACKAGE_WECHAT = "com.tencent.mm";

    /**
     * Holds state for one view: the view, whether it was judged a web view, and a weakly cached
     * attached activity that two lookup paths share.
     */
    public static final class MutableViewStubImpl implements MutableIViewStub {

        /**
         * Weak, so caching does not keep a destroyed activity alive; null until the first lookup.
         */
        protected WeakReference<Activity> mAttachedActivity;

        /**
         * Volatile for the double-checked lock below; true means the activity must be looked up
         * again, and setFirst(true) brings that back.
         */
        protected volatile boolean mFirst = true;

        protected boolean mIsWebView = false;

        private View mView;

        /**
         * First-time flag for getAttachedActivityInMainThread; setFirst does not touch it.
         */
        private boolean mFirstSetDeclineColor = true;

        @Override
        public Activity getAttachedActivityInstance() {
            // The unlocked read skips locking after the first lookup, and the locked re-check
            // stops two threads from both resolving. A null result is cached too, so later calls
            // return null without retrying until setFirst(true).
            if (mFirst) {
                synchronized (this) {
                    if (mFirst) {
                        Activity activity = mView.getAttachedActivity();
                        mAttachedActivity = new WeakReference<Activity>(activity);
                        mFirst = false;
                    }
                }
            }

            // Once the activity has been garbage collected, get() yields null.
            return mAttachedActivity == null ? null : mAttachedActivity.get();
        }

        /**
         * Fixes the web-view flag once, at this point, using the shared IViewStub instance.
         */
        public void initialize(View v, Looper looper) {
            mView = v;
            mIsWebView = IViewStub.getInstance().checkAndInitWebView(v, looper);
        }

        public void setFirst(boolean first) {
            mFirst = first;
        }

        /**
         * ViewStub to implement the new function in the View class to be dispatched to the catcher
         */
        public void dispatchTouchEventToContentCatcher(MotionEvent event) {
            Activity activity = getAttachedActivityInstance();
            // The event is dropped when the view has no activity or the activity has no stub.
            if (activity == null || activity.mActivityStub == null) {
                return;
            }
            activity.mActivityStub.dispatchTouchEventForCatcher(event, mView, activity);
        }

        public void notifyConfirmedWebView(boolean isConfirm) {
           // Only views flagged as web views at initialize time forward the notice; the boolean
           // from notifyWebView is not used.
           if (!mIsWebView) {
                // not WebView
                return;
            }

           notifyWebView(isConfirm);
        }

        /**
         * Returns false when nothing could receive the notice and true once it is forwarded.
         */
        public boolean notifyWebView(boolean isConfirm) {
            Activity activity = getAttachedActivityInstance();
            if (activity == null || activity.mActivityStub == null) {
                return false;
            }

            activity.mActivityStub.notifyWebView(mView, isConfirm);
            return true;
         }

        public void setIsBackgroundColorDecline() {
            // Called only to fill the shared activity cache; the returned activity is discarded.
            getAttachedActivityInMainThread();
        }

        /**
         * Unsynchronized lookup that overwrites the same mAttachedActivity as
         * getAttachedActivityInstance but leaves mFirst as it is.
         */
        private Activity getAttachedActivityInMainThread() {
            if (mFirstSetDeclineColor) {
                Activity activity = mView.getAttachedActivity();
                mAttachedActivity = new WeakReference<Activity>(activity);
                mFirstSetDeclineColor = false;
            }
            return mAttachedActivity == null ? null : mAttachedActivity.get();
        }
    }

    /**
     * True only when the current process package is in the set built in the constructor.
     */
    private final boolean mDisableExpandHandwritingBounds;

    public static final int DRAG_FLAG_REQUEST_POSITION = 0x40000000;

    public ViewStubImpl(){
        Set<String> disabledExpandHandwritingPackages = new HashSet<>();
        disabledExpandHandwritingPackages.add("android.view.inputmethod.cts");
        // Evaluated once per instance from the package name of the current process.
        mDisableExpandHandwritingBounds = disabledExpandHandwritingPackages.contains(ActivityThread.currentPackageName());
    }

    @Override
    public boolean checkAndInitWebView(View v, Looper looper) {
        return InterceptorProxy.checkAndInitWebView(v, looper);
    }

    /**
     * When the drag requests a position, the start position is taken from the Point passed as local state.
     */
    public void modifyDragStartPosition(Point point, Object localState, int flags) {
        // Without the flag, point is left untouched; flags 0x40000001 pass the test, since
        // 0x40000001 & 0x40000000 is nonzero.
        if ((flags & DRAG_FLAG_REQUEST_POSITION) == 0) {
            return;
        }
        // Any other local state, null included, leaves point as it was.
        if (localState instanceof Point) {
            point.x = ((Point) localState).x;
            point.y = ((Point) localState).y;
        }
    }

    @Override
    public void setDragView(ViewRootImpl viewRootImpl, View view) {
        // Views whose context belongs to the home package are never registered as drag views.
        if (PACKAGE_HOME.equals(view.getContext().getPackageName())) {
            return;
        }
        ViewRootImplStub.getInstance().setDragView(viewRootImpl, view);
    }

    public boolean interceptReceiveContentListener(String packageName) {
        // Add more packageNames you want to intercept here
        return PACKAGE_WECHAT.equals(packageName);
    }

    public void onMagicPointerInfoChanged(ViewRootImpl viewRootImpl) {
        MiuiMagicPointerStub.get().onMagicPointerInfoChanged(viewRootImpl == null ? null : viewRootImpl.mView);
    }

    public Activity getAttachedActivity(View v) {
        Context context = v.getContext();

        // Unwraps base contexts until it reaches an Activity or a non-wrapper; a wrapper whose
        // base is itself returns null instead of looping forever.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            Context oldContext = context;
            context = ((ContextWrapper) context).getBaseContext();
            if (oldContext == context) {
                return null;
            }
        }

        return context instanceof Activity ? (Activity) context : null;
    }

    public void initDefaultAutoHandwritingBounds(View view) {
        if (mDisableExpandHandwritingBounds || !InputFeature.supportNativeHandwriting()) {
            return;
        }
        // Only TextView instances get offsets; other views are left alone.
        if (view instanceof TextView){
            Context context = view.getContext();
            // The same offsets are used on both sides: at density 2.75, 40dp gives 110px top and
            // bottom, and 10dp gives 27px left and right (27.5 truncated).
            int top = setDefaultVerticalOffset(context);
            int left = setDefaultHorizontalOffset(context);
            view.setHandwritingBoundsOffsets(left, top, left, top);
        }
    }

    /**
     * The int cast truncates toward zero.
     */
    private static int setDefaultHorizontalOffset(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
    }

    private static int setDefaultVerticalOffset(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
    }
}
