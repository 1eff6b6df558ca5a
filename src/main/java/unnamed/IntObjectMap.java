/*
 * Maps int keys to values in two parallel arrays kept sorted by key, so every lookup is a binary
 * search over the first size slots. A slot whose value is deletedMarker counts as empty: get
 * treats it as missing, put reuses it in place, and compact squeezes such slots out while
 * needsCompaction is set. size, keyAt and valueAt compact first, so their indices count only live
 * entries. append is a fast path for keys larger than the current last key.
 */
package unnamed;

public class IntObjectMap<E> implements Cloneable {
    /**
     * Sentinel for a deleted slot, compared by identity; it is private, so no stored value can
     * equal it.
     */
    private static final Object deletedMarker = new Object();
    private int[] keys;
    /**
     * When true, the arrays may hold marked slots that size still counts.
     */
    private boolean needsCompaction;
    private int size;
    private Object[] values;

    public IntObjectMap() {
        this(10);
    }

    public IntObjectMap(int initialCapacity) {
        this.needsCompaction = false;
        // A zero capacity shares the empty arrays from ArrayUtils, and the first insert grows
        // them.
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            int capacity = ArrayUtils.idealSize(initialCapacity);
            this.keys = new int[capacity];
            this.values = new Object[capacity];
        }
    }

    /**
     * Slides each live entry down to the next free position o, keeping key order, and nulls each
     * vacated value slot so it drops its reference; e.g., values [a, X, b] with X marked become
     * [a, b, null] and size 2.
     */
    private void compact() {
        int N = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int o = 0;
        for (int i = 0; i < N; i++) {
            Object val = values[i];
            if (val != deletedMarker) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }
        this.needsCompaction = false;
        this.size = o;
    }

    public void append(int key, E value) {
        int count = this.size;
        // A key not above the current last one would break sorted order, so it falls back to put,
        // which searches and shifts.
        if (count != 0 && key <= this.keys[count - 1]) {
            put(key, value);
            return;
        }
        // Compacting only when the arrays are full may free room and avoid growing them.
        if (this.needsCompaction && count >= this.keys.length) {
            compact();
        }
        int pos = this.size;
        if (pos >= this.keys.length) {
            // Grows to at least one slot past the current count and copies the whole old arrays.
            int n = ArrayUtils.idealSize(pos + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.size = pos + 1;
    }

    public void clear() {
        int n = this.size;
        Object[] values = this.values;
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }
        this.size = 0;
        this.needsCompaction = false;
    }

    @Override
    public IntObjectMap<E> clone() {
        try {
            // The arrays are copied so clone and original stop sharing storage; the stored values
            // themselves stay shared.
            IntObjectMap<E> clone = (IntObjectMap) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
            return clone;
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        // A negative index, or a found key whose slot is marked deleted, yields the caller's
        // default.
        return (i < 0 || this.values[i] == deletedMarker) ? valueIfKeyNotFound : (E) this.values[i];
    }

    public int keyAt(int index) {
        if (this.needsCompaction) {
            compact();
        }
        return this.keys[index];
    }

    public void put(int key, E value) {
        int i = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            this.values[i] = value;
            return;
        }
        // The search returns the complement of the insertion point when the key is missing; e.g.,
        // -3 means insert at index 2.
        int insertAt = ~i;
        int count = this.size;
        if (insertAt < count) {
            // A marked slot exactly where the key belongs is reused without shifting, and order
            // still holds.
            if (this.values[insertAt] == deletedMarker) {
                this.keys[insertAt] = key;
                this.values[insertAt] = value;
                return;
            }
        }
        if (this.needsCompaction && count >= this.keys.length) {
            compact();
            // Compaction moves entries, so the insertion point is searched again.
            insertAt = ~ArrayUtils.binarySearch(this.keys, this.size, key);
        }
        int n = this.size;
        if (n >= this.keys.length) {
            int capacity = ArrayUtils.idealSize(n + 1);
            int[] nkeys = new int[capacity];
            Object[] nvalues = new Object[capacity];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        int end = this.size;
        // Shifts entries from insertAt up one place; e.g., keys [1, 5, 9] with 7 inserted at index
        // 2 become [1, 5, 9, 9], then [1, 5, 7, 9].
        if (end - insertAt != 0) {
            int[] keyArray = this.keys;
            System.arraycopy(keyArray, insertAt, keyArray, insertAt + 1, end - insertAt);
            Object[] valueArray = this.values;
            System.arraycopy(valueArray, insertAt, valueArray, insertAt + 1, end - insertAt);
        }
        this.keys[insertAt] = key;
        this.values[insertAt] = value;
        this.size++;
    }

    public int size() {
        if (this.needsCompaction) {
            compact();
        }
        return this.size;
    }

    public E valueAt(int index) {
        if (this.needsCompaction) {
            compact();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop sees only live entries; the 28 characters per entry
        // only presizes the buffer.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // A map stored inside itself prints as "(this Map)" instead of recursing forever.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
