package com.evrorex.vibeplayerfree.a;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: the vibration pattern file (".vibe") that belongs to a media file, found first
 * beside the media, then in the app's vibration folder under the media's file name; its text; the
 * folder of a file.
 */
public class FileUtils {

    /**
     * Returns the path of the pattern file for the media path, or null when there is none.
     */
    public static String findPatternFile(String mediaPath) {
        if (mediaPath == null) return null;
        File beside = new File(mediaPath + ".vibe");
        if (beside.isFile()) return beside.getPath();
        String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
        File stored = new File(Environment.getExternalStorageDirectory() + "/VibePlayer/data/vibration/" + fileName + ".vibe");
        return stored.isFile() ? stored.getPath() : null;
    }

    /**
     * Returns the folder that holds the file: "/a/b/c.mp3" gives "/a/b".
     */
    public static String parentPath(String path) {
        return path.substring(0, Math.max(0, path.lastIndexOf('/')));
    }

    /**
     * Returns the text of the file, or null when it cannot be read.
     */
    public static String readText(String path) {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            return text.toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns "null" for no path, else the path with the ";" of the theme format escaped.
     */
    public static String encode(String path) {
        return path == null ? "null" : Uri.encode(path);
    }

    /**
     * Writes the text to the file, making its folders first; false when it cannot be written.
     */
    public static boolean writeText(String path, String text) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves the bitmap as a PNG file, making its folders first; false when it cannot be saved.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
