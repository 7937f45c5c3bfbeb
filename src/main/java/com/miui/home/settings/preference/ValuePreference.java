/*
 * Provides a text preference that shows a value, hands disable tips to a lazily created
 * ToastDisableTips, and turns clicks into change-listener calls.
 */
package com.miui.home.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

import miuix.preference.TextPreference;

public class ValuePreference extends TextPreference implements DisableTips {
    private ToastDisableTips mToastTips;

    public ValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValuePreference(Context context) {
        super(context);
    }

    @Override
    public void showDisableTips() {
        if (mToastTips != null) {
            mToastTips.showDisableTips();
        }
    }

    public void setDisableTips(int tipResId){
        // Created on first use; until then showDisableTips is a no-op.
        if (mToastTips == null) {
            mToastTips = new ToastDisableTips();
        }
        mToastTips.setDisableTips(tipResId);
    }

    public void setValue(String value) {
        setText(value);
    }

    public void setValue(int value) {
        setText(value);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // After the default click handling, listeners get a null new value, so every click reaches
        // them and they must accept null.
        callChangeListener(null);
    }
}
