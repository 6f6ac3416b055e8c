/*
 * Lazily creates one shared DefaultPlatform: the first getInstance call builds it, and later calls
 * return that same object.
 */
package unnamed;

public abstract class Platform {
    private static Platform instance;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new DefaultPlatform();
        }
        return instance;
    }
}
