package miuix.provision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** Stand-in for the miuix provision library (not served): a page container that ignores touches while the page-turn animation runs. */
public class CustomDispatchFrameLayout extends FrameLayout {
    private ProvisionAnimHelper mHelper;

    public CustomDispatchFrameLayout(Context context) {
        super(context);
    }

    public CustomDispatchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvisionAnimHelper(ProvisionAnimHelper helper) {
        mHelper = helper;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHelper != null && !mHelper.isAnimEnded()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
