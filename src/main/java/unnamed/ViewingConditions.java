/*
 * Builds, once, the CAM16 viewing-condition terms that colour conversion reads. create turns a
 * white point, an adapting luminance, a background Y and a surround level into several terms:
 * per-channel chromatic-adaptation factors, the luminance-adaptation factor and its fourth root,
 * the background induction terms and the achromatic response of the white. The accessors hand
 * these out unchanged, and rgbDFactors returns the stored array itself.
 */
package unnamed;

/**
 * The CAM16 viewing conditions Cam16Color reads: DEFAULT is a D65 white, a mid-grey (L* 50)
 * background, an adapting luminance of 200 / pi times that background's Y, and an average surround.
 */
final class ViewingConditions {
    /**
     * With a white Y of 100, the background ratio is 18.418652 / 100 ≈ 0.184 and the adapting
     * luminance comes to about 11.73.
     */
    static final ViewingConditions DEFAULT = create(new float[] {95.047f, 100.0f, 108.883f},
            (float) (200.0 / Math.PI * 18.418652 / 100.0), 18.418652f, 2.0f);

    private final float backgroundRatio;
    private final float achromaticResponse;
    private final float nbb;
    private final float ncb;
    private final float surround;
    private final float nc;
    private final float[] rgbDFactors;
    private final float fl;
    private final float flRoot;
    private final float z;

    private ViewingConditions(float backgroundRatio, float achromaticResponse, float nbb, float ncb, float surround,
            float nc, float[] rgbDFactors, float fl, float flRoot, float z) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticResponse = achromaticResponse;
        this.nbb = nbb;
        this.ncb = ncb;
        this.surround = surround;
        this.nc = nc;
        this.rgbDFactors = rgbDFactors;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    private static ViewingConditions create(float[] whitePoint, float luminance, float backgroundY, float surroundLevel) {
        float[][] m = ColorMath.XYZ_TO_CAM16RGB;
        float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbW[i] = whitePoint[0] * m[i][0] + whitePoint[1] * m[i][1] + whitePoint[2] * m[i][2];
        }
        // Surround level 2 gives f = 0.8 + 0.2 = 1.0; since f ≥ 0.9, c = 0.59 + 0.10 × 1 = 0.69.
        float f = 0.8f + surroundLevel / 10.0f;
        float c = f >= 0.9f ? 0.59f + (0.69f - 0.59f) * ((f - 0.9f) * 10.0f) : 0.525f + (0.59f - 0.525f) * ((f - 0.8f) * 10.0f);
        float d = f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-luminance - 42.0f) / 92.0f));
        // The degree of adaptation is held to [0, 1]; for the default luminance of about 11.73 it
        // is about 0.85.
        d = Math.max(0.0f, Math.min(1.0f, d));
        float[] rgbD = new float[3];
        for (int i = 0; i < 3; i++) {
            // Each channel gets D·100/white + 1 − D, so with D = 1 the white maps to 100 and with
            // D = 0 the factor is 1.
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
        }
        float k = 1.0f / (5.0f * luminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = k4 * luminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * luminance);
        // n is the background-to-white Y ratio that z = 1.48 + √n and nbb = 0.725 / n^0.2 both
        // use; for n ≈ 0.184, z ≈ 1.91.
        float n = backgroundY / whitePoint[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float factor = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        // The same nbb fills both nbb and ncb, c is passed as surround and f as nc, and flRoot is
        // fl to the power 0.25.
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    float backgroundRatio() {
        return backgroundRatio;
    }

    float achromaticResponse() {
        return achromaticResponse;
    }

    float nbb() {
        return nbb;
    }

    float ncb() {
        return ncb;
    }

    float surround() {
        return surround;
    }

    float nc() {
        return nc;
    }

    float[] rgbDFactors() {
        return rgbDFactors;
    }

    float fl() {
        return fl;
    }

    /** The fourth root of the luminance adaptation factor, as the chroma and brightness sums take it. */
    float flRoot() {
        return flRoot;
    }

    float z() {
        return z;
    }
}
