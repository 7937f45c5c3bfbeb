package miuix.animation;

import android.view.View;

import java.lang.ref.WeakReference;

/** Stand-in for the miuix animation library (not served): a view as the target of transitions, held weakly. */
public class ViewTarget extends IAnimTarget<View> {
    public static final ITargetCreator<View> sCreator = ViewTarget::new;

    private final WeakReference<View> mViewRef;

    public ViewTarget(View view) {
        mViewRef = new WeakReference<>(view);
    }

    @Override
    public View getTargetObject() {
        return mViewRef.get();
    }
}
