package unnamed;

import androidx.core.graphics.ColorUtils;

/** Turns the XYZ (D65, 0 to 100) that Cam16Color works out into an opaque ARGB colour. */
final class XyzToArgb {
    private XyzToArgb() {
    }

    static int convert(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
