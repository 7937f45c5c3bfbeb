/*
 * Wraps the three Android settings stores, Settings.System, Settings.Global and Settings.Secure.
 * The constructor picks one store from the "storage" attribute, and every getter and setter goes
 * to it through the same switch. It also reads the intent, extra and margin attributes. These
 * attributes are read with no namespace, so they must be written without a prefix in the layout
 * XML.
 */
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

/**
 * Reads and writes a SetX preference's value in one of three settings stores chosen by the
 * "storage" attribute (system, global or secure), and sends its change intent.
 */
public class SetXPreference {
    protected boolean mDisableLongClick;
    protected View.OnLongClickListener mOnLongClickListener;
    private final String mIntent;
    private final String mIntentExtra;
    /**
     * Raw attribute value counted in steps; 0 when the attribute is absent.
     */
    private final int mMargin;
    /** 0 system, 1 global, 2 secure. */
    private final int mStorage;

    public SetXPreference(Context context, AttributeSet attrs) {
        mDisableLongClick = attrs.getAttributeBooleanValue(null, "disableLongClick", false);
        mIntent = attrs.getAttributeValue(null, "intent");
        mIntentExtra = attrs.getAttributeValue(null, "intentExtra");
        mMargin = attrs.getAttributeIntValue(null, "margin", 0);
        String storage = attrs.getAttributeValue(null, "storage");
        int store = 0;
        if (storage != null) {
            // Lower-cased so "Global" or "SECURE" match too. Any other value, or no attribute at
            // all, leaves 0, the system store.
            storage = storage.toLowerCase();
            if (storage.equals("global")) {
                store = 1;
            } else if (storage.equals("secure")) {
                store = 2;
            }
        }
        mStorage = store;
    }

    /** The margin attribute counts steps of 47 pixels. */
    public int getMargin() {
        // For example, margin="2" gives 94 px.
        return mMargin * 47;
    }

    /** Puts the margin on the parent of the framework title view; returns it, 0 without one. */
    public int setMargin(View view, Context context) {
        // Looks up android:id/title by name at runtime; when the framework has no such id,
        // getIdentifier returns 0 and nothing is found.
        View title = view.findViewById(context.getResources().getIdentifier("title", "id", "android"));
        if (title == null) {
            return 0;
        }
        // The title's parent must have MarginLayoutParams or the cast below throws. Only the left
        // margin is set.
        int margin = getMargin();
        ((android.view.ViewGroup.MarginLayoutParams) ((View) title.getParent()).getLayoutParams())
                .leftMargin = margin;
        return margin;
    }

    public int getInteger(Context context, String key, int defaultValue) {
        android.content.ContentResolver resolver = context.getContentResolver();
        switch (mStorage) {
            case 0:
                // The Settings getters return the default when the key is unset or its value is
                // not an integer.
                return Settings.System.getInt(resolver, key, defaultValue);
            case 1:
                return Settings.Global.getInt(resolver, key, defaultValue);
            // Value 2, secure, is handled by this default branch.
            default:
                return Settings.Secure.getInt(resolver, key, defaultValue);
        }
    }

    /**
     * Each store needs its own write permission; without it the put calls throw SecurityException.
     */
    public void setInteger(Context context, String key, int value) {
        android.content.ContentResolver resolver = context.getContentResolver();
        switch (mStorage) {
            case 0:
                Settings.System.putInt(resolver, key, value);
                break;
            case 1:
                Settings.Global.putInt(resolver, key, value);
                break;
            default:
                Settings.Secure.putInt(resolver, key, value);
                break;
        }
    }

    public String getString(Context context, String key, String defaultValue) {
        android.content.ContentResolver resolver = context.getContentResolver();
        String value;
        switch (mStorage) {
            case 0:
                value = Settings.System.getString(resolver, key);
                break;
            case 1:
                value = Settings.Global.getString(resolver, key);
                break;
            default:
                value = Settings.Secure.getString(resolver, key);
                break;
        }
        // Null means unset, so the default is returned; a stored empty string is returned as it
        // is.
        return value != null ? value : defaultValue;
    }

    public void setString(Context context, String key, String value) {
        android.content.ContentResolver resolver = context.getContentResolver();
        switch (mStorage) {
            case 0:
                Settings.System.putString(resolver, key, value);
                break;
            case 1:
                Settings.Global.putString(resolver, key, value);
                break;
            default:
                Settings.Secure.putString(resolver, key, value);
                break;
        }
    }

    /** Broadcasts the "intent" attribute's action, with the "intentExtra" value as "extra". */
    public void sendIntent(Context context) {
        // Without an "intent" attribute, nothing is sent.
        if (mIntent != null) {
            Intent intent = new Intent(mIntent);
            if (mIntentExtra != null) {
                intent.putExtra("extra", mIntentExtra);
            }
            // An implicit broadcast, delivered to every receiver registered for that action.
            context.sendBroadcast(intent);
        }
    }
}
