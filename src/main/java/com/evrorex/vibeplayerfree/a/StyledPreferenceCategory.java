package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import unnamed.FragmentHelper;

/**
 * Category preference that restyles its row when bound.
 */
public class StyledPreferenceCategory extends PreferenceCategory {
    /**
     * Constructs the preference category.
     * 
     * @param context Context used to inflate category view.
     */
    public StyledPreferenceCategory(Context context) {
        super(context);
    }

    /**
     * Constructs the preference category from XML attributes.
     * 
     * @param context Context used to inflate category view.
     * @param attrs   XML attributes.
     */
    public StyledPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs the preference category from XML attributes and default style.
     * 
     * @param context      Context used to inflate category view.
     * @param attrs        XML attributes.
     * @param defStyleAttr Default style attribute.
     */
    public StyledPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        // The three-argument constructor is available so that a caller can pass a default style
        // attribute.
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The first flag is true only here, for category headers; every item preference passes
        // false, with the other arguments unchanged.
        FragmentHelper.applyRowStyle(holder, true, true, 50);
    }
}
