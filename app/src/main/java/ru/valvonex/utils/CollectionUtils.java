package ru.valvonex.utils;

import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The element at the index; null for no list or an index outside it. */
    public static <T> T get(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
