/*
 * Converts between ARGB colors and CAM16 appearance values, and finds an ARGB color that matches a
 * requested hue, chroma and L* tone. fromArgbWith runs the forward model: linear RGB, matrix,
 * per-channel adaptation, compression, opponent axes. fromJchWith builds a color straight from J,
 * chroma and hue, and toArgbWith inverts the model back to XYZ and ARGB. solveArgbWith bisects
 * chroma down from the request, and for each chroma findJForTone bisects J until the rendered L*
 * is within 0.2 of the tone. Each instance keeps its CAM16-UCS coordinates J*, a* and b*, which
 * distance compares.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;

/**
 * A color in the CAM16 color appearance model, holding hue, chroma and lightness (J) together with
 * its CAM16-UCS coordinates J*, a* and b*.
 */
class Cam16Color {

    /**
     * Hue in degrees; fromArgbWith wraps it into [0, 360), while fromJchWith stores whatever value
     * it is given.
     */
    private final float hue;
    private final float chroma;
    /**
     * CAM16 J, as opposed to the UCS J* held in ucsLightness.
     */
    private final float lightness;
    private final float ucsLightness;
    /**
     * a* and b* are the UCS colorfulness M' projected on the cosine and sine of the hue, so ucsA²
     * + ucsB² = M'².
     */
    private final float ucsA;
    private final float ucsB;

    /**
     * J*, from the CAM16-UCS.
     */
    float getUcsLightness() {
        return ucsLightness;
    }

