package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import unnamed.FragmentHelper;

/**
 * EditText preference that restyles its row when bound.
 */
public class StyledEditTextPreference extends EditTextPreference {
    /**
     * Constructs the edit-text preference.
     * 
     * @param context Context used to inflate preference view.
     */
    public StyledEditTextPreference(Context context) {
        super(context);
    }

    /**
     * Constructs the edit-text preference from XML attributes.
     * 
     * @param context Context used to inflate preference view.
     * @param attrs   XML attributes.
     */
    public StyledEditTextPreference(Context context, AttributeSet attrs) {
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
