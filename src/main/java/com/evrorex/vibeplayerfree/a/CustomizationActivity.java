/*
 * Hosts a theme customization screen made of one activity and ten nested PreferenceFragmentCompat
 * screens, each inflating its own XML resource and attaching change listeners to its preferences.
 * Most listeners copy the new value into a static field of ThemeSettings, the state shared with
 * the rest of the app. Some also repaint at once, through ThemeSettings.applyThemeToAll on the
 * window and toolbar, or through ActivityThemeHelper on the whole activity. Navigation starts at
 * MainFragment; clicks on preferences that name a fragment reach onPreferenceStartFragment, which
 * swaps the new screen into pref_content and pushes it on the back stack. Up and back pop that
 * stack, and when it is empty they finish the activity. The general screen also enables or
 * disables its background preferences to match the chosen background mode, and stores a picked
 * background image.
 */
package com.evrorex.vibeplayerfree.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evrorex.vibeplayerfree.R;
import com.google.android.material.snackbar.Snackbar;

import unnamed.PlaceholderImages;
import unnamed.FragmentHelper;
import unnamed.ActivityThemeHelper;
import unnamed.ImageIntents;
import unnamed.SafeIntParser;
import unnamed.AppState;
import unnamed.ThemeSettings;

/**
 * Implementing OnPreferenceStartFragmentCallback lets PreferenceFragmentCompat hand
 * fragment-opening clicks to this activity, which decides how sub-screens are shown. The activity
 * keeps only one field, the toolbar. Every theme value lives in ThemeSettings and in the default
 * SharedPreferences, which the fragments write through their preferences.
 */
public class CustomizationActivity extends androidx.appcompat.app.AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{

    /**
     * This class represents the main fragment.
     *
     */
    public static class MainFragment extends PreferenceFragmentCompat

    {

        /**
         * Root screen. It sets both AppState flags to true before inflating customize_preferences,
         * and it does so on every creation, including re-creation from saved state. It attaches no
         * listeners of its own.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            AppState.playbackStarted = true;

            AppState.themeChanged = true;

            // The rootKey is passed through unchanged, so a non-null key builds only the
            // sub-screen with that key from this resource instead of the top-level screen.
            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_preferences, rootKey);

        }


        /**
         * By this lifecycle point the fragment's view hierarchy exists, so
         * FragmentHelper.stylePreferenceFragment runs after super and can act on it. The nine
         * other fragments below repeat this same pair of calls in the same order.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the general fragment.
     *
     */
    public static class GeneralCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The six background preferences are kept as fields, unlike the other preferences, because
         * applyBackgroundOption and setPreferenceEnabledStates change their enabled state outside
         * the local scope of onCreatePreferences. All six must be assigned before the first
         * applyBackgroundOption call; otherwise setEnabled would be called on null.
         */
        private StyledColorPreference backgroundColorPref;

        private StyledColorPreference gradientColorOnePref;

        private StyledColorPreference gradientColorTwoPref;

        private StyledColorPreference gradientColorThreePref;

        /**
         * This is a plain Preference that works through a click listener rather than a change
         * listener. Its summary shows the stored image string, or None when no image has been
         * chosen.
         */
        private Preference backgroundImagePref;

        private StyledListPreference gradientDirectionPref;

