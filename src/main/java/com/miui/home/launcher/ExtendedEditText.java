package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The search box's text field: tells a listener when back is pressed while it has the keyboard,
 * and can hide the keyboard.
 */
public class ExtendedEditText extends EditText {
    private OnBackKeyListener mBackKeyListener;

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        mBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mBackKeyListener != null && mBackKeyListener.onBackKey()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void hideKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Told when back is pressed in the field; true when it handled it. */
    public interface OnBackKeyListener {
        boolean onBackKey();
    }
}
