package com.miui.home.resourcebrowser.gallery;

import android.view.View;

/**
 * The save button: crops the picture to the highlight and saves it.
 */
class SaveClickListener implements View.OnClickListener {
    final CropImageActivity owner;

    SaveClickListener(CropImageActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.cropAndSave();
    }
}
