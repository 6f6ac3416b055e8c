/*
 * Keeps the app's color theme in static fields and applies it to Android views, windows, dialogs
 * and menus. Values come from four places: loadPreferences reads the default SharedPreferences
 * (reached through applyPreset with id "0"), applyPreset parses fixed preset lists,
 * parseThemeString reads the semicolon string that toThemeString writes, and resetToDefaults sets
 * built-in values; savePreferences writes them back. The popup, dialog and overflow style ids and
 * the gradient orientation are derived from stored values, so a loader has to refresh them through
 * applyPopupStyles and setGradientOrientation before views are styled. The style methods read the
 * fields at call time, so views styled earlier keep their old colors until they are styled again.
 * A white toolbar icon color and the 0xFF000001 navigation bar color act as markers for keeping
 * the platform's own styling, and a few methods reach AppCompat internals by reflection and
 * swallow any failure.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All theme state is static and shared by every caller. A view only picks up changed values when
 * one of the style methods below runs on it again.
 */
public class ThemeSettings {

    /**
     * The fields down to creationKitButtonsBackgroundColor are ARGB color ints unless typed
     * otherwise. Their initializers only matter until the first loader runs, because
     * loadPreferences, resetToDefaults and parseThemeList each overwrite all of them.
     */
    public static int categoryTextColor;
    public static int mainTextColor;
    public static int subTextColor;
    public static int toolbarColor;
    /**
     * White means "no custom icon color" throughout the class: styleToolbar, tintToolbarIcons,
     * tintToolbarIconIfSet, styleSearchView, styleSwitch and hasToolbarIconColor skip tinting
     * while it is white, so choosing pure white gives the untinted look.
     */
    public static int toolbarIconColor = Color.WHITE;
    /**
     * A white background with a black icon color is the pair that tintContextualActionBar and
     * hasActionModeColors treat as the default; any other combination triggers the reflective
     * tinting.
     */
    public static int actionModeBackgroundColor;
    public static int actionModeIconColor;
    public static int statusBarColor;
    public static int recyclerViewMainTextColor;
    public static int recyclerViewSubTextColor;
    public static int expandableMenuActionsColor;
    public static int thumbnailIconColor;
    public static int placeholderTrackNumberTextColor;
    public static int snackbarTextColor;
    public static int snackbarBackgroundColor;
    /**
     * 0xFF000001 is a marker meaning "leave the navigation bar as the window theme drew it":
     * applyWindowStyle skips it, and restoreNavigationBarColor only acts while it is set. Because
     * it differs from opaque black, a user can still pick 0xFF000000 and have it applied.
     */
    public static int navigationBarBackgroundColor = 0xFF000001;
    public static int showCaseBackgroundColor;
    /**
     * Selects what createBackgroundDrawable builds: 1 gives the three-color gradient, 2 gives the
     * backgroundImage bitmap, and any other value gives a plain backgroundColor fill. It is saved
     * as a string preference.
     */
    public static int backgroundOption;
    public static int backgroundColor;
    public static int gradientColorOne;
    public static int gradientColorTwo;
    public static int gradientColorThree;
    /**
     * An index from 0 to 7 into the orientations of setGradientOrientation; the default 1 maps to
     * TR_BL. Drawing reads only the derived gradientOrientation field, never this value.
     */
    public static int gradientDirection = 1;
    /**
     * Passed to the image loader as a URI string, and null when no image is set. loadPreferences
     * and parseThemeList turn the literal text "null" into a real null.
     */
    public static String backgroundImage;
    /**
     * Alpha 0xB3 is 179 of 255, so unselected tab text is about 70 percent opaque white.
     */
    public static int tabLayoutTextColor = 0xB3FFFFFF;
    public static int tabLayoutSelectedTextColor = Color.WHITE;
    public static int tabLayoutColor;
    /**
     * Alpha 0x66 is 102 of 255, an indicator about 40 percent opaque.
     */
    public static int tabLayoutIndicatorColor = 0x66FFFFFF;
    public static int navigationViewIconsTextColor;
    public static int navigationViewBackgroundColor;
    public static int navigationViewHeaderBackgroundColor;
    public static int playerControlMainTextColor;
    public static int playerControlSubTextColor;
    public static int playerControlBackgroundColor;
    public static int playerControlFullBackgroundColor;
    public static int playerControlThumbnailIconColor = Color.WHITE;
    public static int playerControlPlaybackIconsColor = Color.WHITE;
    public static int playerControlPlayPauseIconsColor = Color.WHITE;
    public static int playerControlTimersColor = 0xFFBEBEBE;
    public static int playerControlSeekbarColor = Color.WHITE;
    public static int playerControlOptionsIconsColor = 0xFFBDBDBD;
    public static int equalizerPresetSeekbarsColor;
    public static int equalizerEffectsSeekbarsColor;
    public static int coverHeaderMainTextColor;
    public static int coverHeaderSubTextColor;
    public static int coverHeaderOtherTextsColor;
    public static int coverHeaderToolbarBackgroundColor;
    public static int coverHeaderBackgroundColor;
    public static int coverHeaderOptionsColor;
    public static int creationKitTextColor;
    public static int creationKitButtonsBackgroundColor = Color.WHITE;
    /**
     * When true, hideAppBarShadow removes app bar outlines and restoreAppBarShadow refuses to put
     * them back.
     */
    public static boolean hideViewShadows;
    public static boolean gradientPlaceholders;
    /**
     * 0 selects the light popup, dialog and menu styles and any other value the dark ones in
     * applyPopupStyles. styleTextList reacts only to exactly 1.
     */
    public static int popupMenusStyleIndex;
    /**
     * This field and the two fields plus dialogThemeId after it are resource ids derived from
     * popupMenusStyleIndex, not user settings. They are neither saved nor serialized, so they must
     * be recomputed whenever the index changes.
     */
    public static int toolbarOverflowMenuStyle;
    public static int alertDialogStyle;
    public static int itemPopupMenuStyle;
    public static int dialogThemeId;
    /**
     * Written only by saveNavigationBarColor and read only by restoreNavigationBarColor. It stays
     * 0 until a window has been saved.
     */
    private static int savedNavigationBarColor;
    /**
     * Derived from gradientDirection by setGradientOrientation and null until that runs. While it
     * is null, createBackgroundDrawable falls back to the solid color even when the gradient
     * option is selected.
     */
    private static GradientDrawable.Orientation gradientOrientation;

