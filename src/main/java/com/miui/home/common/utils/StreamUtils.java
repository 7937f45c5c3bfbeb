/*
 * Collection helpers built on java.util.stream: a sequential stream over any Collection, in-place
 * removal by predicate or by a pairwise duplicate test, and list conversion by cast or by mapping
 * function.
 */
package com.miui.home.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Spliterators;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class StreamUtils {
    public static <T> Stream<T> stream(Collection<T> list) {
        // 16 is Spliterator.ORDERED, so the encounter order follows the collection's iterator.
        return StreamSupport.stream(Spliterators.spliterator(list, 16), false);
    }

    /**
     * Removes every element that matches predicate; matches are dropped, not kept. Matches are
     * gathered first and removed afterwards, so the collection is not changed while it is being
     * streamed.
     */
    public static <T> void filterCollection(Collection<T> list, Predicate<T> predicate) {
        if (list == null || predicate == null) {
            return;
        }
        List<T> remove = new ArrayList<>();
        stream(list).filter(predicate).forEach(t -> remove.add(t));
        list.removeAll(remove);
    }

    /**
     * Compares each ordered pair of distinct references, and when isFirstDup(item, other) is true,
     * other is marked for removal. If a and b are duplicates of each other, a marks b; b, already
     * marked, does not mark a, so only a remains. This makes n² calls.
     */
    public static <T> void removeDuplicates(Collection<T> list, BiFunction<T, T, Boolean> isFirstDup) {
        List<T> toRemove = new ArrayList<>();
        if (list != null) {
            if (isFirstDup == null) {
                return;
            }
            for (T item : list) {
                for (T other : list) {
                    // An item already marked for removal does not mark others
                    if (item != other && !toRemove.contains(item) && (isFirstDup.apply(item, other)).booleanValue()) {
                        toRemove.add(other);
                    }
                }
            }
            list.removeAll(toRemove);
        }
    }

    public static <T, R> List<R> covertToInfo(List<T> data) {
        // The cast to R is unchecked, so no conversion happens. A wrong element type surfaces only
        // where an element is used as R.
        return data.stream().map(e -> (R) e).collect(Collectors.toList());
    }

    public static <T, R> List<R> covertToInfo(Collection<T> data) {
        return data.stream().map(e -> (R) e).collect(Collectors.toList());
    }

    public static <T, R> List<R> covertToInfo(List<T> data, Function<T, R> setData) {
        return data.stream().map(t -> setData.apply(t)).collect(Collectors.toList());
    }
}
