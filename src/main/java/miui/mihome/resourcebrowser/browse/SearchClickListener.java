/*
 * Click listener that starts the search of its SearchResultActivity by calling onSearchRequested
 * on every click.
 */
package miui.mihome.resourcebrowser.browse;

import android.view.View;

class SearchClickListener implements android.view.View.OnClickListener {
    final SearchResultActivity activity;
    SearchClickListener(SearchResultActivity searchresultactivity) {
        super();
        activity = searchresultactivity;
    }

    @Override
    public void onClick(View view) {
        activity.onSearchRequested();
    }
}
