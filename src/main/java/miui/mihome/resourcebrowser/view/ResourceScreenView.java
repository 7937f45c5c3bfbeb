package miui.mihome.resourcebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The paged preview strip of the resource detail screen.
 */
public class ResourceScreenView extends miui.resourcebrowser.view.ResourceScreenView {
    private FrameLayout.LayoutParams mIndicatorLayoutParams;

    public ResourceScreenView(Context context) {
        super(context);
    }

    public ResourceScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void removeAllScreens() {
        removeAllViews();
        setCurrentScreen(0);
    }

    public void removeScreen(int index) {
        removeViewAt(index);
        if (getCurrentScreenIndex() >= getScreenCount()) {
            setCurrentScreen(getScreenCount() - 1);
        }
    }

    /** Ends a slide in progress on the current screen. */
    public void onPause() {
        setCurrentScreen(getCurrentScreenIndex());
    }

    /** Where the page indicator sits within the strip. */
    public void setIndicatorLayoutParams(FrameLayout.LayoutParams params) {
        mIndicatorLayoutParams = params;
    }

    public FrameLayout.LayoutParams getIndicatorLayoutParams() {
        return mIndicatorLayoutParams;
    }
}
