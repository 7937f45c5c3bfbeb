/*
 * Orders request parameters by name with case-sensitive String.compareTo, so "Z" sorts before "a".
 * buildSignature uses it, and equal names compare as zero.
 */
package com.miui.mihome.common.network;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class ParamComparator implements Comparator {
    ParamComparator() {
    }

    public int compareByName(NameValuePair first, NameValuePair second) {
        return first.getName().compareTo(second.getName());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByName((NameValuePair) first, (NameValuePair) second);
    }
}