        /**
         * Instantiates all preferences from a suitable XML resource.
         *
         * @param savedInstanceState If the Fragment is being re-created from
         *                           a previous saved state, this is the state.
         * @param rootKey The preference hierarchy rooted at
         *                PreferenceScreen with the given key, or null to use
         *                the top-level PreferenceScreen.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            // The XML is inflated first because every findPreference below depends on it. A key
            // missing from the resource makes findPreference return null, and the setOn...Listener
            // call that follows then throws NullPointerException.
            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_general_preferences, rootKey);

            // The stored background mode is read before any listener is attached. It falls back to
            // "0" when the key is absent, so a fresh install starts in solid-color mode, case 0 of
            // applyBackgroundOption. The value is applied only at the end of this method, once all
            // background fields are assigned.
            int selectedBackgroundOptionIndex = SafeIntParser.parseOrZero(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_background_option", "0"));

            // Kept in a local so that the status bar and placeholder track number preferences can
            // be removed from this category on API levels below 21.
            PreferenceCategory appCategory = getPreferenceScreen().findPreference("pref_customize_app_category");

            StyledColorPreference toolbarColorPref = findPreference("pref_toolbar_color");

            // Declared final because the toolbar color listener captures it and writes a derived
            // shade into it.
            final StyledColorPreference statusBarColorPref = findPreference("pref_statusbar_color");

            // A toolbar color change does more than store a value. It copies the color to the tab
            // layout, passes a derived shade to the status bar preference, and repaints the
            // toolbar. On API 21 and up it may also suggest hiding view shadows.
            toolbarColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    // Most listeners in these fragments compare the key with the key of the
                    // preference they are registered on, so the check passes for the changes they
                    // receive. Returning true, as every listener here does, tells the preference
                    // library to accept newValue and persist it.
                    if ("pref_toolbar_color".equals(preference.getKey()))

                    {

                        // The unboxing cast throws ClassCastException if StyledColorPreference
                        // hands over anything but an Integer. The same holds for the many similar
                        // casts below.
                        ThemeSettings.toolbarColor = (int) newValue;

                        // The shade comes from scaleBrightness with factor 0.8. It is computed
                        // from ThemeSettings.toolbarColor, which was updated on the line above, so
                        // it uses the new color.
                        int darkerStatusBarBackColor = PlaceholderImages.scaleBrightness(ThemeSettings.toolbarColor, 0.8D);

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        SharedPreferences.Editor editor = pref.edit();

                        // The tab layout color is written straight to SharedPreferences under
                        // pref_tablayout_color, which bypasses TabsCustomizationFragment's
                        // listener. The stored tab color and ThemeSettings.tabLayoutColor, set
                        // just below, both end up equal to the new toolbar color. A later choice
                        // on the tabs screen overrides both.
                        editor.putInt("pref_tablayout_color", ThemeSettings.toolbarColor);

                        editor.apply();

                        ThemeSettings.tabLayoutColor = ThemeSettings.toolbarColor;

                        // The status bar preference is set to the darker shade. saveValue stores it
                        // and calls its own listener, which updates ThemeSettings.statusBarColor.
                        statusBarColorPref.saveValue(darkerStatusBarBackColor);

                        // Repaints using the activity window and the toolbar view found by id,
                        // passed as the second and fourth arguments; the other three arguments are
                        // null. It runs after the tab and status bar values have been handed on.
                        ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, getActivity().findViewById(com.evrorex.vibeplayerfree.R.id.toolbar), null, null, null);


                        // The shadow recommendation is offered only on API 21 and up. These are
                        // the same levels on which OtherCustomizationFragment keeps its
                        // hide-shadows preference.
                        if (Build.VERSION.SDK_INT >= 21)

                        {

                            // The flag defaults to true, so the dialog can keep appearing until
                            // the user taps the neutral button in showRecommendationDialog, which
                            // stores false under this same key.
                            boolean isShadowRecommendationEnabled = pref.getBoolean("pref_views_hide_shadows_recommendation_enabled", true);


                            if (isShadowRecommendationEnabled)

                            {

                                boolean isDarkColor = PlaceholderImages.isDarkColor(ThemeSettings.toolbarColor);


                                // When isDarkColor reports true, the listener returns true here.
                                // The color change is still accepted; only the dialog is skipped.
                                // When it reports false, control falls through to
                                // showRecommendationDialog.
                                if (isDarkColor)

                                {

                                    return true;

                                }


                                showRecommendationDialog();

                            }

                        }

                    }


                    return true;

                }

            });


            StyledColorPreference toolbarIconsTextColorsPref = findPreference("pref_toolbar_icons_text_colors");

            toolbarIconsTextColorsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    if ("pref_toolbar_icons_text_colors".equals(preference.getKey()))
                    {
                        ThemeSettings.toolbarIconColor = (int) newValue;
                        // The live toolbar is restyled with the new icon color.
                        // invalidateOptionsMenu then makes the activity rebuild its menu through
                        // onCreateOptionsMenu, where tintToolbarIcons applies the updated color to
                        // the menu items.
                        Toolbar toolbar = getActivity().findViewById(com.evrorex.vibeplayerfree.R.id.toolbar);
                        ThemeSettings.styleToolbar(toolbar, false, true);
                        getActivity().invalidateOptionsMenu();
                    }
                    return true;
                }
            });

            StyledColorPreference contextualActionBarBackgroundColor = findPreference("pref_contextual_action_bar_background_color");

            contextualActionBarBackgroundColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_contextual_action_bar_background_color".equals(preference.getKey()))

                    {

                        // Only the static field changes here and nothing is repainted. The new
                        // value takes effect wherever ThemeSettings.actionModeBackgroundColor is
                        // read next.
                        ThemeSettings.actionModeBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference toolbarIconsTextColorsActionBarPref = findPreference("pref_contextual_action_bar_icons_text_colors");

            toolbarIconsTextColorsActionBarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_contextual_action_bar_icons_text_colors".equals(preference.getKey()))

                    {

                        ThemeSettings.actionModeIconColor = (int) newValue;

                    }


                    return true;

                }

            });


            // Below API 21 this preference is removed from its category at the end of
            // onCreatePreferences, but the listener is still registered here. If it is called at
            // those levels, the body does nothing and the listener still returns true.
            statusBarColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_statusbar_color".equals(preference.getKey()))

                    {

                        if (Build.VERSION.SDK_INT >= 21)

                        {

                            ThemeSettings.statusBarColor = (int) newValue;

                            // Repaints only the window; the toolbar argument is null because the
                            // toolbar color is unchanged.
                            ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

                        }

                    }


                    return true;

                }

            });


            // From here down to the show-case view preference, the listeners only store the value
            // in ThemeSettings without repainting, except the navigation bar listener, which also
            // repaints the window.
            StyledColorPreference mainTextColorPref = findPreference("pref_recyclerview_main_text_color");

            mainTextColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_recyclerview_main_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.recyclerViewMainTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference subTextColorPref = findPreference("pref_recyclerview_sub_text_color");

            subTextColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_recyclerview_sub_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.recyclerViewSubTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference expandableMenuTextColorPref = findPreference("pref_expandable_menu_actions_color");

            expandableMenuTextColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_expandable_menu_actions_color".equals(preference.getKey()))

                    {

                        ThemeSettings.expandableMenuActionsColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference thumbnailIconColorPref = findPreference("pref_thumbnail_icon_color");

            thumbnailIconColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_thumbnail_icon_color".equals(preference.getKey()))

                    {

                        ThemeSettings.thumbnailIconColor = (int) newValue;

                    }


                    return true;

                }

            });


            // Kept in a local because it is removed from appCategory below API 21 at the end of
            // this method.
            final StyledColorPreference placeholderTrackNumberColorPref = findPreference("pref_placeholder_track_number_text_color");

            placeholderTrackNumberColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_placeholder_track_number_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.placeholderTrackNumberTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference snackBarTextColorPref = findPreference("pref_snackbar_text_color");

            snackBarTextColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_snackbar_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.snackbarTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference snackBarBackgroundColorPref = findPreference("pref_snackbar_background_color");

            snackBarBackgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_snackbar_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.snackbarBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference navigationBarBackgroundColorPref = findPreference("pref_navigation_bar_background_color");

            navigationBarBackgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_navigation_bar_background_color".equals(preference.getKey()))

                    {

                        // The value is copied into a local so it can be adjusted before it reaches
                        // ThemeSettings and the stored preference.
                        int newColor = (int) newValue;


                        // 0xFF000001 is stored and used as plain opaque black
                        if (newColor == -16777215)

                        {

                            // -16777215 is 0xFF000001; subtracting 1 gives -16777216, which is
                            // 0xFF000000. Every other color skips this branch unchanged, including
                            // 0xFF000000 itself.
                            newColor -= 1;


                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

                            SharedPreferences.Editor editor = pref.edit();

                            // The adjusted color is stored under the preference's own key.
                            editor.putInt("pref_navigation_bar_background_color", newColor);

                            editor.apply();

                        }


                        // Both branches reach this line, so ThemeSettings and the window repaint
                        // receive the adjusted color when the branch ran, and the picked color
                        // otherwise.
                        ThemeSettings.navigationBarBackgroundColor = newColor;


                        ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            StyledColorPreference showCaseViewBackgroundColorPref = findPreference("pref_show_case_view_background_color");

            showCaseViewBackgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_show_case_view_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.showCaseBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            // This list sets the background mode, which decides which of the six background
            // preferences can be edited.
            StyledListPreference backgroundOptionPref = getPreferenceScreen().findPreference("pref_background_option");

            // The summary is set to the label of the current entry. The listener below refreshes
            // it by hand on every change.
            backgroundOptionPref.setSummary(backgroundOptionPref.getEntry());

            backgroundOptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    // newValue arrives as the entry value string. The parsed number is used both
                    // as the mode for applyBackgroundOption and as an index into getEntries(), so
                    // entry values must be the 0-based positions of their entries. For example,
                    // value "2" must label the third entry.
                    int backgroundOption = SafeIntParser.parseOrZero((String) newValue);



                    ThemeSettings.backgroundOption = backgroundOption;


                    // Enabled states are updated before the repaint, so the screen matches the new
                    // mode at once. A number other than 0, 1 or 2 leaves the enabled states as
                    // they were.
                    applyBackgroundOption(backgroundOption);


                    StyledListPreference listPreference = (StyledListPreference) preference;

                    preference.setSummary(listPreference.getEntries()[backgroundOption]);

                    ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);


                    return true;

                }

            });


            // Assigned to the field, not to a local, so that applyBackgroundOption can toggle it
            // later.
            backgroundColorPref = findPreference("pref_background_color");

            backgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.backgroundColor = (int) newValue;

                        // The window is repainted as soon as the solid background color changes.
                        ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            // The three gradient stop preferences follow the same pattern: store the color in
            // ThemeSettings, then repaint the window. All three are editable only in mode 1.
            gradientColorOnePref = findPreference("pref_background_gradient_color_one");

            gradientColorOnePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_background_gradient_color_one".equals(preference.getKey()))

                    {

                        ThemeSettings.gradientColorOne = (int) newValue;

                        ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientColorTwoPref = findPreference("pref_background_gradient_color_two");

            gradientColorTwoPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_background_gradient_color_two".equals(preference.getKey()))

                    {

                        ThemeSettings.gradientColorTwo = (int) newValue;

                        ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientColorThreePref = findPreference("pref_background_gradient_color_three");

            gradientColorThreePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_background_gradient_color_three".equals(preference.getKey()))

                    {

                        ThemeSettings.gradientColorThree = (int) newValue;

                        ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientDirectionPref = getPreferenceScreen().findPreference("pref_background_gradient_direction");

            // The summary is set to the current direction label. The listener refreshes it by hand
            // after each change.
            gradientDirectionPref.setSummary(gradientDirectionPref.getEntry());

            gradientDirectionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    int gradientDirection = SafeIntParser.parseOrZero((String) newValue);


                    ThemeSettings.gradientDirection = gradientDirection;


                    // setGradientOrientation receives the parsed index after the static field has
                    // been set. The summary lookup that follows needs the same 0-based value
                    // convention as the background mode list.
                    ThemeSettings.setGradientOrientation(gradientDirection);


                    StyledListPreference listPreference = (StyledListPreference) preference;

                    preference.setSummary(listPreference.getEntries()[gradientDirection]);

                    ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);


                    return true;

                }

            });


            backgroundImagePref = getPreferenceScreen().findPreference("pref_background_image");

            // Null means no image has been chosen, and the summary then reads None. Otherwise it
            // shows the stored image string.
            String backgroundImagePath = ThemeSettings.backgroundImage == null ? "None" : ThemeSettings.backgroundImage;

            backgroundImagePref.setSummary(backgroundImagePath);

            backgroundImagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()

            {

                @Override
                public boolean onPreferenceClick(Preference preference)

                {

                    // The listener returns true so the click counts as handled and no other click
                    // handling runs for this preference.
                    pickBackgroundImage();

                    return true;

                }

            });


            // The saved mode is applied last, after all six background fields have been assigned.
            // Moving this call earlier would reach fields that are still null.
            applyBackgroundOption(selectedBackgroundOptionIndex);


            // Below API 21 the status bar and placeholder track number entries are taken off the
            // screen, even though their listeners were attached above.
            if (Build.VERSION.SDK_INT < 21)

            {

                appCategory.removePreference(statusBarColorPref);

                appCategory.removePreference(placeholderTrackNumberColorPref);

            }

        }


        /**
         * Starts the image picker with request code 1, the same code onActivityResult checks. Any
         * exception while building or starting the Intent, such as an ActivityNotFoundException
         * when no app can handle it, turns into a long snackbar on the pref_content view. Nothing
         * is stored in that case.
         */
        private void pickBackgroundImage()

