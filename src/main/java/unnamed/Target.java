package unnamed;

/**
 * A kind of colour that Palette picks a swatch for: saturation and lightness bounds with their aims,
 * and the weights of saturation, lightness and population in a swatch's score. TARGET_1 to TARGET_6
 * are light vibrant, vibrant, dark vibrant, light muted, muted and dark muted.
 */
final class Target {
    static final Target TARGET_1 = new Target(0.35f, 1f, 1f, 0.55f, 0.74f, 1f);
    static final Target TARGET_2 = new Target(0.35f, 1f, 1f, 0.3f, 0.5f, 0.7f);
    static final Target TARGET_3 = new Target(0.35f, 1f, 1f, 0f, 0.26f, 0.45f);
    static final Target TARGET_4 = new Target(0f, 0.3f, 0.4f, 0.55f, 0.74f, 1f);
    static final Target TARGET_5 = new Target(0f, 0.3f, 0.4f, 0.3f, 0.5f, 0.7f);
    static final Target TARGET_6 = new Target(0f, 0.3f, 0.4f, 0f, 0.26f, 0.45f);

    private final float minimumSaturation;
    private final float targetSaturation;
    private final float maximumSaturation;
    private final float minimumLightness;
    private final float targetLightness;
    private final float maximumLightness;
    private float saturationWeight = 0.24f;
    private float lightnessWeight = 0.52f;
    private float populationWeight = 0.24f;

    private Target(float minimumSaturation, float targetSaturation, float maximumSaturation,
            float minimumLightness, float targetLightness, float maximumLightness) {
        this.minimumSaturation = minimumSaturation;
        this.targetSaturation = targetSaturation;
        this.maximumSaturation = maximumSaturation;
        this.minimumLightness = minimumLightness;
        this.targetLightness = targetLightness;
        this.maximumLightness = maximumLightness;
    }

    float getMinimumSaturation() {
        return minimumSaturation;
    }

    float getTargetSaturation() {
        return targetSaturation;
    }

    float getMaximumSaturation() {
        return maximumSaturation;
    }

    float getMinimumLightness() {
        return minimumLightness;
    }

    float getTargetLightness() {
        return targetLightness;
    }

    float getMaximumLightness() {
        return maximumLightness;
    }

    float getSaturationWeight() {
        return saturationWeight;
    }

    float getLightnessWeight() {
        return lightnessWeight;
    }

    float getPopulationWeight() {
        return populationWeight;
    }

    /** A swatch chosen for this target is not chosen for a later one. */
    boolean isExclusive() {
        return true;
    }

    /** Scales the weights so that they add up to 1. */
    void normalizeWeights() {
        float sum = saturationWeight + lightnessWeight + populationWeight;
        if (sum > 0) {
            saturationWeight /= sum;
            lightnessWeight /= sum;
            populationWeight /= sum;
        }
    }
}
