/*
 * Static pass-throughs to Drawable and TypedArray methods, so code in this package can call
 * drawable inflation and createFromXmlInner through one class. Each method only forwards its
 * arguments and returns, or throws, whatever the platform call does.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DrawableInflater {
    public static void inflate(Drawable dr, Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        dr.inflate(r, parser, attrs, theme);
    }

    public static int getChangingConfigurations(TypedArray array) {
        return array.getChangingConfigurations();
    }

    public static Drawable createFromXml(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        return Drawable.createFromXmlInner(r, parser, attrs, theme);
    }
}
