package com.miui.mihome.common.network;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class ParamComparator implements Comparator {
    ParamComparator() {
    }

    public int compareByName(NameValuePair nameValuePair, NameValuePair nameValuePair2) {
        return nameValuePair.getName().compareTo(nameValuePair2.getName());
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareByName((NameValuePair) obj, (NameValuePair) obj2);
    }
}
