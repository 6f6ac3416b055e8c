/*
 * Empty final subclass that adds nothing to its Platform superclass.
 */
package unnamed;

public final class FallbackTheme extends Platform {}