        {

            try

            {

                Intent pickerIntent = ImageIntents.createPickerIntent(getContext());

                startActivityForResult(pickerIntent, 1);

            }

            catch (Exception e)

            {

                ThemeSettings.makeSnackbar(getActivity().findViewById(com.evrorex.vibeplayerfree.R.id.pref_content),

                        com.evrorex.vibeplayerfree.R.string.pref_background_image_picker_failed, Snackbar.LENGTH_LONG).show();

            }

        }


        /**
         * Steps run in order: convert the picked URI to a string, rewrite documents-provider image
         * URIs, persist the string, update ThemeSettings, update the summary, then repaint, so the
         * repaint sees the new path.
         */
        private void saveBackgroundImage(Intent data)

        {

            // A successful result without an Intent or without its data is ignored, and nothing is stored.
            if (data == null || data.getData() == null)

            {

                return;

            }


            Uri backgroundImagePath = data.getData();

            // String.valueOf gives the Uri's full string form, which the prefix test and the
            // replacement below work on.
            String backgroundImage = String.valueOf(backgroundImagePath);

            String contentPath = "content://com.android.providers.media.documents/document/image%3A";


            // Turns a documents provider image URI into a media store URI
            if (backgroundImage.contains(contentPath))

            {

                String mediaImagePrefix = "content://media/external/images/media/";


                backgroundImage = backgroundImage.replace(contentPath, mediaImagePrefix);

            }


            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

            SharedPreferences.Editor editor = pref.edit();

            // The string is persisted under pref_background_image, the same key the preference
            // uses, so the choice survives restarts. ThemeSettings.backgroundImage and the summary
            // then take the same string.
            editor.putString("pref_background_image", backgroundImage);

            editor.apply();


            ThemeSettings.backgroundImage = backgroundImage;

            backgroundImagePref.setSummary(backgroundImage);

            ThemeSettings.applyThemeToAll(getResources(), getActivity().getWindow(), null, null, null, null, null);

        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)