    /**
     * Reads every theme value from the default SharedPreferences, using the same fallbacks as
     * resetToDefaults. It then refreshes the derived gradient orientation and popup style ids and
     * finally runs the one-time key migration.
     */
    private static void loadPreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        categoryTextColor = sharedPreferences.getInt("pref_settings_category_text_color", 0xFF009688);
        mainTextColor = sharedPreferences.getInt("pref_settings_main_text_color", 0xFF212121);
        subTextColor = sharedPreferences.getInt("pref_settings_sub_text_color", 0xFF757575);
        toolbarColor = sharedPreferences.getInt("pref_toolbar_color", 0xFF009688);
        toolbarIconColor=sharedPreferences.getInt("pref_toolbar_icons_text_colors", Color.WHITE);
        actionModeBackgroundColor = sharedPreferences.getInt("pref_contextual_action_bar_background_color", Color.WHITE);
        actionModeIconColor = sharedPreferences.getInt("pref_contextual_action_bar_icons_text_colors", Color.BLACK);
        statusBarColor = sharedPreferences.getInt("pref_statusbar_color", 0xFF00786D);
        recyclerViewMainTextColor = sharedPreferences.getInt("pref_recyclerview_main_text_color", 0xFF525252);
        recyclerViewSubTextColor = sharedPreferences.getInt("pref_recyclerview_sub_text_color", 0xFF737373);
        expandableMenuActionsColor = sharedPreferences.getInt("pref_expandable_menu_actions_color", 0xFFF66257);
        thumbnailIconColor = sharedPreferences.getInt("pref_thumbnail_icon_color", 0xFF484848);
        placeholderTrackNumberTextColor = sharedPreferences.getInt("pref_placeholder_track_number_text_color", 0xFF525252);
        snackbarTextColor = sharedPreferences.getInt("pref_snackbar_text_color", Color.WHITE);
        snackbarBackgroundColor = sharedPreferences.getInt("pref_snackbar_background_color", 0xFF212121);
        navigationBarBackgroundColor = sharedPreferences.getInt("pref_navigation_bar_background_color", 0xFF000001);
        showCaseBackgroundColor = sharedPreferences.getInt("pref_show_case_view_background_color", 0xFF009688);
        // The background option, gradient direction and popup style index are stored as strings,
        // so they are read with getString and converted with SafeIntParser.parseOrZero rather than
        // getInt.
        backgroundOption = SafeIntParser.parseOrZero(sharedPreferences.getString("pref_background_option", "0"));
        backgroundColor = sharedPreferences.getInt("pref_background_color", Color.WHITE);
        gradientColorOne = sharedPreferences.getInt("pref_background_gradient_color_one", Color.WHITE);
        gradientColorTwo = sharedPreferences.getInt("pref_background_gradient_color_two", Color.WHITE);
        gradientColorThree = sharedPreferences.getInt("pref_background_gradient_color_three", Color.WHITE);
        gradientDirection = SafeIntParser.parseOrZero(sharedPreferences.getString("pref_background_gradient_direction", "1"));
        String background = sharedPreferences.getString("pref_background_image", null);
        // A stored literal "null" becomes a real null; any other stored string is kept, and an
        // absent key yields the null fallback.
        backgroundImage = background==null || !background.equals("null")?background:null;
        tabLayoutTextColor = sharedPreferences.getInt("pref_tablayout_text_color", 0xB3FFFFFF);
        tabLayoutSelectedTextColor = sharedPreferences.getInt("pref_tablayout_selected_text_color", Color.WHITE);
        tabLayoutColor = sharedPreferences.getInt("pref_tablayout_color", 0xFF009688);
        tabLayoutIndicatorColor = sharedPreferences.getInt("pref_tablayout_indicator_color", 0x66FFFFFF);
        navigationViewIconsTextColor = sharedPreferences.getInt("pref_navigationview_icons_text_color", 0xFF606060);
        navigationViewBackgroundColor = sharedPreferences.getInt("pref_navigationview_background_color", Color.WHITE);
        navigationViewHeaderBackgroundColor = sharedPreferences.getInt("pref_navigationview_header_background_color", 0xFF009688);
        playerControlMainTextColor = sharedPreferences.getInt("pref_playercontrolview_main_text_color", Color.WHITE);
        playerControlSubTextColor = sharedPreferences.getInt("pref_playercontrolview_sub_text_color", 0xFFE0E0E0);
        playerControlBackgroundColor = sharedPreferences.getInt("pref_playercontrolview_background_color", 0xFF1E1E1E);
        playerControlFullBackgroundColor = sharedPreferences.getInt("pref_playercontrolview_full_background_color", 0xFF1E1E1E);
        playerControlThumbnailIconColor = sharedPreferences.getInt("pref_playercontrolview_thumbnail_icon_color", Color.WHITE);
        playerControlPlaybackIconsColor = sharedPreferences.getInt("pref_playercontrolview_playback_icons_color", Color.WHITE);
        playerControlPlayPauseIconsColor = sharedPreferences.getInt("pref_playercontrolview_play_pause_icons_color", Color.WHITE);
        playerControlTimersColor = sharedPreferences.getInt("pref_playercontrolview_timers_color", 0xFFBEBEBE);
        playerControlSeekbarColor = sharedPreferences.getInt("pref_playercontrolview_seekbar_color", Color.WHITE);
        playerControlOptionsIconsColor = sharedPreferences.getInt("pref_playercontrolview_options_icons_color", 0xFFBDBDBD);
        equalizerPresetSeekbarsColor = sharedPreferences.getInt("pref_equalizer_preset_seekbars_color", 0xFF424242);
        equalizerEffectsSeekbarsColor = sharedPreferences.getInt("pref_equalizer_effects_seekbars_color", 0xFF009688);
        coverHeaderMainTextColor = sharedPreferences.getInt("pref_cover_header_details_main_text", 0xFF525252);
        coverHeaderSubTextColor = sharedPreferences.getInt("pref_cover_header_details_sub_text_color", 0xFF737373);
        coverHeaderOtherTextsColor = sharedPreferences.getInt("pref_cover_header_details_other_texts_color", 0xFF737373);
        coverHeaderToolbarBackgroundColor = sharedPreferences.getInt("pref_cover_header_toolbar_background_color", 0xFF009688);
        coverHeaderBackgroundColor = sharedPreferences.getInt("pref_cover_header_details_background_color", 0x00000000);
        coverHeaderOptionsColor = sharedPreferences.getInt("pref_cover_header_details_options_color", 0xFFF66257);
        creationKitTextColor = sharedPreferences.getInt("pref_creation_kit_text_color", 0xFF505050);
        creationKitButtonsBackgroundColor = sharedPreferences.getInt("pref_creation_kit_buttons_background_color", 0x00000000);
        // Plain boolean preferences, unlike the string-encoded indexes above.
        hideViewShadows = sharedPreferences.getBoolean("pref_views_hide_shadows", false);
        gradientPlaceholders = sharedPreferences.getBoolean("pref_gradient_placeholders", false);
        popupMenusStyleIndex = SafeIntParser.parseOrZero(sharedPreferences.getString("pref_popup_menus_style","0"));
        // These two calls must follow the reads above, because they derive gradientOrientation and
        // the popup and dialog style ids from the freshly loaded gradientDirection and
        // popupMenusStyleIndex.
        setGradientOrientation(gradientDirection);
        applyPopupStyles(popupMenusStyleIndex);
        // Runs last because it copies backgroundColor, toolbarColor and other values read above
        // into the dependent cover header and navigation view colors.
        migrateThemePreferences(context);
    }

    /**
     * Writes every user-facing theme field under the same keys loadPreferences reads, so a save
     * followed by a load gives back the same values. Derived style ids and gradientOrientation are
     * not stored because loading recomputes them. The edit is committed with apply(), which
     * returns before the data reaches disk.
     */
    public static void savePreferences(Activity activity) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        editor.putInt("pref_settings_category_text_color", categoryTextColor);
        editor.putInt("pref_settings_main_text_color", mainTextColor);
        editor.putInt("pref_settings_sub_text_color", subTextColor);
        editor.putInt("pref_toolbar_color", toolbarColor);
        editor.putInt("pref_toolbar_icons_text_colors", toolbarIconColor);
        editor.putInt("pref_contextual_action_bar_background_color", actionModeBackgroundColor);
        editor.putInt("pref_contextual_action_bar_icons_text_colors", actionModeIconColor);
        editor.putInt("pref_statusbar_color", statusBarColor);
        editor.putInt("pref_recyclerview_main_text_color", recyclerViewMainTextColor);
        editor.putInt("pref_recyclerview_sub_text_color", recyclerViewSubTextColor);
        editor.putInt("pref_expandable_menu_actions_color", expandableMenuActionsColor);
        editor.putInt("pref_thumbnail_icon_color", thumbnailIconColor);
        editor.putInt("pref_placeholder_track_number_text_color", placeholderTrackNumberTextColor);
        editor.putInt("pref_snackbar_text_color", snackbarTextColor);
        editor.putInt("pref_snackbar_background_color", snackbarBackgroundColor);
        editor.putInt("pref_navigation_bar_background_color", navigationBarBackgroundColor);
        editor.putInt("pref_show_case_view_background_color", showCaseBackgroundColor);
        // These three values are written as strings because loadPreferences reads them with
        // getString; writing them with putInt would make that read throw ClassCastException.
        editor.putString("pref_background_option", String.valueOf(backgroundOption));
        editor.putInt("pref_background_color", backgroundColor);
        editor.putInt("pref_background_gradient_color_one", gradientColorOne);
        editor.putInt("pref_background_gradient_color_two", gradientColorTwo);
        editor.putInt("pref_background_gradient_color_three", gradientColorThree);
        editor.putString("pref_background_gradient_direction", String.valueOf(gradientDirection));
        // A null image removes the key, so the next load sees the null fallback.
        editor.putString("pref_background_image", backgroundImage);
        editor.putInt("pref_tablayout_text_color", tabLayoutTextColor);
        editor.putInt("pref_tablayout_selected_text_color", tabLayoutSelectedTextColor);
        editor.putInt("pref_tablayout_color", tabLayoutColor);
        editor.putInt("pref_tablayout_indicator_color", tabLayoutIndicatorColor);
        editor.putInt("pref_navigationview_icons_text_color", navigationViewIconsTextColor);
        editor.putInt("pref_navigationview_background_color", navigationViewBackgroundColor);
        editor.putInt("pref_navigationview_header_background_color", navigationViewHeaderBackgroundColor);
        editor.putInt("pref_playercontrolview_main_text_color", playerControlMainTextColor);
        editor.putInt("pref_playercontrolview_sub_text_color", playerControlSubTextColor);
        editor.putInt("pref_playercontrolview_background_color", playerControlBackgroundColor);
        editor.putInt("pref_playercontrolview_full_background_color", playerControlFullBackgroundColor);
        editor.putInt("pref_playercontrolview_thumbnail_icon_color", playerControlThumbnailIconColor);
        editor.putInt("pref_playercontrolview_playback_icons_color", playerControlPlaybackIconsColor);
        editor.putInt("pref_playercontrolview_play_pause_icons_color", playerControlPlayPauseIconsColor);
        editor.putInt("pref_playercontrolview_timers_color", playerControlTimersColor);
        editor.putInt("pref_playercontrolview_seekbar_color", playerControlSeekbarColor);
        editor.putInt("pref_playercontrolview_options_icons_color",playerControlOptionsIconsColor);
        editor.putInt("pref_equalizer_preset_seekbars_color", equalizerPresetSeekbarsColor);
        editor.putInt("pref_equalizer_effects_seekbars_color", equalizerEffectsSeekbarsColor);
        editor.putInt("pref_cover_header_details_main_text", coverHeaderMainTextColor);
        editor.putInt("pref_cover_header_details_sub_text_color", coverHeaderSubTextColor);
        editor.putInt("pref_cover_header_details_other_texts_color", coverHeaderOtherTextsColor);
        editor.putInt("pref_cover_header_toolbar_background_color", coverHeaderToolbarBackgroundColor);
        editor.putInt("pref_cover_header_details_background_color", coverHeaderBackgroundColor);
        editor.putInt("pref_cover_header_details_options_color", coverHeaderOptionsColor);
        editor.putInt("pref_creation_kit_text_color", creationKitTextColor);
        editor.putInt("pref_creation_kit_buttons_background_color", creationKitButtonsBackgroundColor);
        editor.putBoolean("pref_views_hide_shadows", hideViewShadows);
        editor.putBoolean("pref_gradient_placeholders", gradientPlaceholders);
        // Stored as a string for the same getString read as the background option.
        editor.putString("pref_popup_menus_style", String.valueOf(popupMenusStyleIndex));
        editor.apply();
    }

    /**
     * Runs once per installation, guarded by pref_theme_update, which defaults to true and so also
     * fires on a fresh install. It reads a set of colors from keys spelled differently (maintext
     * rather than main_text, and similar), fills the dependent colors from related ones, writes
     * everything under the current keys, and then clears the flag.
     */
    private static void migrateThemePreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("pref_theme_update", true)) {
            // These reads replace what loadPreferences just took from the current keys. Their
            // fallbacks equal the current defaults, so on a fresh install the values stay the
            // same.
            mainTextColor = preferences.getInt("pref_settings_maintext_color", 0xFF212121);
            subTextColor = preferences.getInt("pref_settings_subtext_color", 0xFF757575);
            recyclerViewMainTextColor = preferences.getInt("pref_recyclerview_maintext_color", 0xFF525252);
            recyclerViewSubTextColor = preferences.getInt("pref_recyclerview_subtext_color", 0xFF737373);
            expandableMenuActionsColor = preferences.getInt("pref_expandablemenu_actions_color", 0xFFF66257);
            navigationViewIconsTextColor = preferences.getInt("pref_navview_texticons_color", 0xFF606060);
            playerControlMainTextColor = preferences.getInt("pref_playercontrol_maintext_color", Color.WHITE);
            playerControlSubTextColor = preferences.getInt("pref_playercontrol_subtext_color", 0xFFE0E0E0);
            playerControlBackgroundColor = preferences.getInt("pref_playercontrol_background_color", 0xFF1E1E1E);
            playerControlFullBackgroundColor = preferences.getInt("pref_playercontrolfull_background_color", 0xFF1E1E1E);
            // Dependent colors copy a related color instead of reading a key. With defaults, the
            // navigation view background becomes white from backgroundColor and its header takes
            // 0xFF009688 from toolbarColor.
            placeholderTrackNumberTextColor = recyclerViewMainTextColor;
            navigationViewBackgroundColor = backgroundColor;
            navigationViewHeaderBackgroundColor = toolbarColor;
            coverHeaderMainTextColor = recyclerViewMainTextColor;
            coverHeaderSubTextColor = recyclerViewSubTextColor;
            coverHeaderOtherTextsColor = recyclerViewSubTextColor;
            coverHeaderToolbarBackgroundColor = toolbarColor;
            coverHeaderOptionsColor = expandableMenuActionsColor;
            // The migrated and derived values are persisted so that later loads read them directly
            // from the current keys.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("pref_placeholder_track_number_text_color", placeholderTrackNumberTextColor);
            editor.putInt("pref_navigationview_background_color", navigationViewBackgroundColor);
            editor.putInt("pref_navigationview_header_background_color", navigationViewHeaderBackgroundColor);
            editor.putInt("pref_cover_header_details_main_text", coverHeaderMainTextColor);
            editor.putInt("pref_cover_header_details_sub_text_color", coverHeaderSubTextColor);
            editor.putInt("pref_cover_header_details_other_texts_color", coverHeaderOtherTextsColor);
            editor.putInt("pref_cover_header_toolbar_background_color", coverHeaderToolbarBackgroundColor);
            editor.putInt("pref_cover_header_details_options_color", coverHeaderOptionsColor);
            editor.putInt("pref_settings_main_text_color", mainTextColor);
            editor.putInt("pref_settings_sub_text_color", subTextColor);
            editor.putInt("pref_recyclerview_main_text_color", recyclerViewMainTextColor);
            editor.putInt("pref_recyclerview_sub_text_color", recyclerViewSubTextColor);
            editor.putInt("pref_expandable_menu_actions_color", expandableMenuActionsColor);
            editor.putInt("pref_navigationview_icons_text_color", navigationViewIconsTextColor);
            editor.putInt("pref_playercontrolview_main_text_color", playerControlMainTextColor);
            editor.putInt("pref_playercontrolview_sub_text_color", playerControlSubTextColor);
            editor.putInt("pref_playercontrolview_background_color", playerControlBackgroundColor);
            editor.putInt("pref_playercontrolview_full_background_color", playerControlFullBackgroundColor);
            // Cleared in the same edit as the copied values, so the migration does not repeat on
            // the next load.
            editor.putBoolean("pref_theme_update", false);
            editor.apply();
        }
    }

    /**
     * Serializes the theme as the header "vpctd1.1" followed by 54 semicolon-separated values, 55
     * tokens in all, in the exact order parseThemeString reads back at indices 1 to 54. Ints are
     * written in signed decimal, so 0xFF009688 appears as -16738680, booleans appear as true or
     * false, and the image goes through FileUtils.encode.
     */
    public static String toThemeString() {
        return "vpctd1.1;" + categoryTextColor + ";" + mainTextColor + ";" + subTextColor + ";"
                + toolbarColor + ";" + toolbarIconColor + ";" + actionModeBackgroundColor + ";" + actionModeIconColor + ";"
                + statusBarColor + ";" + recyclerViewMainTextColor + ";" + recyclerViewSubTextColor + ";"
                + expandableMenuActionsColor + ";" + thumbnailIconColor + ";" + placeholderTrackNumberTextColor + ";"
                + snackbarTextColor + ";" + snackbarBackgroundColor + ";" + navigationBarBackgroundColor + ";"
                + showCaseBackgroundColor + ";" + backgroundOption + ";" + backgroundColor + ";"
                + gradientColorOne + ";" + gradientColorTwo + ";" + gradientColorThree + ";" + gradientDirection + ";"
                + FileUtils.encode(backgroundImage) + ";" + tabLayoutTextColor + ";" + tabLayoutSelectedTextColor + ";"
                + tabLayoutColor + ";" + tabLayoutIndicatorColor + ";" + navigationViewIconsTextColor + ";"
                + navigationViewBackgroundColor + ";" + navigationViewHeaderBackgroundColor + ";" + playerControlMainTextColor + ";"
                + playerControlSubTextColor + ";" + playerControlBackgroundColor + ";" + playerControlFullBackgroundColor+";"
                + playerControlThumbnailIconColor + ";" + playerControlPlaybackIconsColor + ";" + playerControlPlayPauseIconsColor + ";"
                + playerControlTimersColor + ";" + playerControlSeekbarColor + ";" + playerControlOptionsIconsColor + ";" +
                equalizerPresetSeekbarsColor + ";" + equalizerEffectsSeekbarsColor + ";" + coverHeaderMainTextColor + ";"
                + coverHeaderSubTextColor+ ";" + coverHeaderOtherTextsColor + ";" + coverHeaderToolbarBackgroundColor + ";"
                + coverHeaderBackgroundColor + ";" + coverHeaderOptionsColor + ";" + creationKitTextColor + ";" + creationKitButtonsBackgroundColor + ";"
                + hideViewShadows + ";" + gradientPlaceholders + ";" + popupMenusStyleIndex;
    }

    /**
     * Restores the theme from a toThemeString result or from the shorter vpctd1.0 layout. It
     * returns true only when one of those two exact layouts is recognized; null, another header,
     * another token count or any exception gives false. Fields assigned before an exception keep
     * their new values.
     */
    public static boolean parseThemeString(String themeData) {
        if (themeData == null) {
            return false;
        }
        try {
            // String.split drops trailing empty tokens, so a string ending in empty fields yields
            // fewer tokens than separators and fails the exact length checks below.
            String[] themeValues = themeData.split(";");
            // Both accepted layouts have at least 19 tokens, so shorter input goes straight to
            // false.
            if (themeValues.length > 18) {
                //region VPCTD(1.0) Compatibility
                if (themeValues.length == 19 && themeValues[0].equals("vpctd1.0")) {
                    // The vpctd1.0 layout holds only 18 colors, in a different order from
                    // vpctd1.1. Every field it does not list keeps its current value, and neither
                    // the gradient orientation nor the popup styles are recomputed on this path.
                    categoryTextColor = SafeIntParser.parseOrZero(themeValues[1]);
                    mainTextColor = SafeIntParser.parseOrZero(themeValues[2]);
                    subTextColor = SafeIntParser.parseOrZero(themeValues[3]);
                    statusBarColor = SafeIntParser.parseOrZero(themeValues[4]);
                    toolbarColor = SafeIntParser.parseOrZero(themeValues[5]);
                    tabLayoutColor = SafeIntParser.parseOrZero(themeValues[6]);
                    backgroundColor = SafeIntParser.parseOrZero(themeValues[7]);
                    recyclerViewMainTextColor = SafeIntParser.parseOrZero(themeValues[8]);
                    recyclerViewSubTextColor = SafeIntParser.parseOrZero(themeValues[9]);
                    playerControlMainTextColor = SafeIntParser.parseOrZero(themeValues[10]);
                    playerControlSubTextColor = SafeIntParser.parseOrZero(themeValues[11]);
                    playerControlBackgroundColor = SafeIntParser.parseOrZero(themeValues[12]);
                    playerControlFullBackgroundColor = SafeIntParser.parseOrZero(themeValues[13]);
                    expandableMenuActionsColor = SafeIntParser.parseOrZero(themeValues[14]);
                    navigationViewIconsTextColor = SafeIntParser.parseOrZero(themeValues[15]);
                    thumbnailIconColor = SafeIntParser.parseOrZero(themeValues[16]);
                    equalizerPresetSeekbarsColor = SafeIntParser.parseOrZero(themeValues[17]);
                    equalizerEffectsSeekbarsColor = SafeIntParser.parseOrZero(themeValues[18]);
                    return true;
                }
                //endregion
                if (themeValues.length == 55 && themeValues[0].equals("vpctd1.1")) {
                    // Token i here corresponds to index i-1 in parseThemeList, because this layout
                    // keeps the header in front.
                    categoryTextColor = SafeIntParser.parseOrZero(themeValues[1]);
                    mainTextColor = SafeIntParser.parseOrZero(themeValues[2]);
                    subTextColor = SafeIntParser.parseOrZero(themeValues[3]);
                    toolbarColor = SafeIntParser.parseOrZero(themeValues[4]);
                    toolbarIconColor = SafeIntParser.parseOrZero(themeValues[5]);
                    actionModeBackgroundColor = SafeIntParser.parseOrZero(themeValues[6]);
                    actionModeIconColor = SafeIntParser.parseOrZero(themeValues[7]);
                    statusBarColor = SafeIntParser.parseOrZero(themeValues[8]);
                    recyclerViewMainTextColor = SafeIntParser.parseOrZero(themeValues[9]);
                    recyclerViewSubTextColor = SafeIntParser.parseOrZero(themeValues[10]);
                    expandableMenuActionsColor = SafeIntParser.parseOrZero(themeValues[11]);
                    thumbnailIconColor = SafeIntParser.parseOrZero(themeValues[12]);
                    placeholderTrackNumberTextColor = SafeIntParser.parseOrZero(themeValues[13]);
                    snackbarTextColor = SafeIntParser.parseOrZero(themeValues[14]);
                    snackbarBackgroundColor = SafeIntParser.parseOrZero(themeValues[15]);
                    navigationBarBackgroundColor = SafeIntParser.parseOrZero(themeValues[16]);
                    showCaseBackgroundColor = SafeIntParser.parseOrZero(themeValues[17]);
                    backgroundOption = SafeIntParser.parseOrZero(themeValues[18]);
                    backgroundColor = SafeIntParser.parseOrZero(themeValues[19]);
                    gradientColorOne = SafeIntParser.parseOrZero(themeValues[20]);
                    gradientColorTwo = SafeIntParser.parseOrZero(themeValues[21]);
                    gradientColorThree = SafeIntParser.parseOrZero(themeValues[22]);
                    gradientDirection = SafeIntParser.parseOrZero(themeValues[23]);
                    // Only the "null" check reads this token; any other value sets backgroundImage
                    // to the fixed custom1bg.png path under external storage.
                    backgroundImage = themeValues[24].equals("null")?null:"file://" + Environment.getExternalStorageDirectory() + "/VibePlayer/themes/custom1bg.png";
                    tabLayoutTextColor = SafeIntParser.parseOrZero(themeValues[25]);
                    tabLayoutSelectedTextColor = SafeIntParser.parseOrZero(themeValues[26]);
                    tabLayoutColor = SafeIntParser.parseOrZero(themeValues[27]);
                    tabLayoutIndicatorColor = SafeIntParser.parseOrZero(themeValues[28]);
                    navigationViewIconsTextColor = SafeIntParser.parseOrZero(themeValues[29]);
                    navigationViewBackgroundColor = SafeIntParser.parseOrZero(themeValues[30]);
                    navigationViewHeaderBackgroundColor = SafeIntParser.parseOrZero(themeValues[31]);
                    playerControlMainTextColor = SafeIntParser.parseOrZero(themeValues[32]);
                    playerControlSubTextColor = SafeIntParser.parseOrZero(themeValues[33]);
                    playerControlBackgroundColor = SafeIntParser.parseOrZero(themeValues[34]);
                    playerControlFullBackgroundColor = SafeIntParser.parseOrZero(themeValues[35]);
                    playerControlThumbnailIconColor = SafeIntParser.parseOrZero(themeValues[36]);
                    playerControlPlaybackIconsColor = SafeIntParser.parseOrZero(themeValues[37]);
                    playerControlPlayPauseIconsColor = SafeIntParser.parseOrZero(themeValues[38]);
                    playerControlTimersColor = SafeIntParser.parseOrZero(themeValues[39]);
                    playerControlSeekbarColor = SafeIntParser.parseOrZero(themeValues[40]);
                    playerControlOptionsIconsColor = SafeIntParser.parseOrZero(themeValues[41]);
                    equalizerPresetSeekbarsColor = SafeIntParser.parseOrZero(themeValues[42]);
                    equalizerEffectsSeekbarsColor = SafeIntParser.parseOrZero(themeValues[43]);
                    coverHeaderMainTextColor = SafeIntParser.parseOrZero(themeValues[44]);
                    coverHeaderSubTextColor = SafeIntParser.parseOrZero(themeValues[45]);
                    coverHeaderOtherTextsColor = SafeIntParser.parseOrZero(themeValues[46]);
                    coverHeaderToolbarBackgroundColor = SafeIntParser.parseOrZero(themeValues[47]);
                    coverHeaderBackgroundColor = SafeIntParser.parseOrZero(themeValues[48]);
                    coverHeaderOptionsColor = SafeIntParser.parseOrZero(themeValues[49]);
                    creationKitTextColor = SafeIntParser.parseOrZero(themeValues[50]);
                    creationKitButtonsBackgroundColor = SafeIntParser.parseOrZero(themeValues[51]);
                    // Anything other than the exact lowercase text "true" counts as false, for
                    // this flag and the next.
                    hideViewShadows = themeValues[52].equals("true");
                    gradientPlaceholders = themeValues[53].equals("true");
                    popupMenusStyleIndex = SafeIntParser.parseOrZero(themeValues[54]);
                    // The same post-processing as loadPreferences, so gradientOrientation and the
                    // popup style ids match the values just parsed.
                    setGradientOrientation(gradientDirection);
                    applyPopupStyles(popupMenusStyleIndex);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached for an unrecognized layout and for any exception caught above.
        return false;
    }

    /**
     * This always writes to the single custom1.theme file under external storage. The result is
     * whatever FileUtils.writeText reports.
     */
    public static boolean saveCustomTheme(String data){
        return FileUtils.writeText(Environment.getExternalStorageDirectory() + "/VibePlayer/themes/custom1.theme", data);
    }

    /**
     * Reads the same fixed custom1.theme path that saveCustomTheme writes and returns whatever
     * FileUtils.readText reports.
     */
    public static String readCustomTheme(){
        return FileUtils.readText(Environment.getExternalStorageDirectory() + "/VibePlayer/themes/custom1.theme");
    }

    /**
     * Fills all 54 fields from a semicolon list without a header, the layout of toThemeString
     * minus its first token; applyPreset feeds it the built-in lists. There is no length check, so
     * a list with fewer than 54 tokens throws IndexOutOfBoundsException after the earlier fields
     * have already changed. gradientOrientation is not recomputed here.
     */
    private static void parseThemeList(String data){
        ArrayList<String> themeValues = new ArrayList<>(Arrays.asList(data.split(";")));
        categoryTextColor = SafeIntParser.parseOrZero(themeValues.get(0));
        mainTextColor = SafeIntParser.parseOrZero(themeValues.get(1));
        subTextColor = SafeIntParser.parseOrZero(themeValues.get(2));
        toolbarColor = SafeIntParser.parseOrZero(themeValues.get(3));
        toolbarIconColor = SafeIntParser.parseOrZero(themeValues.get(4));
        actionModeBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(5));
        actionModeIconColor = SafeIntParser.parseOrZero(themeValues.get(6));
        statusBarColor = SafeIntParser.parseOrZero(themeValues.get(7));
        recyclerViewMainTextColor = SafeIntParser.parseOrZero(themeValues.get(8));
        recyclerViewSubTextColor = SafeIntParser.parseOrZero(themeValues.get(9));
        expandableMenuActionsColor = SafeIntParser.parseOrZero(themeValues.get(10));
        thumbnailIconColor = SafeIntParser.parseOrZero(themeValues.get(11));
        placeholderTrackNumberTextColor = SafeIntParser.parseOrZero(themeValues.get(12));
        snackbarTextColor = SafeIntParser.parseOrZero(themeValues.get(13));
        snackbarBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(14));
        navigationBarBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(15));
        showCaseBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(16));
        backgroundOption = SafeIntParser.parseOrZero(themeValues.get(17));
        backgroundColor = SafeIntParser.parseOrZero(themeValues.get(18));
        gradientColorOne = SafeIntParser.parseOrZero(themeValues.get(19));
        gradientColorTwo = SafeIntParser.parseOrZero(themeValues.get(20));
        gradientColorThree = SafeIntParser.parseOrZero(themeValues.get(21));
        gradientDirection = SafeIntParser.parseOrZero(themeValues.get(22));
        // Unlike in parseThemeString, the image token is kept exactly as written unless it is
        // "null".
        backgroundImage = themeValues.get(23).equals("null")?null:themeValues.get(23);
        tabLayoutTextColor = SafeIntParser.parseOrZero(themeValues.get(24));
        tabLayoutSelectedTextColor = SafeIntParser.parseOrZero(themeValues.get(25));
        tabLayoutColor = SafeIntParser.parseOrZero(themeValues.get(26));
        tabLayoutIndicatorColor = SafeIntParser.parseOrZero(themeValues.get(27));
        navigationViewIconsTextColor = SafeIntParser.parseOrZero(themeValues.get(28));
        navigationViewBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(29));
        navigationViewHeaderBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(30));
        playerControlMainTextColor = SafeIntParser.parseOrZero(themeValues.get(31));
        playerControlSubTextColor = SafeIntParser.parseOrZero(themeValues.get(32));
        playerControlBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(33));
        playerControlFullBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(34));
        playerControlThumbnailIconColor = SafeIntParser.parseOrZero(themeValues.get(35));
        playerControlPlaybackIconsColor = SafeIntParser.parseOrZero(themeValues.get(36));
        playerControlPlayPauseIconsColor = SafeIntParser.parseOrZero(themeValues.get(37));
        playerControlTimersColor = SafeIntParser.parseOrZero(themeValues.get(38));
        playerControlSeekbarColor = SafeIntParser.parseOrZero(themeValues.get(39));
        playerControlOptionsIconsColor = SafeIntParser.parseOrZero(themeValues.get(40));
        equalizerPresetSeekbarsColor = SafeIntParser.parseOrZero(themeValues.get(41));
        equalizerEffectsSeekbarsColor = SafeIntParser.parseOrZero(themeValues.get(42));
        coverHeaderMainTextColor = SafeIntParser.parseOrZero(themeValues.get(43));
        coverHeaderSubTextColor = SafeIntParser.parseOrZero(themeValues.get(44));
        coverHeaderOtherTextsColor = SafeIntParser.parseOrZero(themeValues.get(45));
        coverHeaderToolbarBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(46));
        coverHeaderBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(47));
        coverHeaderOptionsColor = SafeIntParser.parseOrZero(themeValues.get(48));
        creationKitTextColor = SafeIntParser.parseOrZero(themeValues.get(49));
        creationKitButtonsBackgroundColor = SafeIntParser.parseOrZero(themeValues.get(50));
        // Only the exact lowercase text "true" sets these flags.
        hideViewShadows = themeValues.get(51).equals("true");
        gradientPlaceholders = themeValues.get(52).equals("true");
        popupMenusStyleIndex = SafeIntParser.parseOrZero(themeValues.get(53));
        applyPopupStyles(popupMenusStyleIndex);
        // Runs after applyPopupStyles, so after this method the toolbar overflow style is always
        // dark, even when the index is 0 and the other popup styles are light.
        setDarkOverflowStyle();
    }

    private static void setDarkOverflowStyle(){
        toolbarOverflowMenuStyle = R.style.ToolbarOverflowMenuDarkStyle;
    }

    /**
     * Maps a preset id to theme values. "0" reloads the saved preferences, the l and d ids each
     * parse a fixed list, and the bare digits 1 to 4 alias l1, d2, d3 and d4. Any unknown id falls
     * through to the d4 list, and a null id throws NullPointerException from the string switch.
     * Nothing is written to preferences.
     */
    public static void applyPreset(Context context, String themeId) {
        switch (themeId) {
            case "0":
                loadPreferences(context);
                return;
            case "l1":
            case "1":
                parseThemeList("-16738680;-14606047;-9079435;-13420734;-1;-1;-16777216;-14078923;-12629678;-9211021;-12547196;-12612732;-12629678;-1;-14606047;-16777215;-16738680;0;-1;-1;-1;-1;1;null;-1275068417;-1;-13420734;1728053247;-11382190;-1;-13420734;-1;-2039584;-13420734;-13420734;-1;-1;-1;-4276546;-1;-4342339;-12434878;-12612732;-12629678;-9211021;-9211021;-13420734;0;-12547196;-11513776;0;false;false;0");
                return;
            case "l2":
                parseThemeList("-16738680;-14606047;-9079435;-14208198;-1;-1;-16777216;-14735058;-11382190;-9211021;-12040120;-12040120;-11382190;-1;-14606047;-16777215;-16738680;0;-1;-1;-1;-1;1;null;-1275068417;-1;-14208198;1728053247;-10461088;-1;-14208198;-1;-2039584;-14208198;-14208198;-1;-1;-1;-4276546;-1;-4342339;-12434878;-16738680;-11382190;-9211021;-9211021;-14208198;0;-12040120;-11513776;0;false;false;0");
                return;
            case "l3":
                parseThemeList("-16690055;-14606047;-9079435;-13349535;-1;-1;-16777216;-14074547;-14075320;-9211021;-12691348;-12691348;-14075320;-1;-14606047;-16777215;-16738680;0;-1;-1;-1;-1;1;null;-1275068417;-1;-13349535;1728053247;-10461088;-1;-13349535;-1;-2039584;-14074547;-14799559;-1;-1;-1;-4276546;-1;-4342339;-12434878;-16738680;-14075320;-9211021;-9211021;-13349535;0;-12691348;-11513776;0;false;false;0");
                return;
            case "l4":
                parseThemeList("-16690055;-14606047;-9079435;-14665663;-1;-1;-16777216;-15061708;-14075320;-9211021;-13020056;-13020056;-14075320;-1;-14606047;-16777215;-16738680;0;-1;-1;-1;-1;1;null;-1275068417;-1;-14665663;1728053247;-10461088;-1;-14665663;-1;-2039584;-14665663;-14665663;-1;-1;-1;-4276546;-1;-4342339;-12434878;-16738680;-14075320;-9211021;-9211021;-14665663;0;-13020056;-11513776;0;false;false;0");
                return;
            case "l5":
                parseThemeList("-16738680;-14606047;-9079435;-16761531;-1;-1;-16777216;-16764617;-11382190;-9211021;-12040120;-12040120;-11382190;-1;-14606047;-16777215;-16738680;0;-1;-1;-1;-1;1;null;-1275068417;-1;-16761531;1728053247;-10461088;-1;-16761531;-1;-2039584;-16761531;-16761531;-1;-1;-1;-4276546;-1;-4342339;-12434878;-16738680;-11382190;-9211021;-9211021;-16761531;0;-12040120;-11513776;0;false;false;0");
                return;
            case "l6":
                parseThemeList("-16738680;-14606047;-9079435;-16753067;-1;-1;-16777216;-16757948;-16766682;-9211021;-13998239;-13998239;-16766682;-1;-14606047;-16777215;-16738680;0;-1;-1;-1;-1;1;null;-1275068417;-1;-16753067;1728053247;-10461088;-1;-16753067;-1;-2039584;-16757948;-16757948;-1;-1;-1;-4276546;-1;-4342339;-12434878;-16738680;-16766682;-9211021;-9211021;-16753067;0;-13998239;-11513776;0;false;false;0");
                return;
            case "d1":
                parseThemeList("-16731905;-1;-2039584;-14869219;-1;-1;-16777216;-15263977;-1;-4868683;-6644839;-6644839;-1;-1;-14606047;-16777215;-16738680;0;-15395563;-15395563;-15395563;-15395563;1;null;-1275068417;-1;-14869219;1728053247;-2171171;-15395563;-14869219;-1;-4868683;-15329770;-14803426;-1;-1;-1;-4276546;-1;-4342339;-1;-16738680;-1;-4868683;-4868683;-14869219;0;-6644839;-1;0;false;false;0");
                return;
            case "d2":
            case "2":
                parseThemeList("-16731905;-1;-2039584;-13948117;-1;-1;-16777216;-14540254;-1;-4868683;-6644839;-6644839;-1;-1;-14606047;-16777215;-16738680;0;-14606047;-14606047;-14606047;-14606047;1;null;-1275068417;-1;-13948117;1728053247;-2171171;-14606047;-13948117;-1;-4868683;-14803426;-14803426;-1;-1;-1;-4276546;-1;-4342339;-1;-16738680;-1;-4868683;-4868683;-13948117;0;-6644839;-1;0;false;false;0");
                return;
            case "d3":
            case "3":
                parseThemeList("-16731905;-1;-2039584;-13224381;-1;-1;-16777216;-13948107;-1;-4868683;-6644839;-6644839;-1;-1;-14606047;-16777215;-16738680;0;-14342864;-14342864;-14342864;-14342864;1;null;-1275068417;-1;-13224381;1728053247;-2171171;-14342864;-13224381;-1;-4868683;-13948107;-14671832;-1;-1;-1;-4276546;-1;-4342339;-1;-16738680;-1;-4868683;-4868683;-13224381;0;-6644839;-1;0;false;false;0");
                return;
            case "d4":
            case "4":
            // default shares the d4 list, so an unrecognized id still yields a complete theme.
            default:
                parseThemeList("-16738680;-1;-2697514;-14866388;-1;-1;-16777216;-15261661;-1;-2763307;-3158065;-2105377;-1;-1;-14606047;-16777215;-16738680;0;-13812927;-13812927;-13812927;-13812927;1;null;-1275068417;-1;-14866388;1728053247;-3158065;-13812927;-14866388;-1;-2039584;-14866388;-14866388;-1;-1;-1;-4276546;-1;-4342339;-1;-16738680;-1;-2763307;-2763307;-14866388;0;-3158065;-1;0;false;false;0");
        }
    }

    /**
     * Puts every theme field back to the fallbacks loadPreferences uses and sets the light popup
     * styles directly, which has the same effect as applyPopupStyles(0). Preferences are
     * untouched, so savePreferences is needed to persist the reset.
     */
    public static void resetToDefaults() {
        categoryTextColor = 0xFF009688;
        mainTextColor = 0xFF212121;
        subTextColor = 0xFF757575;
        toolbarColor = 0xFF009688;
        toolbarIconColor = Color.WHITE;
        actionModeBackgroundColor = Color.WHITE;
        actionModeIconColor = Color.BLACK;
        statusBarColor = 0xFF00786D;
        recyclerViewMainTextColor = 0xFF525252;
        recyclerViewSubTextColor = 0xFF737373;
        expandableMenuActionsColor = 0xFFF66257;
        thumbnailIconColor = 0xFF484848;
        placeholderTrackNumberTextColor = 0xFF525252;
        snackbarTextColor = Color.WHITE;
        snackbarBackgroundColor = 0xFF212121;
        navigationBarBackgroundColor = 0xFF000001;
        showCaseBackgroundColor = 0xFF009688;
        backgroundOption = 0;
        backgroundColor = Color.WHITE;
        gradientColorOne = Color.WHITE;
        gradientColorTwo = Color.WHITE;
        gradientColorThree = Color.WHITE;
        gradientDirection = 1;
        backgroundImage = null;
        tabLayoutTextColor = 0xB3FFFFFF;
        tabLayoutSelectedTextColor = Color.WHITE;
        tabLayoutColor = 0xFF009688;
        tabLayoutIndicatorColor = 0x66FFFFFF;
        navigationViewIconsTextColor = 0xFF606060;
        navigationViewBackgroundColor = Color.WHITE;
        navigationViewHeaderBackgroundColor = 0xFF009688;
        playerControlMainTextColor = Color.WHITE;
        playerControlSubTextColor = 0xFFE0E0E0;
        playerControlBackgroundColor = 0xFF1E1E1E;
        playerControlFullBackgroundColor = 0xFF1E1E1E;
        playerControlThumbnailIconColor = Color.WHITE;
        playerControlPlaybackIconsColor = Color.WHITE;
        playerControlPlayPauseIconsColor = Color.WHITE;
        playerControlTimersColor = 0xFFBEBEBE;
        playerControlSeekbarColor = Color.WHITE;
        playerControlOptionsIconsColor = 0xFFBDBDBD;
        equalizerPresetSeekbarsColor = 0xFF424242;
        equalizerEffectsSeekbarsColor = 0xFF009688;
        coverHeaderMainTextColor = 0xFF525252;
        coverHeaderSubTextColor = 0xFF737373;
        coverHeaderOtherTextsColor = 0xFF737373;
        coverHeaderToolbarBackgroundColor = 0xFF009688;
        coverHeaderBackgroundColor = 0x00000000;
        coverHeaderOptionsColor = 0xFFF66257;
        creationKitTextColor = 0xFF505050;
        creationKitButtonsBackgroundColor = 0x00000000;
        hideViewShadows = false;
        gradientPlaceholders = false;
        popupMenusStyleIndex = 0;
        // Set directly rather than through applyPopupStyles; the result equals index 0.
        toolbarOverflowMenuStyle = R.style.ToolbarOverflowMenuLightStyle;
        alertDialogStyle = R.style.AlertDialogLightStyle;
        itemPopupMenuStyle = R.style.ItemPopupMenuLightStyle;
        dialogThemeId = getDialogTheme(0);
        // Direction 1 gives TR_BL, which matches the gradientDirection set above.
        setGradientOrientation(1);
    }

    /**
     * Derives all popup-related style ids from one index: 0 gives every light style and any other
     * value every dark style. dialogThemeId also depends on the platform release through
     * getDialogTheme.
     */
    public static void applyPopupStyles(int style){
        toolbarOverflowMenuStyle = style == 0?R.style.ToolbarOverflowMenuLightStyle:R.style.ToolbarOverflowMenuDarkStyle;
        alertDialogStyle = style == 0?R.style.AlertDialogLightStyle:R.style.AlertDialogDarkStyle;
        itemPopupMenuStyle = style == 0?R.style.ItemPopupMenuLightStyle:R.style.ItemPopupMenuDarkStyle;
        dialogThemeId = getDialogTheme(style);
    }

    /**
     * On Q and later the app's own progress dialog styles are used. On Lollipop MR1 through P the
     * platform DeviceDefault alert themes are used. Older releases get AlertDialog's device default
     * themes.
     */
    private static int getDialogTheme(int style){
        // For example, style 1 on an Android 9 device takes the middle branch and returns
        // Theme_DeviceDefault_Dialog_Alert, while the same style on Android 10 returns
        // ProgressDialogDarkStyle.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q?style==0?R.style.ProgressDialogLightStyle:R.style.ProgressDialogDarkStyle
                :Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP?style==0?android.R.style.Theme_DeviceDefault_Light_Dialog_Alert:android.R.style.Theme_DeviceDefault_Dialog_Alert
                :style==0?AlertDialog.THEME_DEVICE_DEFAULT_LIGHT:AlertDialog.THEME_DEVICE_DEFAULT_DARK;
    }

    /**
     * Colors the snackbar's text view, found by the Material snackbar_text id, and the snackbar
     * root's background. Both factories below call it, so every snackbar made here follows the
     * theme.
     */
    private static void styleSnackbar(Snackbar snackbar) {
        View view = snackbar.getView();
        ((TextView) view.findViewById(R.id.snackbar_text)).setTextColor(snackbarTextColor);
        view.setBackgroundColor(snackbarBackgroundColor);
    }

    /**
     * Builds a snackbar from a string resource and styles it before returning; the caller still
     * has to show it.
     */
    public static Snackbar makeSnackbar(View anchorView, int resId, int duration) {
        Snackbar snackbar;
        snackbar = Snackbar.make(anchorView, resId, duration);
        styleSnackbar(snackbar);
        return snackbar;
    }

    /**
     * Same as makeSnackbar, but takes literal text instead of a resource id.
     */
    public static Snackbar makeSnackbarWithText(View anchorView, String text, int duration) {
        Snackbar snackbar;
        snackbar = Snackbar.make(anchorView, text, duration);
        styleSnackbar(snackbar);
        return snackbar;
    }

    /**
     * Paints the toolbar background unless the toolbar sits over the player background. It tints
     * the title, overflow, navigation and collapse icons when a custom icon color is set or
     * setIconColors forces it. Menu items are not covered here; tintToolbarIcons handles those.
     */
    public static void styleToolbar(Toolbar toolbar, boolean hasPlayerBackground, boolean setIconColors){
        if(!hasPlayerBackground)toolbar.setBackgroundColor(toolbarColor);
        // With the white default and no forcing, the toolbar keeps its theme's own title and icon
        // colors.
        if(toolbarIconColor!=Color.WHITE || setIconColors){
            toolbar.setTitleTextColor(toolbarIconColor);
            tintWithToolbarIconColor(toolbar.getOverflowIcon());
            tintWithToolbarIconColor(toolbar.getNavigationIcon());
            Drawable collapseIcon = toolbar.getCollapseIcon();
            if(collapseIcon==null){
                // Setting and clearing a collapse icon makes the toolbar create its default one
                toolbar.setCollapseIcon(R.drawable.ic_arrow_back);
                toolbar.setCollapseIcon(null);
                collapseIcon = toolbar.getCollapseIcon();
            }
            tintWithToolbarIconColor(collapseIcon);
        }
    }

    /**
     * Recomputes only the overflow style from popupMenusStyleIndex and leaves the dialog and item
     * popup styles as they are. This undoes the forced dark overflow that parseThemeList leaves
     * behind.
     */
    public static void applyToolbarOverflowStyle(){
        toolbarOverflowMenuStyle = popupMenusStyleIndex == 0?R.style.ToolbarOverflowMenuLightStyle:R.style.ToolbarOverflowMenuDarkStyle;
    }

    /**
     * styleToolbar skips icon tinting for the white default unless forced, so this call forces it:
     * the background is painted and every icon is tinted white. It does nothing once a custom icon
     * color exists.
     */
    public static void applyDefaultToolbarStyle(Toolbar toolbar){
        if(toolbarIconColor==Color.WHITE)styleToolbar(toolbar,false,true);
    }

    /**
     * Counterpart of hideAppBarShadow. It restores the background-based outline only when shadows
     * are wanted and the provider is currently null, so an existing provider is left in place;
     * outlines exist only from Lollipop on.
     */
    public static void restoreAppBarShadow(AppBarLayout appBarLayout){
        if(!hideViewShadows && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appBarLayout.getOutlineProvider() == null) appBarLayout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    /**
     * Clearing the outline provider removes the shadow the app bar would cast from its outline.
     */
    public static void hideAppBarShadow(AppBarLayout appBarLayout){
        if(hideViewShadows && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) appBarLayout.setOutlineProvider(null);
    }

    /**
     * The popup theme is set for the light style, or for any style when forced. Forcing also calls
     * applyMenuPresenterTheme, which re-initializes the menu presenter the toolbar already holds
     * with the same overflow style.
     */
    public static void applyToolbarPopupTheme(Toolbar toolbar, boolean forcePopupTheme){
        if(popupMenusStyleIndex == 0 || forcePopupTheme) {
            toolbar.setPopupTheme(toolbarOverflowMenuStyle);
        }
        if(forcePopupTheme)applyMenuPresenterTheme(toolbar);
    }

    /**
     * Sets the drawer background, the background of header view 0, and one color for item text and
     * icons in every state. It expects the navigation view to have at least one header view.
     */
    private static void styleNavigationView(NavigationView navigationView){
        navigationView.setBackgroundColor(navigationViewBackgroundColor);
        navigationView.getHeaderView(0).setBackgroundColor(navigationViewHeaderBackgroundColor);
        navigationView.setItemTextColor(ColorStateList.valueOf(navigationViewIconsTextColor));
        navigationView.setItemIconTintList(ColorStateList.valueOf(navigationViewIconsTextColor));
    }

    /**
     * Finds the player bar's views by id and colors them. The title, author, root, the four
     * transport buttons, both time labels and the seek bar are used without null checks, so both
     * layouts must contain them; the expanded-only buttons and the cover holders are checked.
     */
    private static void stylePlayerControlView(PlayerControlView playerControlView, boolean expandedPlayerBar){
        TextView trackTitle = playerControlView.findViewById(R.id.textview_pc_track_title);
        TextView trackAuthor = playerControlView.findViewById(R.id.textview_pc_track_author);
        LinearLayout rootView =  playerControlView.findViewById(R.id.playercontrolview_root);
        ImageButton playTrackPrevious = playerControlView.findViewById(R.id.exo_prev_modified);
        ImageButton playTrackNext = playerControlView.findViewById(R.id.exo_next_modified);
        ImageButton playTrack = playerControlView.findViewById(R.id.exo_play);
        ImageButton pauseTrack = playerControlView.findViewById(R.id.exo_pause);
        TextView positionTime = playerControlView.findViewById(R.id.exo_position);
        TextView totalTime = playerControlView.findViewById(R.id.exo_duration);
        DefaultTimeBar seekBar = playerControlView.findViewById(R.id.exo_progress);
        trackTitle.setTextColor(playerControlMainTextColor);
        trackAuthor.setTextColor(playerControlSubTextColor);
        // The expanded bar uses playerControlFullBackgroundColor and the compact bar uses
        // playerControlBackgroundColor.
        rootView.setBackgroundColor(expandedPlayerBar?playerControlFullBackgroundColor:playerControlBackgroundColor);
        playTrackPrevious.setColorFilter(playerControlPlaybackIconsColor);
        playTrackNext.setColorFilter(playerControlPlaybackIconsColor);
        playTrack.setColorFilter(playerControlPlayPauseIconsColor);
        pauseTrack.setColorFilter(playerControlPlayPauseIconsColor);
        positionTime.setTextColor(playerControlTimersColor);
        totalTime.setTextColor(playerControlTimersColor);
        // Alpha 51 of 255 is 20 percent. A seek bar color of 0xFFFFFFFF gives 0x33FFFFFF for the
        // unplayed and buffered parts, while the played part keeps full opacity.
        int seekbarColor = ColorUtils.setAlphaComponent(playerControlSeekbarColor,51);
        seekBar.setPlayedColor(playerControlSeekbarColor);
        seekBar.setUnplayedColor(seekbarColor);
        seekBar.setBufferedColor(seekbarColor);
        Drawable background;
        // The expanded bar adds a scrubber, repeat and playlist buttons, and a FrameLayout cover
        // holder; the compact bar has a LinearLayout holder instead.
        if(expandedPlayerBar) {
            ImageButton repeatMode = playerControlView.findViewById(R.id.exo_restart);
            ImageButton accessPlaylist = playerControlView.findViewById(R.id.imagebutton_playlist_add);
            FrameLayout coverContainer = playerControlView.findViewById(R.id.framelayout_pc_track_cover_art);
            seekBar.setScrubberColor(playerControlSeekbarColor);
            if (repeatMode != null)repeatMode.setColorFilter(playerControlPlaybackIconsColor, PorterDuff.Mode.SRC_ATOP);
            if (accessPlaylist != null)accessPlaylist.setColorFilter(playerControlOptionsIconsColor, PorterDuff.Mode.SRC_ATOP);
            // Without a cover holder the method returns here, so the thumbnail tint below is
            // skipped while every color set above stays applied.
            if (coverContainer != null)background = coverContainer.getBackground();
            else return;
        }else{
            LinearLayout coverContainer = playerControlView.findViewById(R.id.linearlayout_pc_track_cover_art);
            if (coverContainer != null)background = coverContainer.getBackground();
            else return;
        }
        // The thumbnail color is applied as a filter on the holder's background drawable, not on
        // any image inside it.
        background.setColorFilter(playerControlThumbnailIconColor,PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * The main entry point: each non-null target is styled, null ones are skipped, and the window
     * goes first. playerBackground only stops the toolbar background from being painted, and
     * expandedPlayerBar picks the player bar layout and its background. The last three flags turn
     * the status bar color, the navigation bar color and the window background on or off.
     */
    public static void applyThemeWithOptions(Resources resources, Window window, AppBarLayout appBarLayout, Toolbar toolbar, TabLayout tabLayout, NavigationView navigationView, PlayerControlView playerControlView, boolean playerBackground, boolean expandedPlayerBar, boolean statusBarColors, boolean navigationBarColors, boolean backgroundDrawable){
        if(window != null) applyWindowStyle(resources,window,statusBarColors,navigationBarColors,backgroundDrawable);
        if(appBarLayout != null) hideAppBarShadow(appBarLayout);
        if(toolbar != null) styleToolbar(toolbar, playerBackground, false);
        if(tabLayout != null) styleTabLayout(tabLayout);
        if(navigationView != null) styleNavigationView(navigationView);
        if(playerControlView != null) stylePlayerControlView(playerControlView,expandedPlayerBar);
    }

    /**
     * Styles everything with the standard options: toolbar background painted, compact player bar,
     * and status bar, navigation bar and window background all applied.
     */
    public static void applyThemeToAll(Resources resources, Window window, AppBarLayout appBarLayout, Toolbar toolbar, TabLayout tabLayout, NavigationView navigationView, PlayerControlView playerControlView){
        applyThemeWithOptions(resources, window, appBarLayout, toolbar, tabLayout, navigationView, playerControlView,false, false,true,true,true);
    }

    /**
     * For screens without a tab layout or navigation view; the caller decides whether the toolbar
     * background is painted.
     */
    public static void applyThemeToPlayer(Resources resources, Window window, AppBarLayout appBarLayout, Toolbar toolbar, PlayerControlView playerControlView, boolean playerBackground){
        applyThemeWithOptions(resources, window, appBarLayout, toolbar, null, null, playerControlView,playerBackground,false,true,true,true);
    }

    /**
     * Leaves the status bar untouched but still sets the navigation bar and window background. The
     * toolbar background is not painted, and the player bar is styled in its expanded form.
     */
    public static void applyThemeNoWindowBackground(Resources resources, Window window, AppBarLayout appBarLayout, Toolbar toolbar, PlayerControlView playerControlView){
        applyThemeWithOptions(resources, window, appBarLayout, toolbar, null, null, playerControlView,true,true,false,true,true);
    }

    /**
     * Recolors an AppCompat action mode by reading its private fields: the context view's
     * background, the title text, the close button and the overflow button. It runs only for
     * non-default colors unless forced. All steps share one try block, so a
     * non-StandaloneActionMode or a missing field silently stops the remaining steps, while steps
     * already done stay applied.
     */
    public static void tintContextualActionBar(ActionMode actionMode, boolean forcePrivateFields){
        if(actionModeBackgroundColor!=Color.WHITE || actionModeIconColor!= Color.BLACK|| forcePrivateFields){
            try{
                // readPrivateField returns null when a field is missing; the next dereference then
                // throws, and the catch below absorbs it.
                ActionBarContextView actionBarContextView = ((ActionBarContextView) readPrivateField(((StandaloneActionMode) actionMode), StandaloneActionMode.class, "mContextView"));
                actionBarContextView.setBackgroundColor(actionModeBackgroundColor);
                TextView mTitle = ((TextView) readPrivateField(actionBarContextView, ActionBarContextView.class, "mTitleView"));
                mTitle.setTextColor(actionModeIconColor);
                View mCloseButton = ((View) readPrivateField(actionBarContextView, ActionBarContextView.class, "mClose"));
                ((ImageView) mCloseButton.findViewById(R.id.action_mode_close_button)).setColorFilter(actionModeIconColor,PorterDuff.Mode.SRC_ATOP);
                // mActionMenuPresenter is looked up on ActionBarContextView's superclass because
                // getDeclaredField does not see inherited fields.
                Object actionMenuPresenter = readPrivateField(actionBarContextView, ActionBarContextView.class.getSuperclass(), "mActionMenuPresenter");
                // The presenter's runtime class is searched, so the field is found only if that
                // class declares mOverflowButton itself.
                ImageView overflowButton = (ImageView) readPrivateField(actionMenuPresenter, actionMenuPresenter.getClass(),"mOverflowButton");
                overflowButton.setColorFilter(actionModeIconColor, PorterDuff.Mode.SRC_ATOP);
            }catch(Exception ignored){ }
        }
    }

    private static void tintContextIcon(Drawable drawable){
        if(drawable != null) drawable.setColorFilter(actionModeIconColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints at most the first three menu item icons with the action mode icon color; items after
     * the third keep their own colors.
     */
    public static void tintContextualIcons(Menu menu){
        for(int i=0; i<menu.size() && i<3; i++){
            Drawable drawable = menu.getItem(i).getIcon();
            tintContextIcon(drawable);
        }
    }

    /**
     * Applies the playback icon color used for the player's previous and next buttons; null is
     * ignored.
     */
    public static void tintPlaybackIcon(Drawable drawable){
        if(drawable != null) drawable.setColorFilter(playerControlPlaybackIconsColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Applies the player's options icon color; null is ignored.
     */
    public static void tintOptionsIcon(Drawable drawable){
        if(drawable != null) drawable.setColorFilter(playerControlOptionsIconsColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Only the first three items are tinted, and the item with id action_repeat is always skipped.
     * The white default leaves every icon as it is.
     */
    public static void tintToolbarIcons(Menu menu){
        if(toolbarIconColor!= Color.WHITE){
            for(int i=0; i<menu.size() && i<3; i++){
                MenuItem item = menu.getItem(i);
                if(item.getItemId() != R.id.action_repeat)tintWithToolbarIconColor(item.getIcon());
            }
        }
    }

    /**
     * Follows the same white-default rule as styleToolbar, for a single drawable.
     */
    public static void tintToolbarIconIfSet(Drawable drawable){
        if(toolbarIconColor!=Color.WHITE)tintWithToolbarIconColor(drawable);
    }

    /**
     * The shared tint for every toolbar-colored icon; null drawables are ignored.
     */
    private static void tintWithToolbarIconColor(Drawable drawable){
        if(drawable != null){
            // Before Lollipop the drawable is mutated first, so the color filter stays on this
            // instance instead of reaching other drawables that share its constant state. From
            // Lollipop on the filter goes onto the drawable as passed.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) drawable = drawable.mutate();
            drawable.setColorFilter(toolbarIconColor,PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * When a custom toolbar icon color is set, recolors the SearchView's text, hint and close
     * button with it, finding them by the AppCompat search_src_text and search_close_btn ids.
     */
    public static void styleSearchView(SearchView searchView){
        if(toolbarIconColor!=Color.WHITE) {
            SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);
            searchTextView.setTextColor(toolbarIconColor);
            // Alpha 128 makes the hint about half as opaque as the text; for example, 0xFFFF0000
            // becomes 0x80FF0000.
            searchTextView.setHintTextColor(ColorUtils.setAlphaComponent(toolbarIconColor, 128));
            ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(toolbarIconColor);
        }
    }

    /**
     * The background, unselected text, selected text and indicator colors all come straight from
     * the tab fields.
     */
    private static void styleTabLayout(TabLayout tabLayout) {
        tabLayout.setBackgroundColor(tabLayoutColor);
        tabLayout.setTabTextColors(tabLayoutTextColor, tabLayoutSelectedTextColor);
        tabLayout.setSelectedTabIndicatorColor(tabLayoutIndicatorColor);
    }

    /**
     * Tints the thumb with the toolbar icon color and the track with a darker version of it; a
     * null switch or the white default does nothing.
     */
    public static void styleSwitch(SwitchCompat switchView){
        if(toolbarIconColor != Color.WHITE && switchView != null){
            Drawable drawableThumb = switchView.getThumbDrawable();
            Drawable drawableTrack = switchView.getTrackDrawable();
            tintWithToolbarIconColor(drawableThumb);
            if(drawableTrack != null){
                // compositeColors lays black at alpha 0xB1 (177 of 255) over the icon color, so
                // each channel keeps 78 of 255 of its value: 0xFFFF0000 becomes 0xFF4E0000.
                drawableTrack.setColorFilter(ColorUtils.compositeColors(0xB1000000, toolbarIconColor), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Only the dark style at index exactly 1 changes anything: the first view gets a translucent
     * white background and every view gets white text. In that case the list must not be empty,
     * since get(0) runs first.
     */
    public static void styleTextList(ArrayList<TextView> textViewList){
        if(popupMenusStyleIndex==1){
            // Alpha 0x32 is 50 of 255, roughly 20 percent white.
            textViewList.get(0).setBackgroundColor(0x32FFFFFF);
            for(TextView textView:textViewList)ThemeSettings.styleTextColor(textView);
        }
    }

    /**
     * The light style gives black at alpha 0xBC (188 of 255, about 74 percent); any other index
     * gives white.
     */
    public static void styleTextColor(TextView textView){
        textView.setTextColor(popupMenusStyleIndex==0?0xBC000000:Color.WHITE);
    }

    /**
     * Index 0 gives black text and any other index white.
     */
    public static void styleCheckBox(CheckBox checkBox){
        checkBox.setTextColor(popupMenusStyleIndex==0?Color.BLACK:Color.WHITE);
    }

    /**
     * Text follows the same light and dark split as styleCheckBox.
     */
    public static void styleEditText(EditText editText){
        editText.setTextColor(popupMenusStyleIndex==0?Color.BLACK:Color.WHITE);
        // Hints are black at alpha 0x61 (97 of 255, about 38 percent) in the light style, and
        // white at 0x80 (50 percent) otherwise.
        editText.setHintTextColor(popupMenusStyleIndex==0?0x61000000:0x80FFFFFF);
    }

    /**
     * Builds one GradientDrawable and sets it as the background of every button passed, so all of
     * them share its fill, its 5 pixel corner radius and its 3 pixel outline in the text color.
     * With no buttons the drawable is simply dropped.
     */
    public static void styleButtons(boolean isRecyclerView, Button... buttons){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ThemeSettings.creationKitButtonsBackgroundColor);
        shape.setCornerRadius(5);
        shape.setStroke(3, ThemeSettings.creationKitTextColor);
        for (Button button : buttons) {
            // Inside a RecyclerView the buttons lose their state list animator on Lollipop and
            // later, which removes the elevation change on press.
            if(isRecyclerView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)button.setStateListAnimator(null);
            button.setTextColor(ThemeSettings.creationKitTextColor);
            button.setBackground(shape);
        }
    }

    /**
     * Re-initializes the toolbar's first menu presenter with a context wrapped in
     * toolbarOverflowMenuStyle, reaching MenuBuilder's private presenter list and the presenter's
     * initForMenu by reflection. Any failure is swallowed and ends the method, whether from a menu
     * that is not a MenuBuilder, an empty presenter list or a cleared weak reference.
     */
    private static void applyMenuPresenterTheme(Toolbar toolbar){
        try {
            Context context = toolbar.getContext();
            MenuBuilder menuBuilder = (MenuBuilder) toolbar.getMenu();
            Object mCopyOnWriteArrayList = readPrivateField(menuBuilder, MenuBuilder.class, "mPresenters");
            if(mCopyOnWriteArrayList!=null){
                // Only the first registered presenter is re-initialized; the list holds weak
                // references, so the presenter may already be gone.
                WeakReference<MenuPresenter> wr = (WeakReference<MenuPresenter>) ((CopyOnWriteArrayList) mCopyOnWriteArrayList).get(0);
                MenuPresenter testMenuPresenter = wr.get();
                // Re-initialize the presenter with a themed context so the overflow popup picks up the style
                testMenuPresenter.getClass().getDeclaredMethod("initForMenu",Context.class, MenuBuilder.class).invoke(testMenuPresenter,new ContextThemeWrapper(context, toolbarOverflowMenuStyle), menuBuilder);
            }
        }catch (Exception ignored){
        }
    }

    /**
     * Reads a field declared directly on the given class, bypassing access checks. Any failure
     * returns null, so callers treat null as "not found", and their own try blocks absorb what
     * follows.
     */
    private static Object readPrivateField(Object object, Class type, String fieldName) {
        try {
            Field f = type.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(object);
        }catch(Exception ignored) {
            return null;
        }
    }

    /**
     * True when a non-white toolbar icon color is set, the same test the toolbar tint methods use.
     */
    public static boolean hasToolbarIconColor(){
        return (toolbarIconColor!=Color.WHITE);
    }

    /**
     * True when either action mode color differs from the white background and black icon
     * defaults, which is the check tintContextualActionBar runs before tinting.
     */
    public static boolean hasActionModeColors(){
        return (actionModeBackgroundColor!=Color.WHITE || actionModeIconColor !=Color.BLACK);
    }

    /**
     * Compares resource ids, so the result reflects whichever of applyPopupStyles,
     * applyToolbarOverflowStyle, setDarkOverflowStyle or resetToDefaults ran last.
     */
    public static boolean isLightOverflowStyle(){
        return toolbarOverflowMenuStyle==R.style.ToolbarOverflowMenuLightStyle;
    }

    /**
     * Pairs with saveNavigationBarColor. The Window navigation bar color getters and setters exist
     * from Lollipop on, so this expects a Lollipop or later window. If nothing was saved, the
     * cached value is 0 and the bar becomes fully transparent.
     */
    public static void restoreNavigationBarColor(Window window){
        // Only a window whose theme leaves the navigation bar at the 0xFF000001 marker is put back
        // to the color cached by saveNavigationBarColor; a themed color is left alone, and
        // nothing is written when the bar already shows the cached color.
        if(navigationBarBackgroundColor == 0xFF000001 && window.getNavigationBarColor() != savedNavigationBarColor)window.setNavigationBarColor(savedNavigationBarColor);
    }

    /**
     * Sets status bar, navigation bar, fullscreen and background settings.
     * @param window The activity's window.
     */
    private static void applyWindowStyle(Resources resources, Window window, boolean statusBarColor, boolean navigationBarColor, boolean backgroundDrawable){
        // Status and navigation bar colors are set only on Lollipop and later, while the
        // fullscreen and background steps run on every release.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(statusBarColor){
                // The translucent status flag is cleared and system bar background drawing
                // enabled, because setStatusBarColor shows nothing without them.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ThemeSettings.statusBarColor);
            }
            // The 0xFF000001 marker leaves the navigation bar as the window theme drew it.
            if(navigationBarColor && navigationBarBackgroundColor != 0xFF000001) window.setNavigationBarColor(navigationBarBackgroundColor);
        }
        // Wide layouts always go fullscreen, and this method never clears the flag;
        // clearFullscreenFlag does that.
        if(AppState.wideLayout) window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A new drawable is built on every call; for an image background this decodes the bitmap
        // on the calling thread.
        if(backgroundDrawable)window.setBackgroundDrawable(createBackgroundDrawable(resources));
    }

    /**
     * Ignores every theme field and sets a fixed status bar color and a fixed window background.
     */
    public static void applyDefaultWindowStyle(Window window){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFF1E1E1E);
        }
        // The background is set on every release, while the status bar color needs Lollipop.
        window.setBackgroundDrawable(new ColorDrawable(0xFF212121));
    }

    /**
     * Removes the fullscreen flag that applyWindowStyle adds for wide layouts.
     */
    public static void clearFullscreenFlag(Window window){
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Caches the current navigation bar color for later restoration.
     * @param window The activity's window.
     */
    public static void saveNavigationBarColor(Window window){
        // Needs Lollipop or later for getNavigationBarColor, and each call replaces the previously
        // cached color.
        savedNavigationBarColor = window.getNavigationBarColor();
    }

    /**
     * Directions 0 to 7 move the gradient's start clockwise in 45 degree steps: top, top right,
     * right, bottom right, bottom, bottom left, left, top left. Any other value keeps the previous
     * orientation, or null if none was ever set.
     */
    public static void setGradientOrientation(int direction){
        switch (direction){
            case 0:
                gradientOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 1:
                gradientOrientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 2:
                gradientOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 3:
                gradientOrientation = GradientDrawable.Orientation.BR_TL;
                break;
            case 4:
                gradientOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case 5:
                gradientOrientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 6:
                gradientOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case 7:
                gradientOrientation = GradientDrawable.Orientation.TL_BR;
                break;
        }
    }

    /**
     * Chooses the window background: option 1 gives the three-color gradient once an orientation
     * exists, and option 2 gives the decoded image when a path is set and loads. Every other case,
     * including option 0 and a failed load, gives a solid backgroundColor.
     */
    private static Drawable createBackgroundDrawable(Resources resources){
        if(backgroundOption==1 && gradientOrientation != null) return new GradientDrawable(gradientOrientation, new int[] {gradientColorOne,gradientColorTwo,gradientColorThree});
        else if(backgroundOption==2 && backgroundImage!=null){
            // Uses the app's cached display width when it is positive and otherwise the current
            // display metrics. The target is a square of that width, for example 1080 by 1080 on a
            // screen 1080 pixels wide.
            int size = AppState.displayWidth > 0 ? AppState.displayWidth : resources.getDisplayMetrics().widthPixels;
            // loadImageSync blocks until the bitmap is decoded; a null result drops through to the
            // color fallback below.
            Bitmap bgImage = ImageLoader.getInstance().loadImageSync(backgroundImage, new ImageSize(size,size),ImageOptionsFactory.createMemoryOnlyOptions());
            if(bgImage!=null) return new BitmapDrawable(resources,bgImage);
        }
        // Reached for option 0, any unknown option, a gradient without an orientation, and an
        // image option with no path or a failed load.
        return new ColorDrawable(backgroundColor);
    }
}
