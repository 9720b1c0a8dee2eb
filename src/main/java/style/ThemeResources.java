/*
 * Holds the app theme's style resource id as a single shared constant.
 */
package style;

import com.bravovex.stopwatch.R;

public abstract class ThemeResources {
    public static final int styleResId = R.style.AppTheme;
}
