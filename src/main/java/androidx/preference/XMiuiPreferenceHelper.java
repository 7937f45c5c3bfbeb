package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;

/**
 * Reads a preference's attributes and keeps its value as a system setting under its
 * android:key; after a change it can broadcast the "intent" attribute's action.
 */
public class XMiuiPreferenceHelper {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context mContext;
    private final AttributeSet mAttrs;
    private final String mKey;
    private final String mIntent;

    public XMiuiPreferenceHelper(Context context, AttributeSet attrs) {
        mContext = context;
        mAttrs = attrs;
        mKey = attrs.getAttributeValue(ANDROID_NS, "key");
        mIntent = attrs.getAttributeValue(null, "intent");
    }

    public String getAttributeAndroidValue(String name) {
        return mAttrs.getAttributeValue(ANDROID_NS, name);
    }

    public boolean getAttributeAndroidBool(String name, boolean defaultValue) {
        return mAttrs.getAttributeBooleanValue(ANDROID_NS, name, defaultValue);
    }

    /** Whether a value is stored for the key. */
    public boolean isValidateKey() {
        return mKey != null
                && Settings.System.getString(mContext.getContentResolver(), mKey) != null;
    }

    /** Reads the stored value as a flag, the default (0 or 1) when none is stored. */
    public boolean getBool(int defaultValue) {
        if (mKey == null) {
            return defaultValue != 0;
        }
        return Settings.System.getInt(mContext.getContentResolver(), mKey, defaultValue) != 0;
    }

    public void setInt(int value) {
        if (mKey != null) {
            Settings.System.putInt(mContext.getContentResolver(), mKey, value);
        }
    }

    public String getStr() {
        return mKey != null ? Settings.System.getString(mContext.getContentResolver(), mKey) : null;
    }

    public void putStr(String value) {
        if (mKey != null) {
            Settings.System.putString(mContext.getContentResolver(), mKey, value);
        }
    }

    /** Broadcasts the "intent" attribute's action, if there is one. */
    public void sendIntent() {
        if (mIntent != null) {
            mContext.sendBroadcast(new Intent(mIntent));
        }
    }
}
