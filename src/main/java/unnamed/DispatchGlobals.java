/*
 * Holds the flags value passed with a scheduled block.
 */
package unnamed;

final class DispatchGlobals {
    /**
     * Flags of an ordinary, non-blocking block.
     */
    static final int DEFAULT_FLAGS = 0;
}
