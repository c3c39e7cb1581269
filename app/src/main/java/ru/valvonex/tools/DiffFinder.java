/*
 * Compares two sequences by integer keys and lists the positions that moved or were inserted, or
 * lists every element as removed or inserted when one side is empty. The generic entry point first
 * turns caller keys into dense ids with getUniqKeys, so the id arrays can index lookup tables
 * directly, and then hands them to the int-array diff. That diff sorts copies of both id arrays,
 * builds key-to-position tables with getIndexes, marks shared ids with findIntersects and walks
 * the new array once. Result objects compare by exact class and indices.
 */
package ru.valvonex.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiffFinder {

    public static class Diff {

        public final int Ind;

        public Diff(final int ind) {
            Ind = ind;
        }

        @Override
        public String toString() {
            return "Diff{" +
                    "Ind=" + Ind +
                    '}';
        }

        /**
         * Using getClass() instead of instanceof means an Inserted and a Removed at the same index
         * are not equal.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Diff diff = (Diff) o;

            return Ind == diff.Ind;
        }

        @Override
        public int hashCode() {
            return Ind;
        }
    }

    public static class Inserted extends Diff {
        public Inserted(int ind) {
            super(ind);
        }
    }

    public static class Removed extends Diff {
        public Removed(final int ind) {
            super(ind);
        }
    }

    public static class Changed extends Diff {
        public Changed(final int ind) {
            super(ind);
        }
    }

    public static class Moved extends Diff {
        public final int IndTo;

        public Moved(final int ind, final int indTo) {
            super(ind);
            IndTo = indTo;
        }

        @Override
        public String toString() {
            return "Moved{" +
                    "Ind=" + Ind +
                    ", IndTo=" + IndTo +
                    '}';
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // super.equals already checks the exact class and Ind, so only IndTo is left to
            // compare.
            if (!super.equals(o)) return false;

            final Moved moved = (Moved) o;

            return IndTo == moved.IndTo;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + IndTo;
            return result;
        }
    }

    /**
     * Every key is looked up in a map built from both arrays, so get never misses and unboxing
     * cannot fail. Example: old keys [7, 9] and new keys [9, 4] map 7 to 0, 9 to 1 and 4 to 2,
     * giving [0, 1] and [1, 2].
     */
    public static <T> List<Diff> diff(final T[] oldArr, final T[] newArr, final DiffKey<T> key) {
        final Map<Integer, Integer> uniqKeys = getUniqKeys(oldArr, newArr, key);

        final int[] oldNumeric = new int[oldArr.length];
        final int[] newNumeric = new int[newArr.length];
        for (int i = 0; i < oldArr.length; i++) {
            oldNumeric[i] = uniqKeys.get(key.key(oldArr[i]));
        }
        for (int i = 0; i < newArr.length; i++) {
            newNumeric[i] = uniqKeys.get(key.key(newArr[i]));
        }
        return diff(oldNumeric, newNumeric);
    }

    /**
     * Assigns ids 0, 1, 2 and so on in order of first appearance, old array first. The largest id
     * is therefore one less than the count of distinct keys, which keeps the lookup tables small
     * whatever the raw key values are.
     */
    public static <T> Map<Integer, Integer> getUniqKeys(final T[] oldArr, final T[] newArr, final DiffKey<T> key) {
        final Map<Integer, Integer> uniqKeys = new HashMap<>();
        int count = 0;

        for (int i = 0; i < oldArr.length; i++) {
            final int k = key.key(oldArr[i]);
            if (!uniqKeys.containsKey(k)) {
                uniqKeys.put(k, count++);
            }
        }
        for (int i = 0; i < newArr.length; i++) {
            final int k = key.key(newArr[i]);
            if (!uniqKeys.containsKey(k)) {
                uniqKeys.put(k, count++);
            }
        }
        return uniqKeys;
    }

    public static interface DiffKey<T> {
        int key(T t);
    }

    /**
     * Keys must be non-negative because they index the lookup tables directly. The dense ids from
     * getUniqKeys meet this.
     */
    public static List<Diff> diff(final int[] oldKeys, final int[] newKeys) {
        final List<Diff> res = new ArrayList<>();

        if (oldKeys.length == 0 && newKeys.length == 0)
            return res;

        if (oldKeys.length > 0 && newKeys.length == 0) {
            for (int i = 0, z = oldKeys.length; i < z; i++) {
                res.add(new Removed(i));
            }
            return res;
        }

        if (oldKeys.length == 0 && newKeys.length > 0) {
            for (int i = 0, z = newKeys.length; i < z; i++) {
                res.add(new Inserted(i));
            }
            return res;
        }

        final int[] oldSortedKeys = sort(oldKeys);
        final int[] newSortedKeys = sort(newKeys);
        // The last element of each sorted copy is its largest key, and that value sizes the
        // position table.
        final int[] indsByOldKeys = getIndexes(oldKeys, oldSortedKeys[oldSortedKeys.length - 1]);
        final int[] indsByNewKeys = getIndexes(newKeys, newSortedKeys[newSortedKeys.length - 1]);
        final boolean[] intersect = findIntersects(oldSortedKeys, newSortedKeys);

        // Example: old [0, 1, 2] and new [1, 0, 3]. Keys 0 and 1 are shared, and the new positions
        // are 0 for key 1, 1 for key 0 and 2 for key 3. The loop yields Moved(1, 0), Moved(0, 1)
        // and Inserted(2). Keys that keep their position add no entry.
        for (int i = 0, z = newKeys.length; i < z; i++) {
            final int key = newKeys[i];
            if (intersect[key]) {
                final int oldInd = indsByOldKeys[key];
                final int newInd = indsByNewKeys[key];
                if (oldInd != newInd) {
                    res.add(new Moved(oldInd, newInd));
                }
            } else {
                res.add(new Inserted(i));
            }
        }
        return res;
    }

    /**
     * Maps each key to the position of its last occurrence. Keys that never occur keep their own
     * value from the identity fill. For keys [2, 0, 2] and max 2 the table starts as [0, 1, 2] and
     * ends as [1, 1, 2].
     */
    public static int[] getIndexes(final int[] keys, final int max) {
        final int[] res = createIntsGrowingArr(max + 1);

        for (int i = 0; i < keys.length; i++) {
            res[keys[i]] = i;
        }
        return res;
    }

    public static int[] createIntsGrowingArr(final int size) {
        final int[] res = new int[size];
        for (int i = 0, z = res.length; i < z; i++) {
            res[i] = i;
        }
        return res;
    }

    /**
     * Merge-walks two ascending, non-empty arrays and marks every value found in both. The table
     * reaches the larger maximum, so keys from either side can index it. For [0, 1, 2] and [1, 2,
     * 3] it returns [false, true, true, false].
     */
    public static boolean[] findIntersects(final int[] sortedKeys1, final int[] sortedKeys2) {
        final int length = Math.max(sortedKeys1[sortedKeys1.length - 1], sortedKeys2[sortedKeys2.length - 1]) + 1;
        final boolean[] res = new boolean[length];
        for (int i = 0, j = 0; i < sortedKeys1.length && j < sortedKeys2.length; ) {
            if (sortedKeys1[i] < sortedKeys2[j]) {
                i++;
                continue;
            } else if (sortedKeys1[i] == sortedKeys2[j]) {
                res[sortedKeys1[i]] = true;
                i++;
            }
            j++;
        }
        return res;
    }

    /**
     * Sorts a copy, which leaves the caller's key order intact for the later walk over newKeys.
     */
    public static int[] sort(final int[] keys) {
        final int[] res = Arrays.copyOf(keys, keys.length);
        Arrays.sort(res);

        return res;
    }
}
