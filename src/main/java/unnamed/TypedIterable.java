package unnamed;

/**
 * An iterable whose elements CollectionsKt copies.
 */
public interface TypedIterable<T> extends Iterable<T> {
}
