/*
 * Draws a Material shape corner as one straight segment, from (0, w*h) to the point at distance
 * w*h from the origin in the direction of angle.
 */
package unnamed;

import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.ShapePath;

public class ArcShape extends CornerTreatment {
    float size = -1.0F;

    @Override
    public void getCornerPath(ShapePath shapePath, float angle, float w, float h) {
        shapePath.reset(0, w*h, 180, 180-angle);
        double sinAngle = Math.sin(Math.toRadians(angle));
        // sin(90 − angle) equals cos(angle); at angle 90 the segment ends at (w*h, 0).
        double cosAngle = Math.sin(Math.toRadians(90-angle));
        shapePath.lineTo((float)(sinAngle * h * w ) , (float)(cosAngle * h * w ));
    }
}
