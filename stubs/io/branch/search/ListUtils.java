package io.branch.search;

import java.util.List;

/** Stand-in for the search SDK's list helper (not served): picks items from a list. */
public class ListUtils {
    /** The list's first item, or null when the list is null or empty. */
    public static <T> T firstItem(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