        {

            // Saving happens only for request code 1 with RESULT_OK. A cancelled pick or any other
            // request skips it, and super is called in every case.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK)

            {

                saveBackgroundImage(data);

            }


            super.onActivityResult(requestCode, resultCode, data);

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }


        /**
         * Maps the mode to enabled flags: 0 enables the solid color only; 1 enables the three
         * gradient colors and the direction; 2 enables the image only. Any other number matches no
         * case and changes nothing.
         */
        private void applyBackgroundOption(int selectedBackgroundOptionIndex)

        {

            switch (selectedBackgroundOptionIndex)

            {

                case 1:

                    setPreferenceEnabledStates(false, true, true, true, true, false);

                    break;


                case 2:

                    setPreferenceEnabledStates(false, false, false, false, false, true);

                    break;


                case 0:

                    setPreferenceEnabledStates(true, false, false, false, false, false);

                    break;

            }

        }


        /**
         * The flags are positional, in this order: solid color, gradient one, gradient two,
         * gradient three, direction, image. Disabled preferences stay on screen but cannot be
         * edited.
         */
        private void setPreferenceEnabledStates(boolean solidColor, boolean grad1, boolean grad2,

                                                boolean grad3, boolean gradDir, boolean image)

        {

            backgroundColorPref.setEnabled(solidColor);

            gradientColorOnePref.setEnabled(grad1);

            gradientColorTwoPref.setEnabled(grad2);

            gradientColorThreePref.setEnabled(grad3);

            gradientDirectionPref.setEnabled(gradDir);

            backgroundImagePref.setEnabled(image);

        }

