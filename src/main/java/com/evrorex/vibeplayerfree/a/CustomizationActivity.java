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
import androidx.fragment.app.n;
import androidx.fragment.app.x;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.j;

import com.evrorex.vibeplayerfree.R;

import unnamed.PlaceholderImages;
import unnamed.FragmentHelper;
import unnamed.ActivityThemeHelper;
import unnamed.ImageIntents;
import unnamed.SafeIntParser;
import unnamed.AppState;
import unnamed.ThemeSettings;

public class CustomizationActivity extends androidx.appcompat.app.c implements androidx.preference.g.e
{

    /**
     * This class represents the main fragment.
     *
     */
    public static class MainFragment extends androidx.preference.g

    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            // Both AppState flags are set each time the root preferences are created.
            AppState.playbackStarted = true;

            AppState.isSearching = true;

            h2(com.evrorex.vibeplayerfree.R.xml.customize_preferences, rootKey);

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the general fragment.
     *
     */
    public static class GeneralCustomizationFragment extends androidx.preference.g
    {

        private AppColorPreference backgroundColorPref;

        private AppColorPreference gradientColorOnePref;

        private AppColorPreference gradientColorTwoPref;

        private AppColorPreference gradientColorThreePref;

        private Preference backgroundImagePref;

        private AppListPreference gradientDirectionPref;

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
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_general_preferences, rootKey);

            // The saved background option is read before any preference is bound. It drives the
            // initial enabled states at the end of this method. A missing or unparsable value
            // falls back to 0, the solid colour option.
            int selectedBackgroundOptionIndex = SafeIntParser.parseOrZero(j.b(n()).getString("pref_background_option", "0"));

            PreferenceCategory appCategory = (PreferenceCategory) V1().K0("pref_customize_app_category");

            AppColorPreference toolbarColorPref = (AppColorPreference) b("pref_toolbar_color");

            final AppColorPreference statusBarColorPref = (AppColorPreference) b("pref_statusbar_color");

            toolbarColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    // Every listener checks the preference key before acting. A listener attached
                    // to a different key still returns true but changes nothing.
                    if ("pref_toolbar_color".equals(preference.q()))

                    {

                        // Changing the toolbar colour also resets the tab layout colour to the
                        // same value, both in memory and in stored preferences. It also derives a
                        // status bar colour at 0.8 brightness.
                        ThemeSettings.toolbarColor = (int) newValue;

                        int darkerStatusBarBackColor = PlaceholderImages.adjustBrightness(ThemeSettings.toolbarColor, 0.8D);

                        SharedPreferences pref = j.b(n());

                        SharedPreferences.Editor editor = pref.edit();

                        // The stored tab layout colour is overwritten here, so a separately chosen
                        // tab colour is lost whenever the toolbar colour changes.
                        editor.putInt("pref_tablayout_color", ThemeSettings.toolbarColor);

                        editor.apply();

                        ThemeSettings.tabLayoutColor = ThemeSettings.toolbarColor;

                        // The status bar preference is set to the darker shade. Its own listener
                        // is not invoked from here, so ThemeSettings.statusBarColor is only
                        // updated if setColor does so itself.
                        statusBarColorPref.setColor(darkerStatusBarBackColor);

                        ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, (Toolbar) n().findViewById(com.evrorex.vibeplayerfree.R.id.toolbar), null, null, null);


                        // The shadow recommendation is only considered on API 21 and above, and
                        // only while the user has not chosen to hide it.
                        if (Build.VERSION.SDK_INT >= 21)

