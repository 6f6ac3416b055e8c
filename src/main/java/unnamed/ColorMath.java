/*
 * Holds fixed 3x3 matrices and small helpers for colour conversion. rgbToXyzMatrix is built once,
 * at class load, so a single matrix product takes linear sRGB straight to cone responses.
 * Lightness and gray colours go through androidx ColorUtils' CIELAB conversions.
 */
package unnamed;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * The colour sums Cam16Color calls. rgbToXyzMatrix takes linear sRGB (0 to 100) to CAM16's cone
 * responses (sRGB to XYZ under D65, then XYZ to CAM16 RGB); xyzToRgbMatrix takes the cone
 * responses back to XYZ.
 */
final class ColorMath {
    private static final float[][] SRGB_TO_XYZ = {
            {0.4124f, 0.3576f, 0.1805f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.0193f, 0.1192f, 0.9505f}};
    static final float[][] XYZ_TO_CAM16RGB = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};
    static final float[][] rgbToXyzMatrix = multiply(XYZ_TO_CAM16RGB, SRGB_TO_XYZ);
    static final float[][] xyzToRgbMatrix = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.0499644f}};

    private ColorMath() {
    }

    /**
     * A standard row-by-column product, a times b; multiplying the other way round would give a
     * different matrix.
     */
    private static float[][] multiply(float[][] a, float[][] b) {
        float[][] product = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                product[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return product;
    }

    private static float linearized(int component) {
        float normalized = component / 255.0f;
        // Inverts the sRGB transfer curve, with a linear segment up to 0.04045 and a 2.4 power
        // curve above it, then scales to 0–100. For example, 255 gives 100 and 0 gives 0.
        return 100.0f * (normalized <= 0.04045f ? normalized / 12.92f : (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f));
    }

    static float[] linearRgbFromArgb(int argb) {
        return new float[] {linearized(Color.red(argb)), linearized(Color.green(argb)), linearized(Color.blue(argb))};
    }

    static float lightnessFromArgb(int argb) {
        double[] lab = new double[3];
        ColorUtils.colorToLAB(argb, lab);
        // lab[0] is CIELAB L*, from 0 to 100.
        return (float) lab[0];
    }

    static int grayArgb(float lightness) {
        // Setting a* and b* to 0 gives a neutral gray with that L*.
        return ColorUtils.LABToColor(lightness, 0.0, 0.0);
    }
}
