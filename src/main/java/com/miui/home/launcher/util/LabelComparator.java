package com.miui.home.launcher.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders labels as the current language sorts text; labels that start with a letter or digit
 * come before labels that start with anything else.
 */
public class LabelComparator implements Comparator<String> {
    private final Collator mCollator = Collator.getInstance();

    @Override
    public int compare(String titleA, String titleB) {
        boolean aStartsWithLetter = titleA.length() > 0 && Character.isLetterOrDigit(titleA.codePointAt(0));
        boolean bStartsWithLetter = titleB.length() > 0 && Character.isLetterOrDigit(titleB.codePointAt(0));
        if (aStartsWithLetter && !bStartsWithLetter) {
            return -1;
        } else if (!aStartsWithLetter && bStartsWithLetter) {
            return 1;
        }
        return mCollator.compare(titleA, titleB);
    }
}