                        {

                            boolean isShadowRecommendationEnabled = pref.getBoolean("pref_views_hide_shadows_recommendation_enabled", true);


                            if (isShadowRecommendationEnabled)

                            {

                                boolean isDarkColor = PlaceholderImages.isDarkColor(ThemeSettings.toolbarColor);


                                // Dark toolbar colours end here without the dialog. Only light
                                // colours lead to the recommendation.
                                if (isDarkColor)

                                {

                                    return true;

                                }


                                showRecommendationDialog();

                            }

                        }

                    }


                    // Returning true lets the preference store the new value in every branch,
                    // including the early return for dark colours.
                    return true;

                }

            });


            AppColorPreference toolbarIconsTextColorsPref = (AppColorPreference) b("pref_toolbar_icons_text_colors");

            toolbarIconsTextColorsPref.t0(new Preference.d()
            {
                @Override
                public boolean a(Preference preference, Object newValue)
                {
                    if ("pref_toolbar_icons_text_colors".equals(preference.q()))
                    {
                        ThemeSettings.toolbarIconsTextColor = (int) newValue;
                        // The toolbar is looked up in the hosting activity each time, since this
                        // fragment holds no reference to it.
                        Toolbar toolbar = (Toolbar) n().findViewById(com.evrorex.vibeplayerfree.R.id.toolbar);
                        ThemeSettings.tintToolbar(toolbar, false, true);
                        // The options menu is rebuilt so onCreateOptionsMenu can tint the icons
                        // with the new colour.
                        n().invalidateOptionsMenu();
                    }
                    return true;
                }
            });

            AppColorPreference contextualActionBarBackgroundColor = (AppColorPreference) b("pref_contextual_action_bar_background_color");

            contextualActionBarBackgroundColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_contextual_action_bar_background_color".equals(preference.q()))

                    {

                        ThemeSettings.contextualActionBarBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference toolbarIconsTextColorsActionBarPref = (AppColorPreference) b("pref_contextual_action_bar_icons_text_colors");

            toolbarIconsTextColorsActionBarPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_contextual_action_bar_icons_text_colors".equals(preference.q()))

                    {

                        ThemeSettings.contextualActionBarIconsTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            statusBarColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_statusbar_color".equals(preference.q()))

                    {

                        // Below API 21 the new status bar colour is not copied into ThemeSettings,
                        // although the listener still returns true.
                        if (Build.VERSION.SDK_INT >= 21)

                        {

                            ThemeSettings.statusBarColor = (int) newValue;

                            ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

                        }

                    }


                    return true;

                }

            });


            AppColorPreference mainTextColorPref = (AppColorPreference) b("pref_recyclerview_main_text_color");

            mainTextColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_recyclerview_main_text_color".equals(preference.q()))

                    {

                        ThemeSettings.recyclerViewMainTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference subTextColorPref = (AppColorPreference) b("pref_recyclerview_sub_text_color");

            subTextColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_recyclerview_sub_text_color".equals(preference.q()))

                    {

                        ThemeSettings.recyclerViewSubTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference expandableMenuTextColorPref = (AppColorPreference) b("pref_expandable_menu_actions_color");

            expandableMenuTextColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_expandable_menu_actions_color".equals(preference.q()))

                    {

                        ThemeSettings.expandableMenuActionsColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference thumbnailIconColorPref = (AppColorPreference) b("pref_thumbnail_icon_color");

            thumbnailIconColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_thumbnail_icon_color".equals(preference.q()))

                    {

                        ThemeSettings.thumbnailIconColor = (int) newValue;

                    }


                    return true;

                }

            });


            final AppColorPreference placeholderTrackNumberColorPref = (AppColorPreference) b("pref_placeholder_track_number_text_color");

            placeholderTrackNumberColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_placeholder_track_number_text_color".equals(preference.q()))

                    {

                        ThemeSettings.placeholderTrackNumberTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference snackBarTextColorPref = (AppColorPreference) b("pref_snackbar_text_color");

            snackBarTextColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_snackbar_text_color".equals(preference.q()))

                    {

                        ThemeSettings.snackbarTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference snackBarBackgroundColorPref = (AppColorPreference) b("pref_snackbar_background_color");

            snackBarBackgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_snackbar_background_color".equals(preference.q()))

                    {

                        ThemeSettings.snackbarBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference navigationBarBackgroundColorPref = (AppColorPreference) b("pref_navigation_bar_background_color");

            navigationBarBackgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_navigation_bar_background_color".equals(preference.q()))

                    {

                        int newColor = (int) newValue;


                        // 0xFF000001 is stored and used as plain opaque black
                        if (newColor == -16777215)

                        {

                            // Only this exact value is changed. Every other colour, including
                            // fully transparent 0, is kept as chosen.
                            newColor -= 1;


                            // This write runs inside the change listener, and the listener returns
                            // true, so the chosen value may still be stored after this. The stored
                            // key can therefore end up holding either colour.
                            SharedPreferences pref = j.b(n());

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putInt("pref_navigation_bar_background_color", newColor);

                            editor.apply();

                        }


                        ThemeSettings.navigationBarBackgroundColor = newColor;


                        ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            AppColorPreference showCaseViewBackgroundColorPref = (AppColorPreference) b("pref_show_case_view_background_color");

            showCaseViewBackgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_show_case_view_background_color".equals(preference.q()))

                    {

                        ThemeSettings.showCaseViewBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppListPreference backgroundOptionPref = (AppListPreference) V1().K0("pref_background_option");

            backgroundOptionPref.x0(backgroundOptionPref.Q0());

            backgroundOptionPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    // An unparsable value becomes option 0. The same index then selects both the
                    // enabled states and the summary entry.
                    int backgroundOption = SafeIntParser.parseOrZero((String) newValue);



                    ThemeSettings.backgroundOption = backgroundOption;


                    applyBackgroundOption(backgroundOption);


                    AppListPreference listPreference = (AppListPreference) preference;

                    // The summary is taken from the entry at the parsed index, so the entry array
                    // order must follow the option numbering used by applyBackgroundOption.
                    preference.x0(listPreference.P0()[backgroundOption]);

                    ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);


                    return true;

                }

            });


            backgroundColorPref = (AppColorPreference) b("pref_background_color");

            backgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_background_color".equals(preference.q()))

                    {

                        ThemeSettings.backgroundColor = (int) newValue;

                        ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientColorOnePref = (AppColorPreference) b("pref_background_gradient_color_one");

            gradientColorOnePref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_background_gradient_color_one".equals(preference.q()))

                    {

                        ThemeSettings.backgroundGradientColorOne = (int) newValue;

                        ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientColorTwoPref = (AppColorPreference) b("pref_background_gradient_color_two");

            gradientColorTwoPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_background_gradient_color_two".equals(preference.q()))

                    {

                        ThemeSettings.backgroundGradientColorTwo = (int) newValue;

                        ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientColorThreePref = (AppColorPreference) b("pref_background_gradient_color_three");

            gradientColorThreePref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_background_gradient_color_three".equals(preference.q()))

                    {

                        ThemeSettings.backgroundGradientColorThree = (int) newValue;

                        ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

                    }


                    return true;

                }

            });


            gradientDirectionPref = (AppListPreference) V1().K0("pref_background_gradient_direction");

            gradientDirectionPref.x0(gradientDirectionPref.Q0());

            gradientDirectionPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    // Like the background option, an unparsable direction becomes 0. The index
                    // doubles as a position in the entry array for the summary.
                    int gradientDirection = SafeIntParser.parseOrZero((String) newValue);


                    ThemeSettings.backgroundGradientDirection = gradientDirection;


                    ThemeSettings.updateGradientDirection(gradientDirection);


                    AppListPreference listPreference = (AppListPreference) preference;

                    preference.x0(listPreference.P0()[gradientDirection]);

                    ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);


                    return true;

                }

            });


            backgroundImagePref = V1().K0("pref_background_image");

            // When no image is set, the summary shows the literal text "None".
            String backgroundImagePath = ThemeSettings.backgroundImage == null ? "None" : ThemeSettings.backgroundImage;

            backgroundImagePref.x0(backgroundImagePath);

            backgroundImagePref.u0(new Preference.e()

            {

                @Override
                public boolean a(Preference preference)

                {

                    pickBackgroundImage();

                    return true;

                }

            });


            // This must run after all six preferences used by setPreferenceEnabledStates have been
            // assigned. Running it earlier would dereference null fields.
            applyBackgroundOption(selectedBackgroundOptionIndex);


            // Below API 21 these two preferences are taken out of the category. The status bar
            // colour listener already only acts on API 21 and above.
            if (Build.VERSION.SDK_INT < 21)

            {

                appCategory.R0(statusBarColorPref);

                appCategory.R0(placeholderTrackNumberColorPref);

            }

        }


        private void pickBackgroundImage()

        {

            // Any exception while building or launching the picker intent is reported to the user
            // with a snackbar instead of propagating.
            try

            {

                Intent pickerIntent = ImageIntents.createPickerIntent(v());

                P1(pickerIntent, 1);

            }

            catch (Exception e)

            {

                ThemeSettings.makeSnackbar(n().findViewById(com.evrorex.vibeplayerfree.R.id.pref_content),

                        com.evrorex.vibeplayerfree.R.string.pref_background_image_picker_failed, 0).P();

            }

        }


        private void saveBackgroundImage(Intent data)

        {

            // A successful result without an Intent is ignored, and nothing is stored.
            if (data == null)

            {

                return;

            }


            Uri backgroundImagePath = data.getData();

            // String.valueOf turns a null Uri into the text "null", not a null reference. A result
            // without data therefore still stores a non-null path.
            String backgroundImage = String.valueOf(backgroundImagePath);

            String contentPath = "content://com.android.providers.media.documents/document/image%3A";


            // Turns a documents provider image URI into a media store URI
            if (backgroundImage.contains(contentPath))

            {

                String careGoogle = "content://media/external/images/media/";


                backgroundImage = backgroundImage.replace(contentPath, careGoogle);

            }


            SharedPreferences pref = j.b(n());

            SharedPreferences.Editor editor = pref.edit();

            editor.putString("pref_background_image", backgroundImage);

            editor.apply();


            // The new path is stored, kept in memory, shown as the summary and applied, in that
            // order. The theme is applied last so it sees the updated value.
            ThemeSettings.backgroundImage = backgroundImage;

            backgroundImagePref.x0(backgroundImage);

            ThemeSettings.applyThemeToAll(P(), n().getWindow(), null, null, null, null, null);

        }


        @Override
        public void n0(int requestCode, int resultCode, Intent shareData)

        {

            // The request code 1 here must match the 1 passed with the picker intent in
            // pickBackgroundImage. Result code -1 is Activity.RESULT_OK, so a cancelled pick
            // leaves the saved image untouched.
            if (requestCode == 1 && resultCode == -1)

            {

                saveBackgroundImage(shareData);

            }


            // The superclass is called whether or not the result was handled here.
            super.n0(requestCode, resultCode, shareData);

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }


        /**
         * Index 0 enables only the solid colour. Index 1 enables the three gradient colours and
         * the direction. Index 2 enables only the image. Any other index leaves the current
         * enabled states unchanged.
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
         * The argument order must match the field order: solid colour, gradient one, gradient two,
         * gradient three, gradient direction, image.
         */
        private void setPreferenceEnabledStates(boolean solidColor, boolean grad1, boolean grad2,

                                                boolean grad3, boolean gradDir, boolean image)

        {

            backgroundColorPref.B0(solidColor);

            gradientColorOnePref.B0(grad1);

            gradientColorTwoPref.B0(grad2);

            gradientColorThreePref.B0(grad3);

            gradientDirectionPref.B0(gradDir);

            backgroundImagePref.B0(image);

        }

        private void showRecommendationDialog()

        {

            androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(n(),

                    ThemeSettings.dialogTheme);


            builder.p(com.evrorex.vibeplayerfree.R.string.dialogue_reminder_title);

            builder.f(com.evrorex.vibeplayerfree.R.string.dialog_views_hide_shadows_recommendation_message);

            // The dialog can be dismissed by tapping outside or by pressing back, in addition to
            // the buttons.
            builder.b(true);


            // OK only closes the dialog, so the recommendation appears again on the next light
            // toolbar colour.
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


            // Only this button turns the recommendation off for good, by storing false under the
            // key checked in the toolbar listener.
            builder.j(com.evrorex.vibeplayerfree.R.string.dialogue_hide,

                    new DialogInterface.OnClickListener()

                    {

                        @Override
                        public void onClick(DialogInterface dialog, int id)

                        {

                            SharedPreferences preferences = j.b(n());

                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putBoolean("pref_views_hide_shadows_recommendation_enabled", false);

                            editor.apply();

                        }

                    });


            builder.q();

        }

    }


    /**
     * This class represents the Playback fragment
     *
     */
    public static class PlaybackCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_playback_preferences, rootKey);


            AppColorPreference mainTextColorPref = (AppColorPreference) b("pref_playercontrolview_main_text_color");

            mainTextColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_main_text_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewMainTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference subTextColorPref = (AppColorPreference) b("pref_playercontrolview_sub_text_color");

            subTextColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_sub_text_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewSubTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference backgroundColorPref = (AppColorPreference) b("pref_playercontrolview_background_color");

            backgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_background_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference fullBackgroundColorPref = (AppColorPreference) b("pref_playercontrolview_full_background_color");

            fullBackgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_full_background_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewFullBackgroundColor = (int) newValue;


                        Activity activity = n();

                        View content = activity.findViewById(com.evrorex.vibeplayerfree.R.id.pref_content);

                        int message = com.evrorex.vibeplayerfree.R.string.pref_playercontrolview_albums_colors_reminder;

                        // The full background colour is only stored in memory. A reminder snackbar
                        // is shown instead of applying the colour here.
                        ThemeSettings.makeSnackbar(content, message, 0).P();

                    }


                    return true;

                }

            });


            AppColorPreference thumbnailIconColorPref = (AppColorPreference) b("pref_playercontrolview_thumbnail_icon_color");

            thumbnailIconColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_thumbnail_icon_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewThumbnailIconColor = (int) newValue;

                    }


                    return true;

                }

            });

            // Both preferences are looked up first, because the playback icons listener updates
            // the play/pause preference.
            AppColorPreference playbackIconsColorPref =
                    (AppColorPreference) b("pref_playercontrolview_playback_icons_color");

            AppColorPreference playPauseIconsColorPref =
                    (AppColorPreference) b("pref_playercontrolview_play_pause_icons_color");

            playbackIconsColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_playback_icons_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewPlaybackIconsColor = (int) newValue;

                        // Choosing a playback icons colour also copies that colour into the
                        // play/pause preference.
                        playPauseIconsColorPref.setColor((int) newValue);

                    }


                    return true;

                }

            });


            playPauseIconsColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_play_pause_icons_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewPlayPauseIconsColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference timersPlayerControlViewPref = (AppColorPreference) b("pref_playercontrolview_timers_color");

            timersPlayerControlViewPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_timers_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewTimersColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference seekBarPlayerControlViewPref = (AppColorPreference) b("pref_playercontrolview_seekbar_color");

            seekBarPlayerControlViewPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_seekbar_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewSeekbarColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference playerControlViewOptionsIconsColorPref = (AppColorPreference)

                    b("pref_playercontrolview_options_icons_color");

            playerControlViewOptionsIconsColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_playercontrolview_options_icons_color".equals(preference.q()))

                    {

                        ThemeSettings.playerControlViewOptionsIconsColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the equalizer fragment
     *
     */
    public static class EqualizerCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_equalizer_preferences, rootKey);


            AppColorPreference equalizerPresetSeekBarsColorPref = (AppColorPreference) b("pref_equalizer_preset_seekbars_color");

            equalizerPresetSeekBarsColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_equalizer_preset_seekbars_color".equals(preference.q()))

                    {

                        ThemeSettings.equalizerPresetSeekbarsColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference equalizerEffectsSeekBarsColorPref = (AppColorPreference) b("pref_equalizer_effects_seekbars_color");

            equalizerEffectsSeekBarsColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_equalizer_effects_seekbars_color".equals(preference.q()))

                    {

                        ThemeSettings.equalizerEffectsSeekbarsColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the navigation drawer fragment
     *
     */
    public static class DrawerCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_drawer_preferences, rootKey);


            AppColorPreference textColorPref = (AppColorPreference) b("pref_navigationview_icons_text_color");

            textColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_navigationview_icons_text_color".equals(preference.q()))

                    {

                        ThemeSettings.navigationViewIconsTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference backColorPref = (AppColorPreference) b("pref_navigationview_background_color");

            backColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_navigationview_background_color".equals(preference.q()))

                    {

                        ThemeSettings.navigationViewBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference headerBackgroundColorPref = (AppColorPreference) b("pref_navigationview_header_background_color");

            headerBackgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_navigationview_header_background_color".equals(preference.q()))

                    {

                        ThemeSettings.navigationViewHeaderBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the tabs fragment
     *
     */
    public static class TabsCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_tabs_preferences, rootKey);


            AppColorPreference textNormalColorPref = (AppColorPreference) b("pref_tablayout_text_color");

            textNormalColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_tablayout_text_color".equals(preference.q()))

                    {

                        ThemeSettings.tabLayoutTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference textSelectedColorPref = (AppColorPreference) b("pref_tablayout_selected_text_color");

            textSelectedColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_tablayout_selected_text_color".equals(preference.q()))

                    {

                        ThemeSettings.tabLayoutSelectedTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference backColorPref = (AppColorPreference) b("pref_tablayout_color");

            backColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_tablayout_color".equals(preference.q()))

                    {

                        ThemeSettings.tabLayoutColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference indicatorPref = (AppColorPreference) b("pref_tablayout_indicator_color");

            indicatorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_tablayout_indicator_color".equals(preference.q()))

                    {

                        ThemeSettings.tabLayoutIndicatorColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the settings fragment
     *
     */
    public static class SettingsCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_settings_preferences, rootKey);


            AppColorPreference settingsCategoryTextColor = (AppColorPreference) b("pref_settings_category_text_color");

            settingsCategoryTextColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_settings_category_text_color".equals(preference.q()))

                    {

                        ThemeSettings.settingsCategoryTextColor = (int) newValue;


                        // The activity theme is refreshed after each settings colour change, so
                        // the preference list redraws with the new colour.
                        ActivityThemeHelper.refreshTheme(n());

                    }


                    return true;

                }

            });


            AppColorPreference settingsTitleColor = (AppColorPreference) b("pref_settings_main_text_color");

            settingsTitleColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_settings_main_text_color".equals(preference.q()))

                    {

                        ThemeSettings.settingsMainTextColor = (int) newValue;


                        ActivityThemeHelper.refreshTheme(n());

                    }


                    return true;

                }

            });


            AppColorPreference settingsSummaryColor = (AppColorPreference) b("pref_settings_sub_text_color");

            settingsSummaryColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_settings_sub_text_color".equals(preference.q()))

                    {

                        ThemeSettings.settingsSubTextColor = (int) newValue;


                        ActivityThemeHelper.refreshTheme(n());

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the header fragment
     *
     */
    public static class HeaderCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_header_preferences, rootKey);


            AppColorPreference headerMainTextColor = (AppColorPreference) b("pref_cover_header_details_main_text");

            headerMainTextColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_cover_header_details_main_text".equals(preference.q()))

                    {

                        ThemeSettings.coverHeaderMainTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference headerSubTextColor = (AppColorPreference) b("pref_cover_header_details_sub_text_color");

            headerSubTextColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_cover_header_details_sub_text_color".equals(preference.q()))

                    {

                        ThemeSettings.coverHeaderSubTextColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference headerOtherTextsColor = (AppColorPreference) b("pref_cover_header_details_other_texts_color");

            headerOtherTextsColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_cover_header_details_other_texts_color".equals(preference.q()))

                    {

                        ThemeSettings.coverHeaderOtherTextsColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference headerBackgroundColor = (AppColorPreference) b("pref_cover_header_toolbar_background_color");

            headerBackgroundColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_cover_header_toolbar_background_color".equals(preference.q()))

                    {

                        ThemeSettings.coverHeaderToolbarBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference headerDetailsBackgroundColor = (AppColorPreference) b("pref_cover_header_details_background_color");

            headerDetailsBackgroundColor.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_cover_header_details_background_color".equals(preference.q()))

                    {

                        ThemeSettings.coverHeaderDetailsBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });



            AppColorPreference headerColorPref = (AppColorPreference) b("pref_cover_header_details_options_color");

            headerColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference,  Object newValue)

                {

                    if ("pref_cover_header_details_options_color".equals(preference.q()))

                    {

                        ThemeSettings.coverHeaderOptionsColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the creation kit fragment (maker)
     *
     */
    public static class MakerCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_maker_preferences, rootKey);


            AppColorPreference textColorPref = (AppColorPreference) b("pref_creation_kit_text_color");

            textColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_creation_kit_text_color".equals(preference.q()))

                    {

                        ThemeSettings.creationKitTextColor = (int) newValue;

                    }


                    return true;

                }

            });


            AppColorPreference buttonsBackgroundColorPref =
                    (AppColorPreference) b("pref_creation_kit_buttons_background_color");

            buttonsBackgroundColorPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    if ("pref_creation_kit_buttons_background_color".equals(preference.q()))

                    {

                        ThemeSettings.creationKitButtonsBackgroundColor = (int) newValue;

                    }


                    return true;

                }

            });

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }


    /**
     * This class represents the other settings fragment.
     *
     */
    public static class OtherCustomizationFragment extends androidx.preference.g
    {

        @Override
        public void Z1(Bundle savedInstanceState, String rootKey)

        {

            h2(com.evrorex.vibeplayerfree.R.xml.customize_other_preferences, rootKey);


            PreferenceCategory otherCategory =
                    (PreferenceCategory) V1().K0("pref_customize_other_category");

            Preference alwaysHideShadowsPref =
                    (AppCheckBoxPreference) V1().K0("pref_views_hide_shadows");

            alwaysHideShadowsPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    // The checkbox value is mirrored into ThemeSettings without further checks.
                    ThemeSettings.hideShadows = (boolean) newValue;

                    return true;

                }

            });


            AppCheckBoxPreference gradientBackgroundPlaceholderPref =
                    (AppCheckBoxPreference) V1().K0("pref_gradient_placeholders");

            gradientBackgroundPlaceholderPref.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    ThemeSettings.gradientPlaceholders = (boolean) newValue;

                    return true;

                }

            });


            AppListPreference styleListPreference =
                    (AppListPreference) V1().K0("pref_popup_menus_style");

            styleListPreference.x0(styleListPreference.Q0());

            styleListPreference.t0(new Preference.d()

            {

                @Override
                public boolean a(Preference preference, Object newValue)

                {

                    // The parsed style index selects the summary entry, so entries must be ordered
                    // by style number.
                    int popupMenuStyle = SafeIntParser.parseOrZero((String) newValue);


                    ThemeSettings.popupMenuStyle = popupMenuStyle;


                    ThemeSettings.updatePopupMenuStyle(popupMenuStyle);


                    // The popup menu theme is refreshed before the general theme refresh, so the
                    // popup style change is in place when the activity theme is reapplied.
                    ActivityThemeHelper.refreshPopupMenuTheme(n());

                    ActivityThemeHelper.refreshTheme(n());


                    AppListPreference lp = (AppListPreference) preference;

                    preference.x0(lp.P0()[popupMenuStyle]);


                    return true;

                }

            });


            // Below API 21 the hide-shadows option is taken out, matching the API 21 check on the
            // shadow recommendation.
            if (Build.VERSION.SDK_INT < 21)

            {

                otherCategory.R0(alwaysHideShadowsPref);

            }

        }


        @Override
        public void m0(Bundle savedInstanceState)

        {

            super.m0(savedInstanceState);

            FragmentHelper.stylePreferenceFragment(this);

        }

    }



    private Toolbar toolbar;


    @Override

    public boolean O()

    {

        // When a fragment was popped from the back stack, the activity stays open. Otherwise the
        // activity finishes.
        if (x().W0())

        {

            return true;

        }


        finish();


        return super.O();

    }


    /**
     * This is called when a preference that names a fragment class is tapped. The fragment is
     * built from that class name with the preference's extras as its arguments, then placed in
     * pref_content.
     */
    @Override

    public boolean k(androidx.preference.g caller, Preference pref)

    {

        // Instantiate the new Fragment
        final Bundle args = pref.l();


        Fragment fragment =

                x().r0().a(getClassLoader(), pref.n());


        fragment.A1(args);


        // The calling fragment and request code 0 are passed along with the new fragment.
        fragment.L1(caller, 0);


        x transaction = x().m();




        // Replace the existing Fragment with the new Fragment
        transaction.q(R.id.pref_content, fragment);


        // Add the transaction to the back stack
        transaction.g(null);


        // Commit the transaction
        transaction.i();


        // The title follows the tapped preference. The back stack listener set in onCreate
        // restores the main title once the stack is empty.
        setTitle(pref.D());


        return true;

    }

    private void setupToolbar()

    {

        toolbar = (Toolbar) findViewById(R.id.toolbar);


        Q(toolbar);


        // The home button is enabled only when an action bar is present after the toolbar is
        // installed.
        if (I() != null)

        {

            I().t(true);

        }

    }


    @Override
    public void onBackPressed()

    {

        // Back first pops a nested fragment. It finishes the activity only when there is nothing
        // to pop.
        if (x().W0())

        {

            return;

        }


        finish();

    }


    @Override

    protected void onCreate(Bundle savedInstanceState)

    {

        super.onCreate(savedInstanceState);


        // Without a running player service the app is restarted. The method still continues
        // setting up this activity afterwards.
        if (AppState.playerService == null)

        {

            AppState.restartApp(this);

        }


        // The theme is applied before setContentView, so the inflated views pick it up.
        ActivityThemeHelper.applyTheme(this);


        setContentView(R.layout.activity_settings);


        setupToolbar();


        setTitle(R.string.pref_modify_theme_title);


        // MainFragment is added with every onCreate, without adding it to the back stack. The back
        // stack then stays empty at the root level.
        x transaction = x().m();


        transaction.q(R.id.pref_content, new MainFragment());

        transaction.i();

        x().i(new n.n_2()

        {

            @Override
            public void a()

            {

                // When the back stack empties, the title returns to the theme title used at the
                // root.
                if (x().m0() == 0)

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


        ThemeSettings.tintMenuItemIcons(menu);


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

        // The handled item is R.id.action_close, which launches the main screen. The superclass
        // still receives every item.
        final int RESTORE_DEFAULT_SETTINGS = R.id.action_close;


        int itemId = item.getItemId();


        if (RESTORE_DEFAULT_SETTINGS == itemId)

        {

            AppState.launchMain(this);

        }


        return super.onOptionsItemSelected(item);

    }


    @Override

    protected void onResume()

    {

        // The theme is reapplied to the window and toolbar on each resume, so changes made
        // elsewhere show when returning here.
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);


        super.onResume();

    }

}
