/*
 * Wraps a content URI, its ClipDescription and an optional link URI, and passes every accessor
 * through to one of two Impl strategies chosen by SDK level. On API 25 and up, the data lives in a
 * platform InputContentInfo, so requestPermission and unwrap reach the real object. Below that,
 * the three values are only stored, requestPermission does nothing and unwrap returns null. The
 * impl field is final and is set once in a constructor, so an instance never switches strategy.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoCompat {
    private final Impl impl;

    // ── Constructors ──────────────────────────────────────────────────────

    public InputContentInfoCompat(Uri contentUri, ClipDescription description, Uri linkUri) {
        // The SDK level is checked once per instance. InputContentInfo exists on the platform from
        // API 25.
        if (Build.VERSION.SDK_INT >= 25)
            this.impl = new Api25Impl(contentUri, description, linkUri);
        else
            this.impl = new LegacyImpl(contentUri, description, linkUri);
    }

    /**
     * Used only by wrap, to adopt an Impl that has already been built.
     */
    private InputContentInfoCompat(Impl impl) {
        this.impl = impl;
    }

    // ── Factory: wrap existing platform object ────────────────────────────

    public static InputContentInfoCompat wrap(Object contentInfoObj) {
        if (contentInfoObj == null) return null;
        // Below API 25, wrap returns null for any argument, so callers must check the result.
        if (Build.VERSION.SDK_INT >= 25)
            return new InputContentInfoCompat(new Api25Impl(contentInfoObj));
        return null; // legacy: cannot reconstruct from Object
    }

    // ── Accessors ─────────────────────────────────────────────────────────

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    public void requestPermission() {
        impl.requestPermission();
    }

    /**
     * Returns the platform InputContentInfo on API 25 and up, and null on the legacy path.
     * wrap(unwrap()) gives back an equivalent object only on API 25 and up.
     */
    public Object unwrap() {
        return impl.getInfoObject();
    }

    // ── Interface ─────────────────────────────────────────────────────────

    private interface Impl {
        Uri getContentUri();
        ClipDescription getDescription();
        Uri getLinkUri();
        void requestPermission();
        Object getInfoObject();
    }

    // ── API 25: wraps real InputContentInfo ───────────────────────────────

    private static final class Api25Impl implements Impl {
        final InputContentInfo info;
        Api25Impl(Uri contentUri, ClipDescription description, Uri linkUri) { info = new InputContentInfo(contentUri, description, linkUri); }
        /**
         * The argument is cast directly, so an object that is not an InputContentInfo throws
         * ClassCastException here, from inside wrap.
         */
        Api25Impl(Object platformInfo) { info = (InputContentInfo) platformInfo; }

        @Override public Uri getContentUri()              { return info.getContentUri(); }
        @Override public ClipDescription getDescription() { return info.getDescription(); }
        @Override public Uri getLinkUri()                 { return info.getLinkUri(); }
        @Override public void requestPermission()         { info.requestPermission(); }
        @Override public Object getInfoObject()           { return info; }
    }

    // ── Legacy: stores fields, permission is no-op ────────────────────────

    private static final class LegacyImpl implements Impl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        LegacyImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri; this.description = description; this.linkUri = linkUri;
        }
        @Override public Uri getContentUri()              { return contentUri; }
        @Override public ClipDescription getDescription() { return description; }
        @Override public Uri getLinkUri()                 { return linkUri; }
        @Override public void requestPermission()         {}
        @Override public Object getInfoObject()           { return null; }
    }
}
