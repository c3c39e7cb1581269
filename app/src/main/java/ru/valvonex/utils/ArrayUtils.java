/*
 * Array helpers for callers that may pass null. Most methods treat a null array as empty: lengths
 * are 0, searches fail, and loops run no times. Methods that build arrays create them through
 * reflection, so the result has a real runtime element type rather than Object[]. Some helpers
 * return their input or null unchanged instead of a copy.
 */
package ru.valvonex.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Array helpers that take null as an empty array. */
public final class ArrayUtils {
    public static final int[] EMPTY_INT_ARRAY = new int[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object array) {
        // Array.getLength works on any array, primitive ones too; a non-array argument throws
        // IllegalArgumentException.
        return array == null || Array.getLength(array) == 0;
    }

    public static boolean notEmpty(Object array) {
        return !isEmpty(array);
    }

    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    public static int sizeOf(Object[] array) {
        return getLength(array);
    }

    public static boolean inRange(Object array, int index) {
        return index >= 0 && index < getLength(array);
    }

    public static <T> T get(T[] array, int index) {
        return inRange(array, index) ? array[index] : null;
    }

    /** True when the array is empty or holds only nulls. */
    public static boolean isDeepEmpty(Object[] array) {
        return getFirstNotNull(array) == null;
    }

    public static <T> T getFirstNotNull(T[] array) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] != null) {
                return array[i];
            }
        }
        return null;
    }

    /** The first non-null element at the index or below it. */
    public static <T> T getFirstNotNullDown(T[] array, int index) {
        // The start is clamped to the last element: with length 5 and index 9, it starts at 4. A
        // negative index or a null array skips the loop and gives null.
        for (int i = Math.min(index, getLength(array) - 1); i >= 0; i--) {
            if (array[i] != null) {
                return array[i];
            }
        }
        return null;
    }

    public static <T> T find(T[] array, Checker<T> checker) {
        final int index = indexOfAccepted(array, checker);
        // indexOfAccepted gives -1 for no match or a null array, and then null is returned.
        return index < 0 ? null : array[index];
    }

    public static <T> boolean any(T[] array, Checker<T> checker) {
        return indexOfAccepted(array, checker) >= 0;
    }

    public static <T> int indexOfAccepted(T[] array, Checker<T> checker) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (checker.accept(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /** True when the array holds this very object. */
    public static boolean containsInstance(Object[] array, Object object) {
        for (int i = 0; array != null && i < array.length; i++) {
            // Compares with ==, so an equal but distinct object does not count.
            if (array[i] == object) {
                return true;
            }
        }
        return false;
    }

    public static <T> T[] clone(T[] array) {
        return array == null ? null : array.clone();
    }

    public static <T> T[] concat(T[] first, T[] second) {
        if (first == null || second == null) {
            // When one side is null, the other is returned as is, not copied; both null give null.
            return first == null ? second : first;
        }
        // copyOf keeps first's runtime type and pads with nulls, which arraycopy then fills: [a,b]
        // + [c] gives [a,b,null], then [a,b,c].
        final T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** The elements from the index to the end. */
    public static <T> T[] subArray(T[] array, int from) {
        // Clamping keeps an out-of-range start valid: length 3, from 5 calls copyOfRange(3, 3) and
        // gives an empty array.
        return Arrays.copyOfRange(array, Math.min(from, array.length), array.length);
    }

    /** The index of the first element equal to the value, or -1. */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static <T> T[] remove(T[] array, int index) {
        if (!inRange(array, index)) {
            // An out-of-range index or a null array returns the same array untouched.
            return array;
        }
        final List<T> list = asModifiableList(array);
        list.remove(index);
        // A zero-length copy carries the input's runtime type, so toArray builds a result of that
        // type, not an Object[].
        return list.toArray(Arrays.copyOf(array, 0));
    }

    public static <T> List<T> asModifiableList(T[] array) {
        // Copying into an ArrayList matters because Arrays.asList is fixed-size and would reject
        // remove.
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> collection, Class<T> type) {
        // The array is sized to the collection, so toArray fills it in place of allocating a new
        // one.
        return collection == null ? null : collection.toArray((T[]) Array.newInstance(type, collection.size()));
    }

    /** The array's class is that of the first element; null for an empty collection, whose class is unknown. */
    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<T> collection) {
        // The type comes from the first element's exact class, e.g. a List<Number> starting with
        // an Integer yields an Integer[].
        return collection == null || collection.isEmpty() ? null : toArray(collection, (Class<T>) collection.iterator().next().getClass());
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] of(Class<T> type, int size, IntFunction<T> maker) {
        // Array.newInstance creates an array of the real component type, so the cast to T[] holds
        // at runtime.
        final T[] array = (T[]) Array.newInstance(type, size);
        for (int i = 0; i < size; i++) {
            array[i] = maker.apply(i);
        }
        return array;
    }

    public static <T> int sum(T[] array, ToIntFunction<T> value) {
        int sum = 0;
        for (int i = 0; array != null && i < array.length; i++) {
            // The total is an int and wraps past Integer.MAX_VALUE, as Java int addition does.
            sum += value.applyAsInt(array[i]);
        }
        return sum;
    }

    /** How many elements equal the value. */
    public static int sumBoolean(boolean[] array, boolean value) {
        int sum = 0;
        for (int i = 0; array != null && i < array.length; i++) {
            // Counts matches: [true, false, true] with value true gives 2.
            sum += array[i] == value ? 1 : 0;
        }
        return sum;
    }

    /** Same length and each pair of elements compares as 0 (Comparable), or both null. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Comparable> boolean isEqualByCompare(T[] first, T[] second) {
        if (first == null || second == null) {
            return first == second;
        }
        if (first.length != second.length) {
            return false;
        }
        // nullsFirst lets null elements compare without compareTo: null with null is 0, and null
        // with a value is not. Equality follows compareTo, not equals, so BigDecimal 1.0 and 1.00
        // count as equal.
        final Comparator<T> comparator = Comparator.nullsFirst(Comparator.naturalOrder());
        for (int i = 0; i < first.length; i++) {
            if (comparator.compare(first[i], second[i]) != 0) {
                return false;
            }
        }
        return true;
    }

    /** The values joined by spaces, e.g. "a 1 null"; empty for none. */
    public static String toString(Object[] values) {
        final StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                // A space goes before every element except the first; a null element appends as
                // "null".
                sb.append(i > 0 ? " " : "").append(values[i]);
            }
        }
        return sb.toString();
    }

    public static int[] toPrimitive(List<Integer> values) {
        final int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            // Each Integer is unboxed, so a null element throws NullPointerException.
            result[i] = values.get(i);
        }
        return result;
    }

    /** The collection's elements in an array, in their natural order. */
    public static <T extends Comparable<? super T>> T[] toArrayAndSort(Collection<T> collection, Class<T> type) {
        final T[] array = toArray(collection, type);
        // Sorts the new array in place by compareTo; the collection itself is left in its order.
        java.util.Arrays.sort(array);
        return array;
    }

    /** The elements that pass the check, in order. */
    public static <T> T[] filter(T[] array, Checker<T> checker) {
        if (array == null) return null;
        final List<T> kept = new java.util.ArrayList<>();
        for (T item : array) {
            if (checker.accept(item)) kept.add(item);
        }
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), kept.size());
        return kept.toArray(result);
    }

    /** Each element transformed, in order; null for a null or empty array. */
    @SuppressWarnings("unchecked")
    public static <T, R> R[] flatMap(T[] array, Transform<T, R> transform) {
        if (isEmpty(array)) {
            return null;
        }
        final Object first = transform.transform(array[0]);
        // The result's element class is that of the first transformed value; storing a later value
        // of another class throws ArrayStoreException.
        final R[] result = (R[]) Array.newInstance(first.getClass(), array.length);
        result[0] = (R) first;
        for (int i = 1; i < array.length; i++) {
            result[i] = transform.transform(array[i]);
        }
        return result;
    }
}
