package ru.valvonex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The element at the index; null for no list or an index outside it. */
    public static <T> T get(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static <T> boolean notEmpty(Collection<T> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static int getLength(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Whether any element passes the check. */
    public static <T> boolean any(Collection<T> collection, Predicate<T> check) {
        if (collection != null) {
            for (T item : collection) {
                if (check.test(item)) return true;
            }
        }
        return false;
    }

    /** Whether the list has a first element and it passes the check. */
    public static <T> boolean checkFirst(List<T> list, Predicate<T> check) {
        return list != null && !list.isEmpty() && check.test(list.get(0));
    }

    /** The index of the first element that passes the check; -1 for none. */
    public static <T> int indexOfAccepted(List<T> list, Predicate<T> check) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (check.test(list.get(i))) return i;
        }
        return -1;
    }

    public static <T> T getLast(List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Adds the items to the list; an item equal (by the comparator) to one in it replaces that one
     * when change is set, and is left out otherwise.
     */
    public static <T> void appendUniqOrChange(boolean change, List<T> list, T[] items, Comparator<T> comparator) {
        for (T item : items) {
            int found = -1;
            for (int i = 0; i < list.size(); i++) {
                if (comparator.compare(list.get(i), item) == 0) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                list.add(item);
            } else if (change) {
                list.set(found, item);
            }
        }
    }

    /** A sorted copy of the list that may be read while it changes. */
    public static <T> List<T> getSortedCopyOnWriteList(List<T> list, Comparator<T> comparator) {
        final List<T> sorted = new ArrayList<>(list);
        Collections.sort(sorted, comparator);
        return new CopyOnWriteArrayList<>(sorted);
    }

    /** The elements that pass the check, in order. */
    public static <T> List<T> filter(Collection<T> collection, Predicate<T> check) {
        final List<T> kept = new ArrayList<>();
        if (collection != null) {
            for (T item : collection) {
                if (check.test(item)) kept.add(item);
            }
        }
        return kept;
    }
}
