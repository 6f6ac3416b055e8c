/*
 * Stand-in for the colour helper of the onboarding library that OnboarderActivity was built on
 * (not served by a registry): the background colour of each page, resolved from its resource id.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

public final class PageColorHelper {
    private PageColorHelper() {
    }

    public static Integer[] getBackgroundColors(Context context, List<OnboarderPage> pages) {
        Integer[] colors = new Integer[pages.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(context, pages.get(i).getBackgroundColor());
        }
        return colors;
    }
}
