/*
 * Replaces empty and one-element lists with compact immutable ones.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

final class ListUtils {
    /**
     * An empty list for none, a one-element list for one, else the list itself.
     */
    static <T> List<T> optimizeReadOnlyList(List<T> list) {
        switch (list.size()) {
            case 0:
                return Collections.emptyList();
            case 1:
                return Collections.singletonList(list.get(0));
            default:
                // Returned as is, so later changes to the caller's list show through.
                return list;
        }
    }
}
