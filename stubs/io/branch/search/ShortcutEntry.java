package io.branch.search;

/** Stand-in for the search SDK's shortcut record (not served). */
public class ShortcutEntry {
    public final String packageName;
    public final Long userId;
    public final String id;
    public final String signature;
    public final String label;
    public final int rank;
    public final boolean dynamic;

    public ShortcutEntry(String packageName, Long userId, String id, String signature, String label, int rank,
            boolean dynamic) {
        this.packageName = packageName;
        this.userId = userId;
        this.id = id;
        this.signature = signature;
        this.label = label;
        this.rank = rank;
        this.dynamic = dynamic;
    }
}
