/*
 * Ready-made service base to extend. The record methods do nothing, recordMiTelephonyEvent returns
 * a new empty map, and every cloud getter returns the caller's default unchanged, including null.
 * Because the class is abstract, it leaves to subclasses the interface's registerMiPhoneCallback
 * and unregisterMiPhoneCallback that take IMiPhoneCallback.
 */
package miui.telephony;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @hide
 */
public abstract class MiTelephonyBase extends IMiTelephony.Stub {

    public MiTelephonyBase() {

    }

    /**
     * This overload takes the concrete stub type. onTransact calls the IMiPhoneCallback version,
     * not this one.
     */
    public void registerMiPhoneCallback(MiPhoneCallback.IMiPhoneCallbackStub callback, int event) {

    }

    public void unregisterMiPhoneCallback(MiPhoneCallback.IMiPhoneCallbackStub callback, int event) {

    }

    public void recordObjectEvent(String category, String tag, Map<String, String> params) {

    }

    public void recordCountEvent(String category, String tag) {

    }

    public Map<String, String> recordMiTelephonyEvent(String category, String tag) {
        return new HashMap<>();
    }

    public String getStringFromCloud(String key, String defValue) {
        return defValue;
    }

    public List<String> getStringListFromCloud(String key, List<String> defValue) {
        return defValue;
    }

    public Map<String, String> getStringMapFromCloud(String key, Map<String, String> defValue) {
        return defValue;
    }

    public int getIntFromCloud(String key, int defValue) {
        return defValue;
    }

    public long getLongFromCloud(String key, long defValue) {
        return defValue;
    }

    public float getFloatFromCloud(String key, float defValue) {
        return defValue;
    }

    public boolean getBooleanFromCloud(String key, boolean defValue) {
        return defValue;
    }

}
