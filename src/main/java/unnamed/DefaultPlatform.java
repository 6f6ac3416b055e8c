package unnamed;

/**
 * The platform that Platform.getInstance() gives when none other was set.
 */
class DefaultPlatform extends Platform {
}
