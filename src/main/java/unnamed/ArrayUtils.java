/*
 * Sizing and binary search helpers for int arrays whose live part is a prefix.
 */
package unnamed;

import java.util.Arrays;

/**
 * Array helpers for IntObjectMap.
 */
final class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * The capacity to allocate for need entries: the next power of two, at least 4, so that
     * appending one by one grows rarely.
     */
    static int idealSize(int need) {
        int size = 4;
        // Doubles from 4: need 5 gives 8, need 0 gives 4.
        while (size < need) {
            size *= 2;
        }
        return size;
    }

    /**
     * The index of key in array[0..size), or ~insertion point when it is missing.
     */
    static int binarySearch(int[] array, int size, int key) {
        // The first size entries must be sorted ascending; for {2, 5, 9} and key 6 the result is
        // -3.
        return Arrays.binarySearch(array, 0, size, key);
    }
}
