package miui.mihome.resourcebrowser.browse;

/**
 * Reloads the list when another category is selected.
 */
class CategoryFilterListener implements FilterAdapter.OnSelectedListener {
    final OnlineResourceListFragment owner;

    CategoryFilterListener(OnlineResourceListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSelected(int position) {
        owner.reloadWithSelection();
    }
}
