/*
 * Stand-in for Android's media scanner (MediaScannerConnection.scanFile), whose Robolectric shadow only
 * records the paths. Like the system scanner, it reports each scanned path with the content URI of the
 * MediaStore row that holds it (audio, video or image), or null when no row does, so that the app's
 * delete code can remove the row and then the file. It asks the registered "media" provider (the
 * MediaStoreProvider stand-in). Tests and the launcher add it with @Config(shadows = MediaScannerStandIn.class).
 */
package com.evrorex.vibeplayerfree.stubs;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) return;
        for (String path : paths) {
            callback.onScanCompleted(path, find(context, path));
        }
    }

    private static Uri find(Context context, String path) {
        Uri[] tables = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            try (Cursor cursor = context.getContentResolver().query(table, new String[]{"_id"}, "_data = ?",
                    new String[]{path}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            }
        }
        return null;
    }
}
