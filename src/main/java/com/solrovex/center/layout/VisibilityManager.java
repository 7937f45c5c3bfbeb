/*
 * Shows or hides views according to integer values in system settings, and keeps them in step as
 * those settings change. registerView parses a key spec, stores the view under its settings key in
 * _keyViewMap and applies its visibility at once. A SettingsObserver, registered in the
 * constructor on all of Settings.System, re-applies every registered view whenever any setting
 * changes.
 */
package com.solrovex.center.layout;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.PortUtil;

public class VisibilityManager {
    private final Context _context;
    private final Map<String, Set<ViewVisibilityConfig>> _keyViewMap =
            new HashMap<String, Set<ViewVisibilityConfig>>();

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so observer callbacks run
     * on that thread; the constructor needs a thread with a Looper.
     */
    private final Handler _handler = new Handler();

    public VisibilityManager(Context context) {
        this._context = context;
        // Passing true also reports changes under descendant URIs, so a change to any single
        // system setting reaches onChange.
        context.getContentResolver().registerContentObserver(
            Settings.System.CONTENT_URI, true, new SettingsObserver(_handler));
    }

    // Input format: "key visibleValue [defaultValue]".
    public void registerView(View view, String key) {
        String[] strings = key.split(" ");

        String dbKey = strings[0];
        // The visible value is required: a spec holding only a key throws
        // ArrayIndexOutOfBoundsException. "a 1 0" shows the view only while setting a equals 1,
        // reading 0 when it is unset.
        int visibleValue = Integer.parseInt(strings[1]);
        int defValue = 0;
        if (strings.length > 2)
            defValue = Integer.parseInt(strings[2]);
        Set<ViewVisibilityConfig> views = _keyViewMap.get(dbKey);
        if (views == null) {
            // ViewVisibilityConfig does not override equals, so registering the same view twice
            // adds two entries.
            views = new HashSet<>();
            _keyViewMap.put(dbKey, views);
        }
        views.add(new ViewVisibilityConfig(view, visibleValue, defValue));
        updateViewVisibility(view, dbKey, visibleValue, defValue);
    }

    private void updateViewVisibility(View view, String dbKey, int visibleValue, int defValue) {
        int value = PortUtil.getInt(_context.getContentResolver(),
                dbKey, defValue);
        // Any value other than visibleValue gives GONE rather than INVISIBLE, so the hidden view
        // takes no layout space.
        view.setVisibility(value == visibleValue ? View.VISIBLE : View.GONE);
    }

    private void updateViewsForKey(String dbKey) {
        Set<ViewVisibilityConfig> views = _keyViewMap.get(dbKey);
        if (views == null)
            return;
        for (ViewVisibilityConfig config : views)
            updateViewVisibility(config.view, dbKey, config.visibleValue, config.defaultValue);
    }

    private static class ViewVisibilityConfig {
        View view;
        int visibleValue;
        int defaultValue;

        ViewVisibilityConfig(View view, int visibleValue, int defaultValue) {
            this.view = view;
            this.visibleValue = visibleValue;
            this.defaultValue = defaultValue;
        }
    }

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver(android.os.Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // onChange(boolean) does not say which setting changed, so every registered key is
            // refreshed.
            for (String key : _keyViewMap.keySet())
                updateViewsForKey(key);
        }
    }
}
