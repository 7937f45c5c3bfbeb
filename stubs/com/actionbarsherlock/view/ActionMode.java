package com.actionbarsherlock.view;

/** Stand-in for the ActionBarSherlock action mode (not served): a contextual bar with its own menu. */
public abstract class ActionMode {
    public abstract void setTitle(CharSequence title);

    /** Ends the mode; its callback hears onDestroyActionMode. */
    public abstract void finish();

    /** Builds and answers for the mode's menu. */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
