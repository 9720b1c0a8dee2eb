package style;

public abstract class ThemeResources {
    /**
     * A public static final int, so readers inline it at compile time.
     */
    public static final int styleResId = 2131886178;
}
