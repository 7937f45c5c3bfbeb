/*
 * Click listener that starts the activity's search, which passes the activity's resource context
 * along as app search data.
 */
package miui.mihome.resourcebrowser.browse;

import android.view.View;

class SearchClickListener2 implements View.OnClickListener {
    final ResourceActivity activity;

    SearchClickListener2(ResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSearchRequested();
    }
}
