/*
 * Seek bar for the drawer background alpha that runs inverted, with progress equal to 255 minus
 * alpha. It starts from the stored alpha and passes each change, turned back into alpha, to its
 * single optional listener.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.miui.home.launcher.view.LabelSeekBar;

public class DrawerBackgroundAlphaSeekBar extends LabelSeekBar {

    public DrawerBackgroundAlphaSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Max is set before progress so the starting value is not clamped: a stored alpha of 55
        // gives progress 200, which is above the default maximum of 100.
        this.setMax(255);
        this.setProgress(255- AllAppsSettingHelper.getInstance().getBackgroundAlpha());
    }

    public int getCurrentSetAlphaValue() {
        // Progress 200 gives alpha 55, and progress 0 gives 255.
        return 255- getProgress();
    }

    private DrawerBackgroundAlphaChangeListener mListener;

    public void setDrawerBackgroundAlphaChangeListener(DrawerBackgroundAlphaChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (mListener != null) {
            mListener.onDrawerBackgroundAlphaChange(getCurrentSetAlphaValue());
        }
    }

    public interface DrawerBackgroundAlphaChangeListener {
        //range:[0,255]
        void onDrawerBackgroundAlphaChange(int alpha);
    }
}