        /**
         * Called from the toolbar color listener. All three buttons close the dialog. Only the
         * neutral button changes state: it stores false for the recommendation flag that the
         * toolbar listener reads, so the dialog is not offered again.
         */
        private void showRecommendationDialog()

        {

            // Built with ThemeSettings.alertDialogStyle so the dialog follows the customized
            // dialog style.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),

                    ThemeSettings.alertDialogStyle);


            builder.setTitle(com.evrorex.vibeplayerfree.R.string.dialogue_reminder_title);

            builder.setMessage(com.evrorex.vibeplayerfree.R.string.dialog_views_hide_shadows_recommendation_message);

            // Because the dialog is cancelable, back or a touch outside closes it without changing
            // the flag.
            builder.setCancelable(true);


            // The positive button's handler is empty; the AlertDialog closes itself when the
            // button is tapped.
            builder.setPositiveButton(com.evrorex.vibeplayerfree.R.string.dialogue_ok,

                    new DialogInterface.OnClickListener()

                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)

                        {

                        }

                    });


            builder.setNegativeButton(com.evrorex.vibeplayerfree.R.string.dialogue_cancel,

                    new DialogInterface.OnClickListener()

                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)

                        {

                            dialog.cancel();

                        }

                    });


            builder.setNeutralButton(com.evrorex.vibeplayerfree.R.string.dialogue_hide,

                    new DialogInterface.OnClickListener()

                    {

                        @Override
                        public void onClick(DialogInterface dialog, int id)

                        {

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                            SharedPreferences.Editor editor = preferences.edit();

                            // This writes the same key the toolbar listener reads with a default
                            // of true.
                            editor.putBoolean("pref_views_hide_shadows_recommendation_enabled", false);

                            editor.apply();

                        }

                    });


            builder.show();

        }

    }


    /**
     * This class represents the Playback fragment
     *
     */
    public static class PlaybackCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The player control view screen stores each color in ThemeSettings and repaints nothing.
         * Two listeners do more: the full background color shows a snackbar, and the playback
         * icons color is copied into the play/pause preference.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_playback_preferences, rootKey);


            StyledColorPreference mainTextColorPref = findPreference("pref_playercontrolview_main_text_color");

            mainTextColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_main_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlMainTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference subTextColorPref = findPreference("pref_playercontrolview_sub_text_color");

            subTextColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_sub_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlSubTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference backgroundColorPref = findPreference("pref_playercontrolview_background_color");

            backgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference fullBackgroundColorPref = findPreference("pref_playercontrolview_full_background_color");

            fullBackgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_full_background_color".equals(preference.getKey()))

                    {

                        // After storing the color, the listener shows a long snackbar reminder on
                        // pref_content, the container the activity swaps fragments into.
                        ThemeSettings.playerControlFullBackgroundColor = (int) newValue;


                        Activity activity = getActivity();

                        View content = activity.findViewById(com.evrorex.vibeplayerfree.R.id.pref_content);

                        int message = com.evrorex.vibeplayerfree.R.string.pref_playercontrolview_albums_colors_reminder;

                        ThemeSettings.makeSnackbar(content, message, Snackbar.LENGTH_LONG).show();

                    }


                    return true;

                }

            });


            StyledColorPreference thumbnailIconColorPref = findPreference("pref_playercontrolview_thumbnail_icon_color");

            thumbnailIconColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_thumbnail_icon_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlThumbnailIconColor = (int) newValue;

                    }


                    return true;

                }

            });

            // Both preferences are looked up before either listener is attached because the
            // playback icons listener writes into the play/pause preference.
            StyledColorPreference playbackIconsColorPref =
                    findPreference("pref_playercontrolview_playback_icons_color");

            StyledColorPreference playPauseIconsColorPref =
                    findPreference("pref_playercontrolview_play_pause_icons_color");

            playbackIconsColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_playback_icons_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlPlaybackIconsColor = (int) newValue;

                        // saveValue copies the new playback icons color into the play/pause
                        // preference, so picking a playback icons color also sets the play/pause
                        // icons to match. A later separate play/pause choice can make them differ
                        // again.
                        playPauseIconsColorPref.saveValue((int) newValue);

                    }


                    return true;

                }

            });


            // This listener stores only the play/pause color. It does not write back to the
            // playback icons preference.
            playPauseIconsColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_play_pause_icons_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlPlayPauseIconsColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference timersPlayerControlViewPref = findPreference("pref_playercontrolview_timers_color");

            timersPlayerControlViewPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_timers_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlTimersColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference seekBarPlayerControlViewPref = findPreference("pref_playercontrolview_seekbar_color");

            seekBarPlayerControlViewPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_seekbar_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlSeekbarColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference playerControlViewOptionsIconsColorPref =

                    findPreference("pref_playercontrolview_options_icons_color");

            playerControlViewOptionsIconsColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_playercontrolview_options_icons_color".equals(preference.getKey()))

                    {

                        ThemeSettings.playerControlOptionsIconsColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the equalizer fragment
     *
     */
    public static class EqualizerCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The equalizer screen has two seekbar color preferences, each stored in ThemeSettings
         * without a repaint.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_equalizer_preferences, rootKey);


            StyledColorPreference equalizerPresetSeekBarsColorPref = findPreference("pref_equalizer_preset_seekbars_color");

            equalizerPresetSeekBarsColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_equalizer_preset_seekbars_color".equals(preference.getKey()))

                    {

                        ThemeSettings.equalizerPresetSeekbarsColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference equalizerEffectsSeekBarsColorPref = findPreference("pref_equalizer_effects_seekbars_color");

            equalizerEffectsSeekBarsColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_equalizer_effects_seekbars_color".equals(preference.getKey()))

                    {

                        ThemeSettings.equalizerEffectsSeekbarsColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the navigation drawer fragment
     *
     */
    public static class DrawerCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The navigation drawer screen has three color preferences, each stored in ThemeSettings
         * without a repaint.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_drawer_preferences, rootKey);


            StyledColorPreference textColorPref = findPreference("pref_navigationview_icons_text_color");

            textColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_navigationview_icons_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.navigationViewIconsTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference backColorPref = findPreference("pref_navigationview_background_color");

            backColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_navigationview_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.navigationViewBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference headerBackgroundColorPref = findPreference("pref_navigationview_header_background_color");

            headerBackgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_navigationview_header_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.navigationViewHeaderBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the tabs fragment
     *
     */
    public static class TabsCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The tabs screen has four color preferences, each stored in ThemeSettings without a
         * repaint.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_tabs_preferences, rootKey);


            StyledColorPreference textNormalColorPref = findPreference("pref_tablayout_text_color");

            textNormalColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_tablayout_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.tabLayoutTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference textSelectedColorPref = findPreference("pref_tablayout_selected_text_color");

            textSelectedColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_tablayout_selected_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.tabLayoutSelectedTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            // pref_tablayout_color is also written directly by the toolbar color listener in
            // GeneralCustomizationFragment. A toolbar color change therefore resets it, and a
            // choice made here afterwards overrides that.
            StyledColorPreference backColorPref = findPreference("pref_tablayout_color");

            backColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_tablayout_color".equals(preference.getKey()))

                    {

                        ThemeSettings.tabLayoutColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference indicatorPref = findPreference("pref_tablayout_indicator_color");

            indicatorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_tablayout_indicator_color".equals(preference.getKey()))

                    {

                        ThemeSettings.tabLayoutIndicatorColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the settings fragment
     *
     */
    public static class SettingsCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * Unlike most other screens, each color change here is followed by
         * ActivityThemeHelper.refreshTheme on the host activity.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_settings_preferences, rootKey);


            StyledColorPreference settingsCategoryTextColor = findPreference("pref_settings_category_text_color");

            settingsCategoryTextColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_settings_category_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.categoryTextColor = (int) newValue;


                        // The refresh runs after the static field has been set, so it picks up the
                        // new color.
                        ActivityThemeHelper.refreshTheme(getActivity());

                    }


                    return true;

                }

            });


            StyledColorPreference settingsTitleColor = findPreference("pref_settings_main_text_color");

            settingsTitleColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_settings_main_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.mainTextColor = (int) newValue;


                        ActivityThemeHelper.refreshTheme(getActivity());

                    }


                    return true;

                }

            });


            StyledColorPreference settingsSummaryColor = findPreference("pref_settings_sub_text_color");

            settingsSummaryColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_settings_sub_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.subTextColor = (int) newValue;


                        ActivityThemeHelper.refreshTheme(getActivity());

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the header fragment
     *
     */
    public static class HeaderCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The cover header screen has six color preferences, each stored in ThemeSettings without
         * a repaint.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_header_preferences, rootKey);


            StyledColorPreference headerMainTextColor = findPreference("pref_cover_header_details_main_text");

            headerMainTextColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_cover_header_details_main_text".equals(preference.getKey()))

                    {

                        ThemeSettings.coverHeaderMainTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference headerSubTextColor = findPreference("pref_cover_header_details_sub_text_color");

            headerSubTextColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_cover_header_details_sub_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.coverHeaderSubTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference headerOtherTextsColor = findPreference("pref_cover_header_details_other_texts_color");

            headerOtherTextsColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_cover_header_details_other_texts_color".equals(preference.getKey()))

                    {

                        ThemeSettings.coverHeaderOtherTextsColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference headerBackgroundColor = findPreference("pref_cover_header_toolbar_background_color");

            headerBackgroundColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_cover_header_toolbar_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.coverHeaderToolbarBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference headerDetailsBackgroundColor = findPreference("pref_cover_header_details_background_color");

            headerDetailsBackgroundColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_cover_header_details_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.coverHeaderBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });



            StyledColorPreference headerColorPref = findPreference("pref_cover_header_details_options_color");

            headerColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_cover_header_details_options_color".equals(preference.getKey()))

                    {

                        ThemeSettings.coverHeaderOptionsColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the creation kit fragment (maker)
     *
     */
    public static class MakerCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * The creation kit screen has two color preferences, each stored in ThemeSettings without
         * a repaint.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_maker_preferences, rootKey);


            StyledColorPreference textColorPref = findPreference("pref_creation_kit_text_color");

            textColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_creation_kit_text_color".equals(preference.getKey()))

                    {

                        ThemeSettings.creationKitTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            StyledColorPreference buttonsBackgroundColorPref =
                    findPreference("pref_creation_kit_buttons_background_color");

            buttonsBackgroundColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    if ("pref_creation_kit_buttons_background_color".equals(preference.getKey()))

                    {

                        ThemeSettings.creationKitButtonsBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the other settings fragment.
     *
     */
    public static class OtherCustomizationFragment extends PreferenceFragmentCompat
    {

        /**
         * This screen mixes two boolean options with a popup menu style list. The style list is
         * the only one that refreshes the activity immediately.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)

        {

            setPreferencesFromResource(com.evrorex.vibeplayerfree.R.xml.customize_other_preferences, rootKey);


            // Kept in a local so the hide-shadows preference can be removed below API 21.
            PreferenceCategory otherCategory =
                    getPreferenceScreen().findPreference("pref_customize_other_category");

            Preference alwaysHideShadowsPref =
                    getPreferenceScreen().findPreference("pref_views_hide_shadows");

            alwaysHideShadowsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    // The unboxing cast needs the preference to deliver a Boolean; any other type
                    // throws ClassCastException. The same applies to the gradient placeholders
                    // listener below.
                    ThemeSettings.hideViewShadows = (boolean) newValue;

                    return true;

                }

            });


            StyledCheckBoxPreference gradientBackgroundPlaceholderPref =
                    getPreferenceScreen().findPreference("pref_gradient_placeholders");

            gradientBackgroundPlaceholderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    ThemeSettings.gradientPlaceholders = (boolean) newValue;

                    return true;

                }

            });


            StyledListPreference styleListPreference =
                    getPreferenceScreen().findPreference("pref_popup_menus_style");

            // The summary starts as the current style label and is refreshed by hand in the
            // listener.
            styleListPreference.setSummary(styleListPreference.getEntry());

            styleListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()

            {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)

                {

                    // The parsed index is used in this order: it is stored in ThemeSettings,
                    // turned into styles by applyPopupStyles, and then the activity's popup menu
                    // theme and general theme are refreshed so they read the new styles. The
                    // summary lookup uses the same index, so the entry values must be 0-based
                    // positions.
                    int popupMenuStyle = SafeIntParser.parseOrZero((String) newValue);


                    ThemeSettings.popupMenusStyleIndex = popupMenuStyle;


                    ThemeSettings.applyPopupStyles(popupMenuStyle);


                    ActivityThemeHelper.refreshPopupMenuTheme(getActivity());

                    ActivityThemeHelper.refreshTheme(getActivity());


                    StyledListPreference listPreference = (StyledListPreference) preference;

                    preference.setSummary(listPreference.getEntries()[popupMenuStyle]);


                    return true;

                }

            });


            if (Build.VERSION.SDK_INT < 21)

            {

                // Below API 21 the hide-shadows option is taken off the screen, after its listener
                // was attached.
                otherCategory.removePreference(alwaysHideShadowsPref);

            }

        }


        @Override
        public void onActivityCreated(Bundle savedInstanceState)

        {

            super.onActivityCreated(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }



    /**
     * Set in setupToolbar during onCreate and read in onResume. Because onResume runs after
     * onCreate, it receives the assigned view.
     */
    private Toolbar toolbar;


    @Override

    public boolean onSupportNavigateUp()

    {

        // Pops one sub-screen if any is on the back stack and reports the navigation as handled.
        // At the root, where the stack is empty, it finishes the activity and returns the
        // superclass result.
        if (getSupportFragmentManager().popBackStackImmediate())

        {

            return true;

        }


        finish();


        return super.onSupportNavigateUp();

    }


    /**
     * Called by a preference fragment, passed in as caller, when one of its preferences that names
     * a fragment class is clicked.
     */
    @Override

    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref)

    {

        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();


        // The class name comes from the preference. FragmentFactory builds the fragment with the
        // activity's class loader, which requires a public no-argument constructor; the nested
        // static classes above have one by default.
        Fragment fragment =

                getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());


        // The preference's extras become the new fragment's arguments.
        fragment.setArguments(args);


        // Links the new screen to the caller as its target, with request code 0.
        fragment.setTargetFragment(caller, 0);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();




        // Replace the existing Fragment with the new Fragment
        transaction.replace(R.id.pref_content, fragment);


        // Add the transaction to the back stack
        transaction.addToBackStack(null);


        // Commit the transaction
        transaction.commit();


        // The toolbar title changes to the clicked preference's title. The back stack listener
        // registered in onCreate restores the root title once the stack becomes empty.
        setTitle(pref.getTitle());


        // Returning true marks the click as handled, so the preference library does not open the
        // fragment itself.
        return true;

    }

    private void setupToolbar()

    {

        toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);


        // The action bar is checked after setSupportActionBar. When it exists, the up arrow is
        // shown, and taps on it reach onSupportNavigateUp.
        if (getSupportActionBar() != null)

        {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

    }


    /**
     * Mirrors onSupportNavigateUp: it pops one sub-screen if there is one, and otherwise finishes
     * the activity.
     */
    @Override
    public void onBackPressed()

    {

        if (getSupportFragmentManager().popBackStackImmediate())

        {

            return;

        }


        finish();

    }


    @Override

    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);


        // When AppState.playerService is null, AppState.restartApp is called. The rest of onCreate
        // still runs after that call.
        if (AppState.playerService == null)

        {

            AppState.restartApp(this);

        }


        // The theme is applied before setContentView, so the layout is inflated after
        // ActivityThemeHelper.applyTheme has run.
        ActivityThemeHelper.applyTheme(this);


        setContentView(R.layout.activity_settings);


        setupToolbar();


        // Sets the root title; onPreferenceStartFragment replaces it for each sub-screen.
        setTitle(R.string.pref_modify_theme_title);


        // MainFragment is added on the first onCreate, without adding it to the back stack. The back
        // stack then stays empty at the root level; a recreated activity keeps its restored screens.
        if (savedInstanceState == null)

        {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


            transaction.replace(R.id.pref_content, new MainFragment());

            transaction.commit();

        }

        // Registered on every onCreate, including re-creation. A count of zero means the root
        // screen is showing again, so the root title is restored.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()

        {

            @Override
            public void onBackStackChanged()

            {

                if (getSupportFragmentManager().getBackStackEntryCount() == 0)

                {


                    setTitle(R.string.pref_modify_theme_title);

                }

            }

        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)

    {

        getMenuInflater().inflate(R.menu.menu_settings, menu);


        // The inflated items are tinted with ThemeSettings colors each time the menu is built,
        // including rebuilds requested through invalidateOptionsMenu by the toolbar icon color
        // listener.
        ThemeSettings.tintToolbarIcons(menu);


        return true;

    }


    @Override

    protected void onDestroy()

    {

        super.onDestroy();

        finish();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)

    {

        int itemId = item.getItemId();


        // The close item launches the main screen through AppState.launchMain. The event still
        // reaches the superclass afterwards, and its result is returned for every item.
        if (itemId == R.id.action_close)

        {

            AppState.launchMain(this);

        }


        return super.onOptionsItemSelected(item);

    }


    @Override

    protected void onResume()

    {

        // Repaints the window and toolbar before super.onResume on each resume, so ThemeSettings
        // values changed while this activity was in the background are applied when it returns.
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);


        super.onResume();

    }

}
