package com.android.launcher2.gadget;

/** Stand-in for the older launcher's sliding-toggle listener: told each time the toggle changes. */
public interface SlidingButtonListener {
    void onCheckedChanged(boolean isChecked);
}
