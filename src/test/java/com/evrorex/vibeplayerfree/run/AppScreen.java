/*
 * Starts one activity inside Robolectric, the way the app would start on a device, and prints what
 * its screen shows. The activity class comes from the run.activity property and the output PNG
 * path from run.screenshot, both set by RunApp. AppHost prepares the media folder, permissions,
 * network, playback service binding and audio decoders before the activity is built. After the
 * loopers settle, it prints the window size, a tree of the visible views, the visible toolbar menu
 * titles and any activity the start launched. Only in NATIVE graphics mode does it also draw the
 * decor view into a PNG.
 */
package com.evrorex.vibeplayerfree.run;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evrorex.vibeplayerfree.stubs.AudioEffectsStandIn;
import com.evrorex.vibeplayerfree.stubs.MediaScannerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Not a unit test (surefire's name patterns skip it): the body of RunApp. Graphics mode comes from -Drobolectric.graphicsMode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {MediaScannerStandIn.class, AudioEffectsStandIn.DeviceEqualizer.class,
        AudioEffectsStandIn.DeviceBassBoost.class, AudioEffectsStandIn.DeviceVirtualizer.class})
public class AppScreen {

    @Test
    public void show() throws Exception {
        String name = System.getProperty("run.activity", "com.evrorex.vibeplayerfree.ui.MainActivity");
        File media = new File(System.getProperty("run.media", "stubs/media"));
        System.out.println("media folder: " + media.getAbsolutePath());
        // Must run before buildActivity: the activity's bindService and media queries are answered
        // by what AppHost registers here.
        AppHost.start(media);
        AppHost.installAudioDecoders();
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and making it visible, so the
        // decor view has a measured size afterwards.
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Without settling, the dump could show the screen before the library scan's results reach
        // it.
        settle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + name + "  title: " + activity.getTitle()
                + "  window " + decor.getWidth() + "x" + decor.getHeight() + " px");
        StringBuilder tree = new StringBuilder();
        dump(decor, 0, tree);
        System.out.print(tree);

        Toolbar toolbar = findToolbar(decor);
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem it = menu.getItem(i);
                // A separator is added only before the second and later titles, so the visible
                // items "Search" and "Sort" print as [Search, Sort]; hidden items are skipped.
                if (it.isVisible()) items.append(items.length() == 0 ? "" : ", ").append(it.getTitle());
            }
            System.out.println("toolbar menu: [" + items + "]");
        }

        // Robolectric records startActivity calls instead of launching them; this reports the
        // first one, if any, with its class name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("it started: " + next.getComponent().getClassName());
        }

        String png = System.getProperty("run.screenshot", "target/screenshots/screen.png");
        // Only NATIVE mode renders real pixels, so any other mode ends the run here after the
        // printout, and the test still passes.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("no screenshot: Robolectric graphics mode is " + ConfigurationRegistry.get(GraphicsMode.Mode.class) + " (NATIVE needs a native runtime for this OS/arch)");
            return;
        }
        try {
            // The bitmap takes the decor's size in pixels; a zero width or height makes
            // createBitmap throw, and the catch below reports that.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(png);
            // getAbsoluteFile comes first because a bare relative name such as "screen.png" has no
            // parent, and getParentFile would return null.
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } catch (Throwable t) {
            System.out.println("no screenshot (native graphics unavailable here?): " + t);
        }
    }

    /** Lets the main looper and the work that the start hands to other threads (the library scan) finish. */
    private static void settle() throws InterruptedException {
        // 30 rounds of 50 ms give background threads about 1.5 s to post their results. Idling
        // after each sleep runs whatever they posted, and the final idle catches what arrived
        // during the last sleep.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    // Depth-first search in child order that returns the first Toolbar found, or null if the tree
    // has none.
    private static Toolbar findToolbar(View v) {
        if (v instanceof Toolbar) return (Toolbar) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Toolbar t = findToolbar(g.getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    // Views that are not VISIBLE are skipped along with their whole subtree. Each printed line is
    // indented two spaces per depth and shows the class, the id, the text or content description,
    // the position on screen and the size.
    private static void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        // Ids 0 and NO_ID are left out. An id with no resource entry, such as one generated at
        // runtime, makes getResourceEntryName throw; idName then stays empty and the id is printed
        // in hex.
        if (v.getId() != View.NO_ID && v.getId() != 0) {
            String idName = "";
            try {
                idName = v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException ignored) {
            }
            line.append(" #").append(idName.isEmpty() ? "0x" + Integer.toHexString(v.getId()) : idName);
        }
        // Text takes precedence. A TextView with empty text falls through to its content
        // description when it has one.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v.getContentDescription() != null) {
            line.append(" [").append(v.getContentDescription()).append(']');
        }
        line.append("  @").append(xy[0]).append(',').append(xy[1])
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight());
        out.append(line).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
        }
    }
}
