package io.branch.search;

/** Stand-in for the search SDK's searchable entry of an app (not served): a text that leads to the app. */
public class PackageEntry {
    public final String packageName;
    public final long userSerial;
    public final String text;

    public PackageEntry(String packageName, long userSerial, String text) {
        this.packageName = packageName;
        this.userSerial = userSerial;
        this.text = text;
    }
}
