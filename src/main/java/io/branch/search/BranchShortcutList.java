/*
 * Holds the shortcuts of one package and user as ShortcutEntry records. Callers construct it with
 * the package name, a fallback label and a user id, call add once per ShortcutInfo, and read the
 * accumulated entries through getShortcuts.
 */
package io.branch.search;

import android.content.pm.ShortcutInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects {@link ShortcutInfo} items as {@link ShortcutEntry} records.
 */
public class BranchShortcutList {

    public final String packageName;
    public final String fallbackLabel;
    public final Long userId;
    public final List<ShortcutEntry> shortcuts = new ArrayList<>();

    public BranchShortcutList(String packageName, String fallbackLabel, Long userId) {
        this.packageName = packageName;
        this.fallbackLabel = fallbackLabel;
        this.userId = userId;
    }

    public List<ShortcutEntry> getShortcuts() { return Collections.unmodifiableList(shortcuts); }

    /**
     * The label is the short label, else the long label when the short one is empty, else
     * fallbackLabel.
     */
    public void add(ShortcutInfo s) {
        CharSequence raw = s.getShortLabel();
        if(TextUtils.isEmpty(raw)) {
            raw = s.getLongLabel();
        }
        if(TextUtils.isEmpty(raw)) {
            raw = fallbackLabel;
        }

        // The id's SHA-256 digest, as lowercase hex from Util.sha256Hex, is stored next to the raw
        // id in each entry.
        final String sig = Util.sha256Hex(s.getId());
        shortcuts.add(
                new ShortcutEntry(
                        packageName,
                        userId,
                        s.getId(),
                        sig,
                        raw.toString(),
                        s.getRank(),
                        s.isDynamic()));;
    }

}
