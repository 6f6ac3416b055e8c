/*
 * Checks that the viewer's play-vibration menu item ends up driving the device vibrator. A local
 * PatternServer is started and its address put in the pattern service system property. A .vibe
 * file is written beside each Camera picture, and the test waits for the vibrator shadow to report
 * the expected patterns. The finally block stops the server and clears the property, so no later
 * test reaches either.
 */
package com.evrorex.vibeplayerfree.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.evrorex.vibeplayerfree.stubs.PatternServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** Issue 4, job 4: the image viewer's "play vibration" plays the image's pattern through the pattern service. */
public class ImageVibrationTest extends GalleryFixture {

    @Test
    public void playVibrationPlaysTheImagesPattern() throws Exception {
        PatternServer server = PatternServer.start(0);
        System.setProperty("vibeplayer.pattern.service", server.address());
        try {
            // One pattern file per picture, named after the picture plus .vibe, so whichever image
            // the viewer shows has one.
            for (File picture : new File(pictures, "Camera").listFiles()) {
                Files.write(new File(picture.getPath() + ".vibe").toPath(),
                        (picture.getName() + ";0;1000,1500,5200,5600;255,80;0").getBytes(StandardCharsets.UTF_8));
            }
            Context app = RuntimeEnvironment.getApplication();
            ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

            ImageFullscreenActivity viewer = openViewer("Camera", 0);
            shadowOf(viewer).clickMenuItem(R.id.action_play_haptic);
            // The answer arrives from another thread, so each round sleeps 5 ms of real time and
            // idles the main looper 20 ms; after 3000 rounds the assertion below reports the
            // failure.
            for (int i = 0; i < 3000 && !Arrays.equals(new long[]{1000, 500}, vibrator.getPattern()); i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertArrayEquals(new long[]{1000, 500}, vibrator.getPattern());
            // Five more seconds of looper time must bring the next pattern of the sequence.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertArrayEquals(new long[]{200, 400}, vibrator.getPattern());
        } finally {
            server.stop();
            System.clearProperty("vibeplayer.pattern.service");
        }
    }
}
