package unnamed;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceViewHolder;

/**
 * Styles the settings screens' preference lists and rows with the settings colours of
 * ThemeSettings.
 */
public class FragmentHelper {

    /**
     * Drops the list dividers, so the rows sit on the themed window background alone.
     */
    public static void stylePreferenceFragment(PreferenceFragmentCompat fragment) {
        // Called from onCreate too, before the list exists: the divider is then left as it is.
        if (fragment.getListView() != null) fragment.setDivider(null);
    }

    /**
     * Colours the title with the category or main text colour and the summary with the sub text
     * colour. With dimWhenDisabled, a disabled row keeps disabledAlphaPercent of each colour's
     * alpha.
     */
    public static void applyRowStyle(PreferenceViewHolder holder, boolean isCategory, boolean dimWhenDisabled, int disabledAlphaPercent) {
        boolean dim = dimWhenDisabled && !holder.itemView.isEnabled();
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (title != null) title.setTextColor(rowColor(isCategory ? ThemeSettings.categoryTextColor : ThemeSettings.mainTextColor, dim, disabledAlphaPercent));
        if (summary != null) summary.setTextColor(rowColor(ThemeSettings.subTextColor, dim, disabledAlphaPercent));
    }

    private static int rowColor(int color, boolean dim, int alphaPercent) {
        return dim ? ColorUtils.setAlphaComponent(color, android.graphics.Color.alpha(color) * alphaPercent / 100) : color;
    }

    /**
     * Tints the row's checkbox with the category text colour.
     */
    public static void applyCheckBoxStyle(PreferenceViewHolder holder) {
        View checkBox = holder.findViewById(android.R.id.checkbox);
        if (checkBox instanceof CompoundButton) CompoundButtonCompat.setButtonTintList((CompoundButton) checkBox, ColorStateList.valueOf(ThemeSettings.categoryTextColor));
    }
}
