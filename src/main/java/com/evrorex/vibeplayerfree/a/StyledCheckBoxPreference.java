package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import unnamed.FragmentHelper;

/**
 * Checkbox preference that restyles its row and checkbox when bound.
 */
public class StyledCheckBoxPreference extends CheckBoxPreference {
    /**
     * Constructs the checkbox preference.
     * 
     * @param context Context used to inflate preference view.
     */
    public StyledCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * Constructs the checkbox preference from XML attributes.
     * 
     * @param context Context used to inflate preference view.
     * @param attrs   XML attributes.
     */
    public StyledCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The checkbox is styled first, then the row, on every bind, because recycled holders may
        // carry another row's styling.
        FragmentHelper.applyCheckBoxStyle(holder);
        // The flags and the value 50 are the same as in the other non-category preference rows, so
        // all rows match.
        FragmentHelper.applyRowStyle(holder, false, true, 50);
    }
}
