package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import unnamed.FragmentHelper;

/**
 * Basic preference that restyles its row when bound.
 */
public class StyledPreference extends Preference {
    /**
     * Constructs the preference.
     * 
     * @param context Context used to inflate preference view.
     */
    public StyledPreference(Context context) {
        super(context);
    }

    /**
     * Constructs the preference from XML attributes.
     * 
     * @param context Context used to inflate preference view.
     * @param attrs   XML attributes.
     */
    public StyledPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Styling runs after super on each bind, so it overrides the default binding on recycled
        // views.
        FragmentHelper.applyRowStyle(holder, false, true, 50);
    }
}
