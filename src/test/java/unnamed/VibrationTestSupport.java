/*
 * Reads by reflection the private static field vibrationEffectSegments of ShadowVibrator and
 * returns the amplitude of each StepSegment in it; any other segment type throws
 * ClassCastException.
 */
package unnamed;

import android.os.vibrator.StepSegment;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.shadows.ShadowVibrator;

/** Reads the amplitudes of the last waveform that Robolectric's vibrator recorded (0..1, -1 = default). */
public final class VibrationTestSupport {

    public static float[] lastAmplitudes() throws Exception {
        Field field = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        field.setAccessible(true);
        // The field is static, so get takes no instance.
        List<?> segments = (List<?>) field.get(null);
        float[] amplitudes = new float[segments.size()];
        for (int i = 0; i < amplitudes.length; i++) amplitudes[i] = ((StepSegment) segments.get(i)).getAmplitude();
        return amplitudes;
    }
}
