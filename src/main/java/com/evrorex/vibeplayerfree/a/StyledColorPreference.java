package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

import unnamed.FragmentHelper;

/**
 * Color preference that restyles its row when bound while keeping
 * color-picker behavior.
 */
public class StyledColorPreference extends ColorPreferenceCompat {
    /**
     * Constructs a color preference from XML attributes.
     * 
     * @param context Context used to inflate the preference.
     * @param attrs   XML attributes.
     */
    public StyledColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Row styling is applied after super so the color swatch set up by the base class is
        // already bound.
        FragmentHelper.applyRowStyle(holder, false, true, 50);
    }
}
