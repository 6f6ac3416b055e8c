/*
 * Singleton BitmapProcessor that returns the given bitmap unchanged and throws
 * NullPointerException for a null bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.Objects;

public final class PassThroughProcessor implements BitmapProcessor {

  public static final PassThroughProcessor INSTANCE = new PassThroughProcessor();

  private PassThroughProcessor() {
  }

  @Override
  public final Bitmap process(Bitmap bitmap) {
    Objects.requireNonNull(bitmap);
    return bitmap;
  }

}
