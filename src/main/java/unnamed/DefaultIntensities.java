package unnamed;

/**
 * Intensity list for a pattern saved without one: one entry per press, each the main vibration
 * amplitude of the vibration settings (AppState.mainAmplitude, -1 for the device default).
 */
public class DefaultIntensities {

    public static String forPresses(int count) {
        StringBuilder intensities = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) intensities.append(",");
            intensities.append(AppState.mainAmplitude);
        }
        return intensities.toString();
    }
}
