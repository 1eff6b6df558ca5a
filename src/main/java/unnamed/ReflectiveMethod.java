/*
 * Subclass of ReflectiveMember that passes every constructor argument straight up.
 */
package unnamed;

public class ReflectiveMethod extends ReflectiveMember {
    public ReflectiveMethod(Object constructor, Class owner, String name, String signature, int flags) {
        super(constructor, owner, name, signature, flags);
    }
}
