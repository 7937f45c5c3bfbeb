/*
 * Maps a label to its section heading for an alphabetic list. The constructor builds one immutable
 * ICU index from the user's locales, and each call queries it. Labels outside the index's normal
 * letter buckets get "#", their own uppercased first letter, or the shared misc label.
 */
package com.miui.home.launcher.compat;

import android.content.Context;
import android.icu.text.AlphabeticIndex;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Gives the index section (the letter bucket) of a label for the user's locales.
 */
public class AlphabeticIndexCompat {
    private static final String MID_DOT = "\u2219";

    private final AlphabeticIndex.ImmutableIndex mBaseIndex;
    private final String mDefaultMiscLabel;

    public AlphabeticIndexCompat(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale primary = locales.isEmpty() ? Locale.ENGLISH : locales.get(0);
        AlphabeticIndex indexBuilder = new AlphabeticIndex(primary);
        for (int i = 1; i < locales.size(); i++) {
            indexBuilder.addLabels(locales.get(i));
        }
        // English labels are added after every user locale, so Latin-script names still get letter
        // buckets.
        indexBuilder.addLabels(Locale.ENGLISH);
        mBaseIndex = indexBuilder.buildImmutableIndex();
        mDefaultMiscLabel = MID_DOT;
    }

    /** The section name of the label; labels outside every letter bucket get the misc label. */
    public String computeSectionName(CharSequence cs) {
        String s = cs == null ? "" : cs.toString().trim();
        if (s.isEmpty()) {
            return mDefaultMiscLabel;
        }
        AlphabeticIndex.Bucket<?> bucket = mBaseIndex.getBucket(mBaseIndex.getBucketIndex(s));
        String sectionName = bucket == null ? "" : bucket.getLabel();
        // A bucket label that is blank, or empty when there is no bucket, lets the first code
        // point decide. A digit gives "#", a letter gives itself uppercased in the default locale,
        // and anything else gives the misc label.
        if (sectionName.trim().isEmpty() && s.length() > 0) {
            int c = s.codePointAt(0);
            if (Character.isDigit(c)) {
                return "#";
            } else if (Character.isLetter(c)) {
                return new String(Character.toChars(c)).toUpperCase(Locale.getDefault());
            }
            return mDefaultMiscLabel;
        }
        // The bucket cannot be null here, because a null bucket leaves sectionName empty and
        // returns above. Underflow, overflow and inflow buckets all collapse into the misc label.
        if (bucket.getLabelType() != AlphabeticIndex.Bucket.LabelType.NORMAL) {
            return mDefaultMiscLabel;
        }
        return sectionName;
    }
}
