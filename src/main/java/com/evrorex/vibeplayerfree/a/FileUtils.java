package com.evrorex.vibeplayerfree.a;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * File helpers: the vibration pattern file (".vibe") that belongs to a media file, found first
 * beside the media, then in the app's vibration folder under the media's file name; its text; the
 * folder of a file.
 */
public class FileUtils {

    /**
     * Returns the path of the pattern file for the media path, or null when there is none.
     */
    public static String readStreamTag(String mediaPath) {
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
    public static String extractStreamData(String path) {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            return text.toString().trim();
        } catch (Exception e) {
            return null;
        }
    }
}
