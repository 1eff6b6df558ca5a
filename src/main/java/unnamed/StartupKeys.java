package unnamed;

public final class StartupKeys {
    /**
     * The string resource whose value marks an initializer in the provider's metadata.
     */
    public static final int a = R.string.androidx_startup;
}
