/*
 * Shows or hides this FrameLayout depending on whether an integer setting, named by the XML
 * attribute "key", equals the XML attribute "visibilityValue". The constructor builds a
 * ContentObserver only when both attributes are present. Attaching to a window registers that
 * observer for the key's system-settings URI and applies the current value. Each change
 * notification reruns the same comparison, and detaching unregisters the observer.
 */
package com.solrovex.center.layout;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.PortUtil;

public class VisibilityLayout extends FrameLayout {

    private String key;
    /**
     * -1 doubles as "attribute absent", so a layout whose visibilityValue is -1 never gets an
     * observer.
     */
    private int visibilityValue;
    private ContentObserver settingsObserver;
    private Context mContext;

    public VisibilityLayout(Context context) {
        this(context, null);
    }

    public VisibilityLayout(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (attrs != null) {
            key = attrs.getAttributeValue(null, "key");
            // Both attributes are read with a null namespace, so they must appear unprefixed in
            // the layout XML.
            visibilityValue = attrs.getAttributeIntValue(null, "visibilityValue", -1);
        }

        if (key != null && visibilityValue != -1) {
            // Create ContentObserver for settings changes
            settingsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    updateVisibility();
                }
            };
        }
    }

    /**
     * Uses 0 as the fallback value. With visibilityValue=1, a stored 1 gives VISIBLE and a stored
     * 0 or an absent setting gives GONE. With visibilityValue=0, an absent setting counts as a
     * match and gives VISIBLE.
     */
    private void updateVisibility() {
        // Get the setting value
        int currentValue = PortUtil.getInt(mContext.getContentResolver(), 
        key, 0);
        
        // Update visibility based on the setting value
        if (currentValue == visibilityValue) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregister settings observer
        if (settingsObserver != null) {
            // Without this, the resolver would keep notifying a detached view; attaching again
            // registers the observer anew.
            mContext.getContentResolver().unregisterContentObserver(settingsObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register settings observer
        if (settingsObserver != null) {
            mContext.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(key),
                    true,
                    settingsObserver);
        }
        // Reads the value after registering, so a change made between the read and the
        // registration is not lost.
        updateVisibility();
    }

}
