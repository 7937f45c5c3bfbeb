package miui.freedrag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in for the host framework's free-drag hook: set up once, then fed each touch event. */
public interface IMiuiFreeDragInterface {
    void initialize(Context context);

    void dispatchTouchEvent(MotionEvent ev, View v);
}