    Cam16Color(
            float hue,
            float chroma,
            float j, /* = lightness */
            float q, /* = brightness */
            float m, /* = colorfulness */
            float s, /* = saturation */
            float ucsLightness,
            float ucsDincA,
            float ucsDincB) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = j;
        this.ucsLightness = ucsLightness;
        this.ucsA = ucsDincA;
        this.ucsB = ucsDincB;
    }

    /**
     * Bisects J over [0, 100] for a color of the given hue and chroma whose L* is within 0.2 of
     * tone, and assumes that L* rises with J. The loop stops once the interval is at most 0.01
     * wide, which takes 14 halvings (100 / 2^14 ≈ 0.0061). It returns null when no midpoint
     * qualifies.
     */
    private static Cam16Color findJForTone(float hue, float chroma, float tone) {
        // Starts far above any reachable error, so the early exit below can only fire after a
        // candidate has been stored.
        float answerError = 1000F;

        Cam16Color bestCam = null;
        float bestBaseCam = 1000F;

        float left = 0.0F;
        float right = 100.0F;
        while (Math.abs(left - right) > 0.01F) {
            float mid = left + (right - left) / 2;
            // Rendering to ARGB rounds the color to 8-bit channels, so midLstar is the L* of the
            // displayable result and not of the raw J.
            int midArgb = fromJch(mid, chroma, hue).toArgb();
            float midLstar = ColorMath.lightnessFromArgb(midArgb);

            float error = Math.abs(tone - midLstar);

            if (error < 0.2F) {
                // Reading the ARGB back gives the hue and chroma the color actually has after
                // rendering.
                Cam16Color camAtJ = fromArgb(midArgb);

                // Compares the rendered color with the same J and chroma placed at the requested
                // hue. A distance above 1.0 means rendering moved the hue too far, and the
                // candidate is dropped.
                float midBaseCam = camAtJ.distance(fromJch(camAtJ.getLightness(), camAtJ.getChroma(), hue));
                if (midBaseCam <= 1.0F) {
                    // A later qualifying midpoint replaces an earlier one even when its error is
                    // larger.
                    answerError = error;
                    bestCam = camAtJ;
                    bestBaseCam = midBaseCam;
                }
            }
            // If we have perfect answer, return early, no need to continue bisection.
            if (answerError == 0.0F && bestBaseCam == 0.0F) {
                break;
            }

            // Moves toward the tone: a midpoint that is too dark raises the lower bound, and
            // anything else lowers the upper one.
            if (midLstar < tone) {
                left = mid;
            } else {
                right = mid;
            }
        }

        return bestCam;
    }

    static Cam16Color fromArgb(int argb) {
        return fromArgbWith(argb, ViewingConditions.DEFAULT);
    }

    /**
     * CAM16 instances also have coordinates in the CAM16-UCS space, called J*, a*, b*. CAM16-UCS is
     * included in the CAM16 specification, and is used to measure distances between colors.
     */
    static Cam16Color fromArgbWith(int argb, ViewingConditions viewingConditions) {
        float[] linearRgb = ColorMath.linearRgbFromArgb(argb);
        // Each of redL, greenL and blueL is one row of rgbToXyzMatrix applied to the linear RGB
        // triple.
        float redL = ColorMath.rgbToXyzMatrix[0][0] * linearRgb[0] + ColorMath.rgbToXyzMatrix[0][1] * linearRgb[1] + ColorMath.rgbToXyzMatrix[0][2] * linearRgb[2];
        float greenL = ColorMath.rgbToXyzMatrix[1][0] * linearRgb[0] + ColorMath.rgbToXyzMatrix[1][1] * linearRgb[1] + ColorMath.rgbToXyzMatrix[1][2] * linearRgb[2];
        float blueL = ColorMath.rgbToXyzMatrix[2][0] * linearRgb[0] + ColorMath.rgbToXyzMatrix[2][1] * linearRgb[1] + ColorMath.rgbToXyzMatrix[2][2] * linearRgb[2];

        // Per-channel adaptation: each response is scaled by its own factor from the viewing
        // conditions.
        float rC = viewingConditions.rgbDFactors()[0] * redL;
        float gC = viewingConditions.rgbDFactors()[1] * greenL;
        float bC = viewingConditions.rgbDFactors()[2] * blueL;

        // The 0.42 power is taken on the absolute value so that negative responses do not produce
        // NaN; the sign is restored on the next lines.
        float rA = (float) Math.pow(viewingConditions.fl() * Math.abs(rC) / 100.0, 0.42);
        float gA = (float) Math.pow(viewingConditions.fl() * Math.abs(gC) / 100.0, 0.42);
        float bA = (float) Math.pow(viewingConditions.fl() * Math.abs(bC) / 100.0, 0.42);

        // Compresses each response to 400·x/(x+27.13), so its magnitude stays below 400; for
        // example, x = 27.13 gives 200.
        float rAF = Math.signum(rC) * 400.0f * rA / (rA + 27.13f);
        float gAF = Math.signum(gC) * 400.0f * gA / (gA + 27.13f);
        float bAF = Math.signum(bC) * 400.0f * bA / (bA + 27.13f);

        // redness-greenness
        float a = (float) (11.0 * rAF + -12.0 * gAF + bAF) / 11.0f;
        // yellowness-blueness
        float b = (float) (rAF + gAF - 2.0 * bAF) / 9.0f;
        // auxiliary components
        float u = (20.0f * rAF + 20.0f * gAF + 21.0f * bAF) / 20.0f;
        float p2 = (40.0f * rAF + 20.0f * gAF + bAF) / 20.0f;

        // hue
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180.0f / (float) Math.PI;
        // Wraps the angle into [0, 360); for example, -90° becomes 270°.
        float hue =
                atanDegrees < 0
                        ? atanDegrees + 360.0f
                        : atanDegrees >= 360 ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * (float) Math.PI / 180.0f;

        // achromatic response to color
        float ac = p2 * viewingConditions.nbb();

        // CAM16 lightness and brightness
        float lightness = 100.0f * (float) Math.pow(ac / viewingConditions.achromaticResponse(),
                 viewingConditions.surround() * viewingConditions.z());
        float q = (4.0f / viewingConditions.surround()
                * (float) Math.sqrt(lightness / 100.0f)
                * (viewingConditions.achromaticResponse() + 4.0f)
                * viewingConditions.flRoot());
        float hPrime = (hue < 20.14) ? hue + 360 : hue;
        // The eccentricity factor ranges over 0.25·2.8 = 0.7 to 0.25·4.8 = 1.2 as the hue turns.
        float eHue = 0.25f * (float) (Math.cos(hPrime * Math.PI / 180.0 + 2.0) + 3.8);
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc() * viewingConditions.ncb();
        // t grows with the opponent magnitude sqrt(a²+b²) and is divided by the overall response u
        // + 0.305.
        float t = p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
        float alpha = ((float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio()), 0.73)
                * (float) Math.pow(t, 0.9));
        // CAM16 chroma, colorfulness, and saturation.
        float chroma = alpha * (float) Math.sqrt(lightness / 100.0);
        float colorfulness = chroma * viewingConditions.flRoot();
        float saturation = 50.0f * (float) Math.sqrt((alpha * viewingConditions.surround())
                / (viewingConditions.achromaticResponse() + 4.0f));

        // CAM16-UCS components
        float ucsLightness = (1.7f * lightness) / (1.0f + 0.007f * lightness);
        // M' = ln(1 + 0.0228M) / 0.0228, where 43.85965 ≈ 1/0.0228, so M = 0 gives M' = 0.
        float ucsColorfulness = 43.85965f
                * (float) Math.log(1.0f + 0.0228f * colorfulness);
        float ucsA = ucsColorfulness * (float) Math.cos(hueRadians);
        float ucsB = ucsColorfulness * (float) Math.sin(hueRadians);

        return new Cam16Color(hue, chroma, lightness, q, colorfulness,
                saturation, ucsLightness, ucsA, ucsB);
    }


    private static Cam16Color fromJch(float j, float chroma, float hue) {
        return fromJchWith(j, chroma, hue, ViewingConditions.DEFAULT);
    }

    /**
     * Create a CAM16 color from lightness, chroma, hue under some viewing conditions.
     *
     * @param lightness      J, CAM16 lightness.
     * @param chroma         C, CAM16 chroma.
     * @param hue            h, CAM16 hue.
     * @param viewingConditions  the viewing conditions to use.
     */
    private static Cam16Color fromJchWith(float lightness, float chroma, float hue, ViewingConditions viewingConditions) {
        // Uses the same formulas as the tail of fromArgbWith, but starts from the given J, chroma
        // and hue. No RGB is involved, so the result need not be displayable.
        float q = (4.0f / viewingConditions.surround()
                * (float) Math.sqrt(lightness / 100.0)
                * (viewingConditions.achromaticResponse() + 4.0f)
                * viewingConditions.flRoot());

        float colorfulness = (chroma * viewingConditions.flRoot());

        // CAM16 saturation
        float saturation = 50.0f * (float) Math.sqrt(chroma
                / (float) Math.sqrt(lightness / 100.0)
                * viewingConditions.surround() / (viewingConditions.achromaticResponse() + 4.0f));


        float ucsLightness = (1.7f * lightness) / (1.0f + 0.007f * lightness);
        float ucsColorfulness = (43.85965f * (float) Math.log(1.0 + 0.0228 * colorfulness));
        float hueRadians = hue * (float) Math.PI / 180.0f;
        float ucsA = ucsColorfulness * (float) Math.cos(hueRadians);
        float ucsB = ucsColorfulness * (float) Math.sin(hueRadians);

        return new Cam16Color(hue, chroma, lightness, q, colorfulness,
                saturation, ucsLightness, ucsA, ucsB);
    }

    static int solveArgb(float hueDegrees, float chroma, float tone) {
        return solveArgbWith(hueDegrees, chroma, tone, ViewingConditions.DEFAULT);
    }

    /**
     * Create an ARGB color (`0xAARRGGBB`) from a hue angle, chroma, and tone an sRGB color space tone
     * is measured by in the L*a*b* color space, lstar, and the requested CAM16 chroma is best-effort.
     *
     * @param hueDegrees in degrees, a hue angle measured in CAM16's hue unit.
     * @param chroma CAM16 chroma.
     * @param tone L*a*b*, lstar.
     * @param viewingConditions ViewingConditions for the color to be created in.
     */
    static int solveArgbWith(
            float hueDegrees,
            float chroma,
            float tone,
            ViewingConditions viewingConditions) {
        // A chroma under 1, or a tone that rounds to 0 or 100, returns a gray of that tone
        // directly; for example, tone 99.6 rounds to 100.
        boolean shortcut = chroma < 1.0 || Math.round(tone) <= 0.0 || Math.round(tone) >= 100.0;

        if (shortcut) {
            return ColorMath.grayArgb(tone);
        }

        // Clamps the hue into [0, 360] rather than wrapping it; for example, -10 becomes 0 and 400
        // becomes 360.
        hueDegrees = hueDegrees < 0 ? 0.0F : Math.min(360.0F, hueDegrees);

        float high = chroma;
        float mid = chroma;
        float low = 0.0f;
        // The first pass tries the full requested chroma and returns at once if that works.
        boolean isFirstLoop = true;

        Cam16Color answer = null;
        // Bisection on chroma: a null result lowers high, and a found color raises low and becomes
        // the answer, until the bounds are less than 0.4 apart. For example, if a request for 48
        // fails, it next tries 24, then 36 if 24 succeeds or 12 if it fails.
        while (Math.abs(low - high) >= 0.4f) {

        Cam16Color possibleAnswer = findJForTone(hueDegrees, mid, tone);
        if (isFirstLoop) {
            if (possibleAnswer != null) {
                return possibleAnswer.toArgbWith(viewingConditions);
            }
            isFirstLoop = false;
        } else if (possibleAnswer == null) {
            high = mid;
        } else {
            answer = possibleAnswer;
            low = mid;
        }
        mid = low + (high - low) / 2;
    }

        // No chroma tried produced a match, so the gray of the tone is returned.
        if (answer == null) {
        return ColorMath.grayArgb(tone);
    }

        // The searches run under ViewingConditions.DEFAULT; viewingConditions is applied only when
        // the found color is converted to ARGB.
        return answer.toArgbWith(viewingConditions);
}

    /**
     * Distance in CAM16-UCS space between two colors.
     *
     * <p>Much like L*a*b* was designed to measure distances between colors, the CAM16-UCS is designed
     * to measure distances between colors.
     */
    float distance(Cam16Color other) {
        float dJ = getUcsLightness() - other.getUcsLightness();
        float dA = getUcsA() - other.getUcsA();
        float dB = getUcsB() - other.getUcsB();

        // dE = 1.41·dE'^0.63 on the Euclidean J*a*b* distance; for example, dE' = 1 gives 1.41,
        // and identical colors give 0.
        double dEPrime = Math.sqrt(dJ * dJ + dA * dA + dB * dB);

        float dE = (float) (Math.pow(dEPrime, 0.63) * 1.41);
        return dE;
    }

    /**
     * a*, from the CAM16-UCS.
     */
    float getUcsA() {
        return ucsA;
    }

    /**
     * b*, from the CAM16-UCS.
     */
    float getUcsB() {
        return ucsB;
    }

    /**
     * Chroma.
     */
    float getChroma() {
        return chroma;
    }

    /**
     * Hue.
     */
    float getHue() {
        return hue;
    }

    /**
     * Lightness.
     */
    float getLightness() {
        return lightness;
    }

    /**
     * ARGB representation of the color under the given viewing conditions.
     */
    int toArgbWith(ViewingConditions viewingConditions) {
        // alpha = C / sqrt(J/100), forced to 0 when C or J is 0 so that no division by zero
        // occurs.
        float alpha = (getChroma() == 0.0f || getLightness() == 0.0f)
                ? 0.0f : getChroma() / (float) Math.sqrt(getLightness() / 100.0);

        // Inverts alpha = k·t^0.9 from fromArgbWith, where k is the background-ratio term.
        float t = (float) (Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio()), 0.73), 1.0 / 0.9));
        float hRad = getHue() * (float) Math.PI / 180.0f;

        float eHue = 0.25f * (float) (Math.cos(hRad + 2.0) + 3.8);
        // Inverts J = 100·(ac/Aw)^(c·z) to get the achromatic response back.
        float ac = viewingConditions.achromaticResponse() *
                (float) Math.pow(getLightness() / 100.0,
                        1.0 / viewingConditions.surround() /
                        viewingConditions.z());
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc() * viewingConditions.ncb();
        float p2 = ac / viewingConditions.nbb();

        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);

        // Solves for the opponent magnitude gamma from p1, p2 and t, then splits it into a and b
        // by the hue.
        float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        // These three lines recover the compressed channel responses from p2, a and b.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Undoes the 400·x/(x+27.13) compression. Math.max keeps the base at 0 or above, including
        // when |rA| exceeds 400 and the denominator turns negative.
        float rCBase = (float) Math.max(0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / viewingConditions.fl()) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / viewingConditions.fl()) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / viewingConditions.fl()) * (float) Math.pow(bCBase, 1.0 / 0.42);

        // Dividing by the discounting factors undoes the per-channel adaptation done in
        // fromArgbWith.
        float rF = rC / viewingConditions.rgbDFactors()[0];
        float gF = gC / viewingConditions.rgbDFactors()[1];
        float bF = bC / viewingConditions.rgbDFactors()[2];

        float x = ColorMath.xyzToRgbMatrix[0][0] * rF + ColorMath.xyzToRgbMatrix[0][1] * gF + ColorMath.xyzToRgbMatrix[0][2] * bF;
        float y = ColorMath.xyzToRgbMatrix[1][0] * rF + ColorMath.xyzToRgbMatrix[1][1] * gF + ColorMath.xyzToRgbMatrix[1][2] * bF;
        float z = ColorMath.xyzToRgbMatrix[2][0] * rF + ColorMath.xyzToRgbMatrix[2][1] * gF + ColorMath.xyzToRgbMatrix[2][2] * bF;

        // ColorUtils.XYZToColor produces an opaque sRGB int and clamps out-of-gamut channels.
        return ColorUtils.XYZToColor(x, y, z);
    }

    int toArgb() {
        return toArgbWith(ViewingConditions.DEFAULT);
    }
}
