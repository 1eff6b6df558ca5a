/*
 * Exposes one drawable resource id under a shared constant name.
 */
package unnamed;

public final class ResourceIds {
    public static final int resourceId = R.drawable.loaded_150px;
}
