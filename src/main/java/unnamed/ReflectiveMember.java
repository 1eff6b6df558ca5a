/*
 * Stores its five constructor arguments unchanged in protected final fields for subclasses; it
 * does no reflection and checks nothing itself.
 */
package unnamed;

/**
 * A member found by reflection: keeps what it was created with.
 */
public class ReflectiveMember {
    protected final Object constructor;
    protected final Class owner;
    protected final String name;
    protected final String signature;
    protected final int flags;

    public ReflectiveMember(Object constructor, Class owner, String name, String signature, int flags) {
        this.constructor = constructor;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
