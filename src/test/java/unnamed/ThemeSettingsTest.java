/*
 * Tests of ThemeSettings' static theme values: presets, the defaults, and the round trip through a
 * theme string of fields separated by ";" that starts with a version header. setUp resets to the
 * defaults because the fields are static and each test changes them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrorex.vibeplayerfree.R;

/**
 * Each test reads and writes the same static fields, so it depends on the reset in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ThemeSettings.resetToDefaults();
    }

    @Test
    public void exportThenImportAfterResetRestoresEveryValue() {
        ThemeSettings.applyPreset(app, "d1");
        ThemeSettings.backgroundOption = 1;
        ThemeSettings.gradientDirection = 6;
        ThemeSettings.hideViewShadows = true;
        ThemeSettings.popupMenusStyleIndex = 1;
        String exported = ThemeSettings.toThemeString();
        // 55 fields in all, with the header counted as the first.
        assertEquals(55, exported.split(";").length);

        ThemeSettings.resetToDefaults();
        // After the reset, parsing returns true and brings every value back, so exporting again
        // gives the identical string.
        assertTrue(ThemeSettings.parseThemeString(exported));

        assertEquals(exported, ThemeSettings.toThemeString());
        assertEquals(R.style.AlertDialogDarkStyle, ThemeSettings.alertDialogStyle);
    }

    @Test
    public void legacyFormatSetsItsEighteenColoursOnly() {
        // The old header followed by -1 to -18; position 1 sets categoryTextColor, 4
        // statusBarColor, 5 toolbarColor, 6 tabLayoutColor, 13 playerControlFullBackgroundColor
        // and 18 equalizerEffectsSeekbarsColor.
        StringBuilder legacy = new StringBuilder("vpctd1.0");
        for (int i = 1; i <= 18; i++) legacy.append(';').append(-i);

        assertTrue(ThemeSettings.parseThemeString(legacy.toString()));

        assertEquals(-1, ThemeSettings.categoryTextColor);
        assertEquals(-4, ThemeSettings.statusBarColor);
        assertEquals(-5, ThemeSettings.toolbarColor);
        assertEquals(-6, ThemeSettings.tabLayoutColor);
        assertEquals(-13, ThemeSettings.playerControlFullBackgroundColor);
        assertEquals(-18, ThemeSettings.equalizerEffectsSeekbarsColor);
        // Fields the old format did not have keep their values.
        assertEquals(Color.WHITE, ThemeSettings.toolbarIconColor);
        assertEquals(0xFF212121, ThemeSettings.snackbarBackgroundColor);
    }

    @Test
    public void badImportsAreRefusedAndChangeNothing() {
        String before = ThemeSettings.toThemeString();
        // Everything from the first ";" on, that is, the current fields without their header.
        String body = before.substring(before.indexOf(';'));

        assertFalse(ThemeSettings.parseThemeString(null));
        assertFalse(ThemeSettings.parseThemeString("not a theme"));
        // An unknown version header is refused, as are the old header with the new body and one
        // field too many.
        assertFalse(ThemeSettings.parseThemeString("vpctd1.2" + body));
        assertFalse(ThemeSettings.parseThemeString("vpctd1.0" + body));
        assertFalse(ThemeSettings.parseThemeString(before + ";1"));

        // Each refused string left every field as it was, so the export is unchanged.
        assertEquals(before, ThemeSettings.toThemeString());
    }

    @Test
    public void presetsApplyTheirColours() {
        ThemeSettings.applyPreset(app, "l1");
        assertEquals(-13420734, ThemeSettings.toolbarColor);
        assertEquals(Color.WHITE, ThemeSettings.backgroundColor);
        assertEquals(-13420734, ThemeSettings.tabLayoutColor);
        assertNull(ThemeSettings.backgroundImage);
        assertFalse(ThemeSettings.isLightOverflowStyle());

        // "2" gives the same values as "d2", shown by the identical export after applying "d2".
        ThemeSettings.applyPreset(app, "2");
        String darkTwo = ThemeSettings.toThemeString();
        assertEquals(-13948117, ThemeSettings.toolbarColor);
        assertEquals(-14606047, ThemeSettings.backgroundColor);
        ThemeSettings.applyPreset(app, "d2");
        assertEquals(darkTwo, ThemeSettings.toThemeString());

        ThemeSettings.applyPreset(app, "no such theme");
        // The unknown name still changes the toolbar colour, to a value that is neither d2's
        // colour nor the default from resetToDefaults.
        assertEquals(-14866388, ThemeSettings.toolbarColor);
    }

    @Test
    public void resetRestoresTheLightOverflowStyle() {
        ThemeSettings.applyPreset(app, "d3");

        ThemeSettings.resetToDefaults();

        // Reset brings back the light overflow style and the default toolbar colour after a dark
        // preset.
        assertTrue(ThemeSettings.isLightOverflowStyle());
        assertEquals(0xFF009688, ThemeSettings.toolbarColor);
    }
}
