package com.android.thememanager.view;

/**
 * Told where the slider's knob is, from 0 (left end) to 1 (right end).
 */
public interface SliderListener {
    void onSliderMoved(float position);
}
