package android.view;

import com.miui.base.MiuiStubUtil;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.Interpolator;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework's ViewRootImplStub. */
public class ViewRootImplStub {
    public void setDragView(ViewRootImpl viewRootImpl, View view) { }

    public Map<ViewRootImpl, List<WeakReference<View>>> getViewRootImplMap() { return null; }

    public void removeDragView(ViewRootImpl viewRootImpl, Activity activity) { }

    public void addDragView(Activity activity) { }

    public boolean isSupportDragAndDrop(ViewRootImpl viewRootImpl) { return false; }

    public Interpolator getImeAnimationInterpolator(boolean show) { return null; }

    public long getImeAnimationDuration(boolean show) { return 0; }

    public int getImeAnimationVersion() { return 0; }

    public ValueAnimator startImeFolmeAnimation( WindowInsetsAnimationController controller, InsetsController.InternalAnimationControlListener listener, Interpolator alphaInterpolator, boolean show, int ANIMATION_TYPE_SHOW, int ANIMATION_TYPE_HIDE, int requestedTypes) { return null; }

    public static ViewRootImplStub getInstance() {
        return MiuiStubUtil.getInstance(ViewRootImplStub.class);
    }
}
