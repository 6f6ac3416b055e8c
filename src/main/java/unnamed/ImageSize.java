/*
 * Immutable width and height pair for images, with rotation-aware construction and scaled or
 * divided copies.
 */
package unnamed;

public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Rotations that are not multiples of 180 swap the sides: 100x50 at 90 gives 50x100, while 0
     * or 180 keep 100x50.
     */
    public ImageSize(int width, int height, int rotation) {
        if (rotation % 180 == 0) {
            this.width = width;
            this.height = height;
        } else {
            this.width = height;
            this.height = width;
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public ImageSize scale(float scale) {
        // Casting truncates toward zero: 101x51 scaled by 0.5 gives 50x25.
        return new ImageSize((int) (width * scale), (int) (height * scale));
    }

    public ImageSize divide(int factor) {
        // Integer division truncates, e.g. 101x51 divided by 2 gives 50x25, and a factor of 0
        // throws ArithmeticException.
        return new ImageSize(width / factor, height / factor);
    }

    @Override
    public String toString() {
        return new StringBuilder(9).append(width).append("x").append(height).toString();
    }
}
