package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.internal.app.ActionBarImpl;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Stand-in for the ActionBarSherlock SherlockFragmentActivity (not served): a support
 * FragmentActivity with a Sherlock action bar, whose platform options menu and action modes it
 * hands on in Sherlock types.
 */
public class SherlockFragmentActivity extends FragmentActivity {
    private ActionBarImpl mActionBar;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBarImpl(this);
        }
        return mActionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        boolean show = onCreateOptionsMenu(new MenuWrapper(menu));
        return super.onCreateOptionsMenu(menu) || show;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        boolean show = onPrepareOptionsMenu(new MenuWrapper(menu));
        return super.onPrepareOptionsMenu(menu) && show;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItemWrapper(item)) || super.onOptionsItemSelected(item);
    }

    /** onCreateOptionsMenu in Sherlock types; answers whether to show the menu. */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /** onPrepareOptionsMenu in Sherlock types; answers whether to show the menu. */
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /** onOptionsItemSelected in Sherlock types; answers whether the item was handled. */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Runs callback's mode on the platform's action mode; null if none started. */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ModeWrapper[] holder = new ModeWrapper[1];
        android.view.ActionMode mode = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                holder[0] = new ModeWrapper(mode);
                return callback.onCreateActionMode(holder[0], new MenuWrapper(menu));
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                return callback.onPrepareActionMode(holder[0], new MenuWrapper(menu));
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item) {
                return callback.onActionItemClicked(holder[0], new MenuItemWrapper(item));
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                callback.onDestroyActionMode(holder[0]);
            }
        });
        return mode == null ? null : holder[0];
    }

    /** A platform action mode seen as a Sherlock one. */
    private static final class ModeWrapper extends ActionMode {
        private final android.view.ActionMode mMode;

        ModeWrapper(android.view.ActionMode mode) {
            mMode = mode;
        }

        @Override
        public void setTitle(CharSequence title) {
            mMode.setTitle(title);
        }

        @Override
        public void finish() {
            mMode.finish();
        }
    }
}
