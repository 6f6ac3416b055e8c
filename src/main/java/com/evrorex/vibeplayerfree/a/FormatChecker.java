package com.evrorex.vibeplayerfree.a;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells by the file extension which player a media file goes to: the formats that ExoPlayer's
 * default extractors read go to ExoPlayer (and can carry a vibration pattern); any other file is
 * left to the platform's MediaPlayer.
 */
public class FormatChecker {

    private static final Set<String> EXOPLAYER_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "mp4", "m4a", "m4b", "m4v", "mov", "3gp", "aac", "adts", "flac", "ogg", "oga", "opus",
            "wav", "mkv", "mka", "webm", "amr", "ts", "mpg", "mpeg", "flv", "ac3", "ec3", "ac4", "avi"));

    public static boolean requiresExoPlayer(String path) {
        return EXOPLAYER_EXTENSIONS.contains(extensionOf(path));
    }

    /**
     * Whether the vibration editor, which plays through ExoPlayer, can open the file.
     */
    public static boolean isSupported(String path) {
        return requiresExoPlayer(path);
    }

    private static String extensionOf(String path) {
        if (path == null) return "";
        return path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }
}
