/*
 * Process-wide singleton that forwards earpiece and front-camera tip requests to a helper object
 * loaded by reflection when the class initializes. The constructor creates an instance of the
 * named class and keeps it under whichever of the two helper interfaces it implements. Each
 * forwarding method calls through only when its field is non-null and otherwise does nothing.
 * isFoldDevice answers separately, from a debug system property or the device name.
 */
package miui.tipclose;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TipHelperProxy implements IEarpieceTipHelper, IFrontCameraTipHelper {
    private static final String TAG = "TipCloseScreen";

    private static TipHelperProxy sInstance = new TipHelperProxy();

    /**
     * Read once when the class loads from the tip.close.screen property, so changing the property
     * later has no effect in a running process.
     */
    private static boolean DEBUG = SystemProperties.getBoolean("tip.close.screen", false);

    private static final String REAL_HELPER_CLASS_NAME = "miui.tipclose.impl.TipHelpersManager";

    private IFrontCameraTipHelper mRealFrontCameraTipHelper;
    private IEarpieceTipHelper mRealEarpieceTipHelper;

    private TipHelperProxy() {
        // Load the real implementation by reflection; calls become no-ops if it is absent
        try {
            Class clazz = Class.forName(REAL_HELPER_CLASS_NAME);
            Constructor[] cons = clazz.getDeclaredConstructors();
            Constructor con = cons[0];
            con.setAccessible(true);
            // Passing null to newInstance means zero arguments, so the first declared constructor
            // must take no parameters.
            Object realObj = con.newInstance(null);
            Log.d(TAG, "realObj:" + realObj);
            // The object may implement one interface, both or neither; a field that is not set
            // stays null, and calls for it are skipped.
            if (realObj instanceof IFrontCameraTipHelper)
                mRealFrontCameraTipHelper = (IFrontCameraTipHelper) realObj;
            if (realObj instanceof IEarpieceTipHelper)
                mRealEarpieceTipHelper = (IEarpieceTipHelper) realObj;
        } catch (ClassNotFoundException e) {
            // Any of these four exceptions, not only a missing class, leaves both fields null.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static TipHelperProxy getInstance() {
        return sInstance;
    }

    @Override
    public void showTipForPhone(boolean speakeron, int callingPid, int callingUid) {
        if (mRealEarpieceTipHelper != null) {
            mRealEarpieceTipHelper.showTipForPhone(speakeron, callingPid, callingUid);
        }
    }

    @Override
    public void showTipForPhone(boolean speakeron, String callingPackagename) {
        if (mRealEarpieceTipHelper != null) {
            mRealEarpieceTipHelper.showTipForPhone(speakeron, callingPackagename);
        }
    }

    @Override
    public void hideTipForPhone() {
        if (mRealEarpieceTipHelper != null) {
            mRealEarpieceTipHelper.hideTipForPhone();
        }
    }

    @Override
    public void showTipForCamera(String callingPackageName) {
        if (mRealFrontCameraTipHelper != null) {
            mRealFrontCameraTipHelper.showTipForCamera(callingPackageName);
        }
    }

    @Override
    public void hideTipForCamera() {
        if (mRealFrontCameraTipHelper != null) {
            mRealFrontCameraTipHelper.hideTipForCamera();
        }
    }

    public boolean isFoldDevice() {
        // When the debug property is set, every device counts as foldable.
        if (DEBUG) {
            return true;
        }

        return Build.DEVICE.equals("zizhan") || "cetus".equals(Build.DEVICE);
    }
}
