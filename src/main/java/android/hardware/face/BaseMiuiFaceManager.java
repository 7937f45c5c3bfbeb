/*
 * Abstract base for a face-unlock manager that implements BiometricAuthenticator. The constructor
 * stores a Context and an IFaceService, and wraps the service in a FaceManager only when the
 * device feature flag for TEE face unlock is set. A few concrete helpers read device feature flags
 * through FeatureParser, choosing between global and domestic keys according to
 * Build.IS_INTERNATIONAL_BUILD. Enrollment, authentication, feature toggles, challenges, lockout
 * and sensor queries are left abstract for subclasses. getMessageInfo maps numeric result codes to
 * descriptive text.
 */
package android.hardware.face;

import android.content.Context;
import android.graphics.RectF;
import android.hardware.biometrics.BiometricAuthenticator;
import android.hardware.biometrics.CryptoObject;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.util.Arrays;
import java.util.List;

import miui.os.Build;
import miui.util.FeatureParser;

public abstract class BaseMiuiFaceManager implements BiometricAuthenticator,MiuiFaceConstants{
    
    public static final String TAG = "MiuiFaceManager";
    public static final int COMMAND_ENROLL_RESUME_ENROLL_LOGIC = 0;
    public static final int COMMAND_ENROLL_RESET_ENROLL_LOGIC = 1;
    public static final int COMMAND_ENROLL_STOP_ENROLL_LOGIC = 2;
    public static final String MIUI_FACE = "miui_face";
    /**
     * Stays null when isSupportTee is false, so code reading it must handle a missing FaceManager
     * on devices without the TEE flag.
     */
    public FaceManager mFaceManager;
    Context mContext;
    IFaceService mService;
    /**
     * Field initializers run before the constructor body, so this flag is already read when the
     * constructor tests it.
     */
    boolean isSupportTee = FeatureParser.getBoolean("support_tee_face_unlock", false);

    /**
     * Only assigns fields; the FaceManager is built from the same context and service only when
     * isSupportTee is true.
     */
    public BaseMiuiFaceManager(Context context, IFaceService service) {
        this.mContext = context;
        this.mService = service;
        if (isSupportTee){
            mFaceManager = new FaceManager(context, service);
        }
    }

    /**
     * Returns true only when the region list for the current build type is non-null and holds
     * either the current region or "ALL".
     */
    public boolean isFaceFeatureSupport() {
        String[] supportRegion;
        boolean res = false;
        // International builds read the global region key and all other builds read the domestic
        // one, so the same device can give different answers on different builds.
        if(Build.IS_INTERNATIONAL_BUILD){
            supportRegion = FeatureParser.getStringArray("support_face_unlock_region_global");
        } else {
            supportRegion = FeatureParser.getStringArray("support_face_unlock_region_dom");
        }
        // The null check covers a missing feature key; in that case res stays false. If the list
        // holds "ALL", the current region is never matched and the result is still true.
        if(supportRegion != null && (Arrays.asList(supportRegion).contains(Build.getRegion()) 
                || Arrays.asList(supportRegion).contains("ALL"))) {
            res = true;
        }
        // The log runs on every call, including the null case, where Arrays.toString prints
        // "null".
        Log.d(TAG, "inernational:" + Build.IS_INTERNATIONAL_BUILD + " supportR:" + Arrays.toString(supportRegion) + " nowR:" + Build.getRegion());
        return res;
    }

    /**
     * Chooses the global or domestic key by build type and falls back to false when the key is
     * absent.
     */
    public boolean isSupportMultiFaceInput() {
        boolean res = false;
        if(Build.IS_INTERNATIONAL_BUILD){
            res = FeatureParser.getBoolean("support_multi_face_input_global", false);
        } else {
            res = FeatureParser.getBoolean("support_multi_face_input", false);
        }
        Log.d(TAG, "isSupportMultiFaceInput:" + res);
        return res;
    }

    /**
     * One key for every build type, defaulting to false.
     */
    public boolean isSupportScreenOnDelayed() {
        boolean res = FeatureParser.getBoolean("support_screen_on_delayed", false);
        Log.d(TAG, "isSupportScreenOnDelayed:" + res);
        return res;
    }

    public abstract boolean isFaceFeatureEnabled();
    
    public abstract boolean isFaceUnlockInited();

    public abstract boolean isHardwareDetected();
    
    public abstract void generateChallenge(int sensorId, FaceManager.GenerateChallengeCallback callback);
    
    public abstract void remove(Face face, int sensorType, FaceManager.RemovalCallback callback);
  
    /**
     * Two enroll overloads exist; this one takes a sensor id, an auth token and a list of disabled
     * features, while the later one adds a preview Surface and two RectF areas.
     */
    public abstract void enroll(int sensorId, byte[] hardwareAuthToken, CancellationSignal cancel
    ,FaceManager.EnrollmentCallback callback, int[] disabledFeatures);
  
    /**
     * Both authenticate overloads take the same arguments, except that this one also takes a
     * sensor type.
     */
    public abstract void authenticate(
        CryptoObject crypto, CancellationSignal cancel, int flags,
        FaceManager.AuthenticationCallback callback, Handler handler, int sensorType);
      
    public abstract void authenticate(
        CryptoObject crypto, CancellationSignal cancel, int flags,
        FaceManager.AuthenticationCallback callback, Handler handler);
      
