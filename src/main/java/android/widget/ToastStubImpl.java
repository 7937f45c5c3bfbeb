/*
 * Gives a toast view a blurred, rounded background when the device and a secure setting allow it.
 * addBlur() attaches a layout listener. On each layout change, the listener refreshes static state
 * in init() from the given context, or from the view's own context if that one is gone. It then
 * calls the view's setBackgroundBlur method by reflection, passing the blur radius, corner radii
 * and blend modes read from resources. All fields are static, so every instance shares the last
 * context and values loaded.
 */
package android.widget;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

public class ToastStubImpl implements ToastStub {

    static final Boolean BACKGROUND_BLUR_SUPPORTED = SystemProperties.getBoolean(
            "persist.sys.background_blur_supported", false);
    /**
     * The same radius for all four corners.
     */
    static final float[] TOAST_RADIUS = new float[]{50.0f, 50.0f, 50.0f, 50.0f};
    static WeakReference<Context> mContext = null;
    /**
     * Two rows of {integer, colour} pairs read from resources; every init() rebuilds them.
     */
    static int[][] blendModes = null;
    static int miui_toast_blurradius = 0;

    private void init(Context context) {
        mContext = new WeakReference<>(context);
        blendModes = new int[][]{
                {mContext.get().getResources().getInteger(285933626),
                        mContext.get().getResources().getColor(285605976)
                },
                {mContext.get().getResources().getInteger(285933627),
                        mContext.get().getResources().getColor(285605977)
                }
        };
        // The radius is read once, and 0 means not yet loaded, so a resource value of 0 would be
        // read again on each call.
        if (miui_toast_blurradius == 0) {
            miui_toast_blurradius = mContext.get().getResources().getDimensionPixelSize(285671553);
        }
    }

    public void addBlur(View mView, WeakReference<Context> mContext, boolean mCustomizeView) {
        if (mView != null) {
            mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    init(mContext.get() != null ? mContext.get() : v.getContext());
                    try {
                        // Blur is applied only while the view is not yet visible to the user, so
                        // layouts after it is shown leave the background as it is. It also needs
                        // device support, a non-custom view, and the secure setting
                        // background_blur_enable equal to 1.
                        if (ToastStubImpl.mContext.get() != null && !v.isVisibleToUser()
                                && ToastStubImpl.BACKGROUND_BLUR_SUPPORTED && !mCustomizeView && (Settings.Secure.getInt(
                                        ToastStubImpl.mContext.get().getContentResolver(), "background_blur_enable", 0) == 1)) {
                            // Looked up by reflection with the signature (int, float[], int[][]);
                            // a view class without that method throws NoSuchMethodException, which
                            // is caught and printed.
                            v.getClass().getMethod("setBackgroundBlur",
                                    Integer.TYPE, float[].class, int[][].class).invoke(v, ToastStubImpl.miui_toast_blurradius,
                                    ToastStubImpl.TOAST_RADIUS, ToastStubImpl.blendModes);
                        }
                    } catch (InvocationTargetException | IllegalAccessException |
                             NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
