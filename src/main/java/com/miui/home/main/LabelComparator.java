/*
 * Orders ResolveInfo items by comparing their labels with a Collator for the default locale. Each
 * label is loaded through the package manager on every comparison, so sorting loads labels many
 * times.
 */
package com.miui.home.main;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders activities by their label as the current language sorts text.
 */
class LabelComparator implements Comparator<Object> {
    private final PackageManager mPackageManager;
    private final Collator mCollator = Collator.getInstance();

    LabelComparator(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    @Override
    public int compare(Object a, Object b) {
        CharSequence labelA = ((ResolveInfo) a).loadLabel(mPackageManager);
        CharSequence labelB = ((ResolveInfo) b).loadLabel(mPackageManager);
        // String.valueOf turns a null label into the text "null" instead of passing null to the
        // collator.
        return mCollator.compare(String.valueOf(labelA), String.valueOf(labelB));
    }
}