    public abstract void setFeature(int sensorId, int feature, boolean enabled, byte[] token,
        FaceManager.SetFeatureCallback callback);
      
    public abstract void getFeature(int sensorId, int feature, FaceManager.GetFeatureCallback callback);
    
    /**
     * Overloaded like authenticate: one form takes a sensor type and the other takes no argument.
     */
    public abstract boolean hasEnrolledTemplates(int sensorType);
  
    public abstract boolean hasEnrolledTemplates();
    
    public abstract int getLockoutModeForUser(int userId, int sensorType);

    public abstract List<FaceSensorPropertiesInternal> getSensorPropertiesInternal();

    public abstract void detectFace(CancellationSignal cancel,
            FaceManager.FaceDetectionCallback callback, int sensorType);
    
    public abstract void enroll(byte[] token, CancellationSignal cancel,
        int flags, FaceManager.EnrollmentCallback callback,
        Surface surface, RectF previewRect, RectF guideRect, int sensorId);

    public abstract void preInitAuthen();

    /**
     * The limits below are fixed constants rather than feature-flag reads; they are not final, so
     * a subclass may override them.
     */
    public int getFailedAttempts() {
        return 5;
    }

    public int getLiveAttackAttempts() {
        return 3;
    }

    public int getEnrollTimeoutLimits() {
        return 60;
    }

    public int getAuthTimeoutLimit() {
        return 5;
    }

    public abstract int extCmd(int cmd, int param);

    public abstract List<Face> getEnrolledFaces();

    // Maps a result code to a human-readable description
    public String getMessageInfo(int msgId) {
        // Returned unchanged for any code the switch does not list, for example 0, 33 or 999.
        String resultInfo = "define by client";
        // Codes 1 through 32 form one contiguous block; each case only assigns the text and
        // breaks, so no case falls through into the next.
        switch (msgId) {
            case 1: {
                resultInfo = "参数不合法";
                break;
            }
            case 2: {
                resultInfo = "Handler不正确";
                break;
            }
            case 3: {
                resultInfo = "FACE_ERROR_TIMEOUT超时";
                break;
            }
            case 4: {
                resultInfo = "传入数据质量不好";
                break;
            }
            case 5: {
                resultInfo = "未检测到人脸";
                break;
            }
            case 6: {
                resultInfo = "脸太小";
                break;
            }
            case 7: {
                resultInfo = "脸太大";
                break;
            }
            case 8: {
                resultInfo = "脸偏左";
                break;
            }
            case 9: {
                resultInfo = "脸偏上";
                break;
            }
            case 10: {
                resultInfo = "脸偏右";
                break;
            }
            case 11: {
                resultInfo = "脸偏下";
                break;
            }
            case 12: {
                resultInfo = "对比失败";
                break;
            }
            case 13: {
                resultInfo = "活体攻击警告";
                break;
            }
            case 14: {
                resultInfo = "活体检测失败";
                break;
            }
            case 15: {
                resultInfo = "向左转头";
                break;
            }
            case 16: {
                resultInfo = "抬头";
                break;
            }
            case 17: {
                resultInfo = "向右转头";
                break;
            }
             case 18: {
                resultInfo = "低头";
                break;
            }
            case 19: {
                resultInfo = "继续调用传入数据";
                break;
            }
            case 20: {
                resultInfo = "图片模糊";
                break;
            }
            case 21: {
                resultInfo = "眼部遮挡";
                break;
            }
            case 22: {
                resultInfo = "闭眼";
                break;
            }
            case 23: {
                resultInfo = "嘴部遮挡";
                break;
            }
            case 24: {
                resultInfo = "处理Feature读取异常";
                break;
            }
            case 25: {
                resultInfo = "Feature版本错误";
                break;
            }
            case 26: {
                resultInfo = "光线不好";
                break;
            }
            case 27: {
                resultInfo = "多张人脸";
                break;
            }
            case 28: {
                resultInfo = "脸部模糊";
                break;
            }
            case 29: {
                resultInfo = "脸部不完整";
                break;
            }
            case 30: {
                resultInfo = "光线太暗";
                break;
            }
            case 31: {
                resultInfo = "光线太亮";
                break;
            }
            case 32: {
                resultInfo = "阴阳脸";
                break;
            }
            // Codes 1000 and 1001 form a separate pair outside the 1–32 block.
            case 1000: {
                resultInfo = "打开相机失败";
                break;
            }
            case 1001: {
                resultInfo = "打开相机成功";
                break;
            }
            // Codes 2000 and 2100 are single values in their own ranges.
            case 2000: { // cancel
                resultInfo = "取消成功";
                break;
            }
            case 2100: { //Binder
                resultInfo = "binder调用异常";
                break;
            }
            // The default leaves resultInfo at its initial value.
            default:
                break;
        }
        return resultInfo;
    }
  
    /**
     * Takes the same challenge value along with the user and sensor ids.
     */
    public abstract void revokeChallenge(int userId, int sensorId, long challenge);

    public abstract List<FaceSensorProperties> getSensorProperties();
  
    /**
     * Registers a FaceManager.LockoutResetCallback; when it is invoked is left to subclasses.
     */
    public abstract void addLockoutResetCallback(FaceManager.LockoutResetCallback callback);
}
