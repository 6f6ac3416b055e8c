package unnamed;

/**
 * Address of the pattern service that turns a vibration pattern into its segment code. It comes
 * from the setting "vibeplayer.pattern.service" (a system property), which by default points at
 * the pattern service on this machine.
 */
public class StreamConfig {

    public static String getBaseAddress() {
        return System.getProperty("vibeplayer.pattern.service", "http://localhost:8765/segments");
    }
}
