package miui.resourcebrowser.view;

import android.view.View;

/**
 * The apply button: picks the resource for a picker, applies it otherwise.
 */
class ApplyClickListener implements View.OnClickListener {
    final ResourceOperationView owner;

    ApplyClickListener(ResourceOperationView view) {
        owner = view;
    }

    @Override
    public void onClick(View view) {
        owner.disableBriefly(view);
        if (view.getTag() == ResourceOperationView.State.PICK) {
            owner.pick();
        } else {
            owner.apply();
        }
    }
}
