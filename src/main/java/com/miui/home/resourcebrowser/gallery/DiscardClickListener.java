package com.miui.home.resourcebrowser.gallery;

import android.app.Activity;
import android.view.View;

/**
 * The discard button: leaves the crop screen without a picture.
 */
class DiscardClickListener implements View.OnClickListener {
    final CropImageActivity owner;

    DiscardClickListener(CropImageActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.setResult(Activity.RESULT_CANCELED);
        owner.finish();
    }
}
