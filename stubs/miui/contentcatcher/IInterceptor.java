package miui.contentcatcher;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in for the OS content catcher's per-activity interceptor: told of the activity's life and input. */
public interface IInterceptor {
    void notifyActivityCreate();

    void notifyActivityStart();

    void notifyActivityResume();

    void notifyActivityPause();

    void notifyActivityStop();

    void notifyActivityDestroy();

    void notifyContentChange();

    void dispatchTouchEvent(MotionEvent event, View decorView, Activity activity);

    void dispatchKeyEvent(KeyEvent event, View decorView, Activity activity);

    void setWebView(View webView, boolean isLoad);

    void notifyWebView(View webView, boolean isLoad);
}
