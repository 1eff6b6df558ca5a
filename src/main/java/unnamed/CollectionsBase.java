package unnamed;

/**
 * Base of CollectionsKt; it adds nothing.
 */
class CollectionsBase {
}
