/*
 * Fits a folder header text view to the split-screen layout when it is attached. Its top margin
 * becomes the header padding dimension times the landscape split scale, and its top and bottom
 * padding come from the edit-text padding dimensions.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.miui.home.R;
import com.miui.home.common.ui.ViewFunctions;
import com.miui.launcher.sosc.module.SoscEvent;

public class FolderSoscAnimHeaderView extends AppCompatTextView {

    private int mMarginTop;
    private int mPaddingTop;
    private int mPaddingBottom;

    public FolderSoscAnimHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.folder_edit_text_padding_top);
        // mPaddingTop starts at 0 and init() sets it to this same dimension, so the fit runs on
        // the first attach, or on an attach after the resource value changes; later attaches
        // return here.
        if (defaultPadding == mPaddingTop) {
            return;
        }
        init();
        //fit header marginTop,paddingTop,paddingBottom
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        //fit sosc title view and header view
        marginLayoutParams.topMargin = (int) (mMarginTop * SoscEvent.SOSC_PAD_LAYOUT_SCALE_LANDSCAPE);
        ViewFunctions.setViewPaddingTop(this, mPaddingTop);
        ViewFunctions.setViewPaddingBottom(this, mPaddingBottom);
    }

    private void init() {
        mMarginTop = getResources().getDimensionPixelSize(R.dimen.folder_header_padding_top);
        mPaddingTop = getResources().getDimensionPixelSize(R.dimen.folder_edit_text_padding_top);
        mPaddingBottom = getResources().getDimensionPixelSize(R.dimen.folder_edit_text_padding_bottom);
    }
}
