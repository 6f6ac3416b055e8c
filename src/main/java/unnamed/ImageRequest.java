/*
 * Captures the parameters of one image load: the URL, cache key, target size and scale type, the
 * downloader, and values read once from a DisplayImageOptions at construction. The decode options
 * are copied field by field into a fresh BitmapFactory.Options held by this request. The getters
 * return the stored values without further work.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageRequest {

    /****************************************请求参数**********************************************************/
    private final String url;                        // 请求url
    private final String cacheKey;                   // 缓存的key
    private final ImageSize size;                    // 尺寸
    private final ViewScaleType scaleType;               // 拉伸样式
    private final boolean cacheEnabled;              // 是否缓存
    private final ImageDownloader callback;            // 回调
    private final Object tag;                        // 附加对象
    /**
     * Holds the ImageScaleType taken from the display options; getListener returns it.
     */
    private final ImageScaleType listener;            // ImageScaleType
    private final BitmapFactory.Options decodeOptions;

    /**
     * Reads only the scale type, the downloader extra, the EXIF flag and the decoding options from
     * imageOptions, which must not be null.
     */
    public ImageRequest(String url, String cacheKey, String uri, ImageSize size, ViewScaleType scaleType, ImageDownloader callback, DisplayImageOptions imageOptions) {
        this.url = url;
        this.cacheKey = cacheKey;
        this.size = size;
        this.listener = imageOptions.getImageScaleType();
        this.scaleType = scaleType;
        this.callback = callback;
        this.tag = imageOptions.getExtraForDownloader();
        // Takes the considerExifParams flag of the options, so isCacheEnabled reports that flag.
        this.cacheEnabled = imageOptions.isConsiderExifParams();
        this.decodeOptions = new BitmapFactory.Options();
        this.copyOptions(imageOptions.getDecodingOptions(), decodeOptions);
    }

    /**
     * Copies each option into o2 one field at a time. Object-valued fields such as inTempStorage
     * and inBitmap are copied as references, so the buffer or bitmap is shared with o1.
     */
    private void copyOptions(BitmapFactory.Options o1, BitmapFactory.Options o2) {
        o2.inDensity = o1.inDensity;
        o2.inDither = o1.inDither;
        o2.inInputShareable = o1.inInputShareable;
        o2.inJustDecodeBounds = o1.inJustDecodeBounds;
        o2.inPreferredConfig = o1.inPreferredConfig;
        o2.inPurgeable = o1.inPurgeable;
        o2.inSampleSize = o1.inSampleSize;
        o2.inScaled = o1.inScaled;
        o2.inScreenDensity = o1.inScreenDensity;
        o2.inTargetDensity = o1.inTargetDensity;
        o2.inTempStorage = o1.inTempStorage;
        // inPreferQualityOverSpeed exists from API 10, and inBitmap and inMutable from API 11.
        // These fields are copied only on devices that have them, and the @TargetApi helpers keep
        // the newer fields out of the unguarded code.
        if (Build.VERSION.SDK_INT >= 10) {
            copyPreferQualityOverSpeed(o1, o2);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            copyBitmapOptions(o1, o2);
        }
    }

    @TargetApi(10)
    private void copyPreferQualityOverSpeed(BitmapFactory.Options f, BitmapFactory.Options t) {
        t.inPreferQualityOverSpeed = f.inPreferQualityOverSpeed;
    }

    @TargetApi(11)
    private void copyBitmapOptions(BitmapFactory.Options f, BitmapFactory.Options t) {
        t.inBitmap = f.inBitmap;
        t.inMutable = f.inMutable;
    }

    /**
     * 获取解码配置
     * @return 解码配置
     */
    public BitmapFactory.Options getDecodeOptions() {
        // Returns the internal instance, so a caller that changes it changes how this request
        // decodes.
        return decodeOptions;
    }

    /**
     * 获取回调
     * @return 回调接口
     */
    public ImageDownloader getCallback() {
        return callback;
    }

    /**
     * 获取附加对象
     * @return 附加对象
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 获取url
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取listener
     * @return ImageScaleType
     */
    public ImageScaleType getListener() {
        return listener;
    }

    /**
     * 获取缓存的key
     * @return 缓存的key
     */
    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * 获取尺寸
     * @return 尺寸
     */
    public ImageSize getSize() {
        return size;
    }

    /**
     * 获取拉伸样式
     * @return 拉伸样式
     */
    public ViewScaleType getScaleType() {
        return scaleType;
    }

    /**
     * 是否支持缓存
     * @return true 支持，false 不支持
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

}
