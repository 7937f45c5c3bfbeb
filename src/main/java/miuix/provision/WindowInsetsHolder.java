/*
 * Keeps the last delivered WindowInsets in one lazily created static instance, so code that
 * received no inset callback can still read the top system inset.
 */
package miuix.provision;

import android.view.WindowInsets;

public class WindowInsetsHolder {
    private static WindowInsetsHolder sInstance;
    private WindowInsets mWindowInsets;

    private WindowInsetsHolder() {
    }

    public static WindowInsetsHolder getInstance() {
        if (sInstance == null) {
            synchronized (WindowInsetsHolder.class) {
                if (sInstance == null) {
                    sInstance = new WindowInsetsHolder();
                }
            }
        }
        return sInstance;
    }

    public int getWindowInsetTopHeight() {
        if (mWindowInsets == null) {
            // -1 means no insets have been stored yet; adjustPaddingTop treats it as a reason to
            // do nothing.
            return -1;
        }
        return mWindowInsets.getSystemWindowInsetTop();
    }

    public void setWindowInsets(WindowInsets windowInsets) {
        this.mWindowInsets = windowInsets;
    }

}
