package miui.mihome.resourcebrowser.browse;

/**
 * Reloads the list when another sub-recommendation is selected.
 */
class RecommendFilterListener implements FilterAdapter.OnSelectedListener {
    final OnlineResourceListFragment owner;

    RecommendFilterListener(OnlineResourceListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSelected(int position) {
        owner.reloadWithSelection();
    }
}
