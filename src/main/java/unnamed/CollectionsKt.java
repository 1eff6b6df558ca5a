/*
 * Copies iterables into collections. toCollection appends each element to a destination the caller
 * supplies, toMutableList runs it with a new ArrayList, and toList hands that list to
 * ListUtils.optimizeReadOnlyList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class CollectionsKt extends CollectionsBase {
    /**
     * Elements are added in iteration order and the same destination is returned, so duplicates
     * stay unless the destination itself rejects them.
     */
    public static final <T, C extends Collection<? super T>> C toCollection(Iterable<? extends T> iterable, C destination) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Iterator<? extends T> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            destination.add(item);
        }
        return destination;
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        return ListUtils.optimizeReadOnlyList(toMutableList(iterable));
    }

    public static final <T> List<T> toMutableList(Iterable<? extends T> iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        return toCollection(iterable, new ArrayList<>());
    }
}
