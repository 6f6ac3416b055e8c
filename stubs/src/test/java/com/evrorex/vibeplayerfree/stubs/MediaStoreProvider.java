/*
 * Stand-in for Android's MediaStore (the system provider of authority "media"), which Robolectric lacks.
 * A ContentProvider that keeps its rows in SQLite and fills them by scanning one folder: title, artist,
 * album, track, year, genre, duration and embedded album art come from the audio files' own tags and
 * headers (read with jaudiotagger), video durations from the MP4 header, image sizes from the image
 * header. It serves the tables and columns that the app queries, updates, inserts and deletes:
 * audio media, genres and their members, playlists and their members, video media, images, album art
 * (content://media/external/...). The launcher and the tests register it with install(folder).
 */
package com.evrorex.vibeplayerfree.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String UNKNOWN = "<unknown>";
    private static final List<String> AUDIO = Arrays.asList("mp3", "ogg", "oga", "flac", "wav", "m4a", "aac", "opus", "wma");
    private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private static final int AUDIO_MEDIA = 1, AUDIO_MEDIA_ID = 2, GENRES = 3, GENRES_ID = 4, GENRE_MEMBERS = 5,
            PLAYLISTS = 6, PLAYLISTS_ID = 7, PLAYLIST_MEMBERS = 8, PLAYLIST_MEMBERS_ID = 9, VIDEO_MEDIA = 10,
            VIDEO_MEDIA_ID = 11, IMAGES_MEDIA = 12, IMAGES_MEDIA_ID = 13, ALBUMART_ID = 14;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Held, so that its level stays set (loggers are only weakly kept). */
    private static final Logger TAG_LOG = Logger.getLogger("org.jaudiotagger");

    static {
        // Only the volume name external is matched, so URIs on internal or external_primary, and
        // paths such as external/audio/albums or external/audio/artists, all of which MediaStore
        // serves, find no target here: query gives null, insert null, update and delete 0.
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO_MEDIA);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", AUDIO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "external/audio/genres/#", GENRES_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members/#", PLAYLIST_MEMBERS_ID);
        MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO_MEDIA);
        MATCHER.addURI(AUTHORITY, "external/video/media/#", VIDEO_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES_MEDIA);
        MATCHER.addURI(AUTHORITY, "external/images/media/#", IMAGES_MEDIA_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albumart/#", ALBUMART_ID);
    }

    private SQLiteDatabase db;
    private File artDir;

    /** Registers a new provider for authority "media" in Robolectric and fills it from the folder. */
    public static MediaStoreProvider install(File folder) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
        provider.scan(folder);
        return provider;
    }

    @Override
    public boolean onCreate() {
        TAG_LOG.setLevel(Level.OFF);
        artDir = new File(getContext().getCacheDir(), "albumart");
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, track INTEGER, year INTEGER, duration INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, is_music INTEGER DEFAULT 1, is_pending INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                + " date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                + " playlist_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, album TEXT, duration INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, is_pending INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER DEFAULT 0,"
                + " width INTEGER, height INTEGER, is_pending INTEGER DEFAULT 0)");
        // as in MediaStore, a genre's members are audio rows (their _id is the audio id) and a playlist's
        // members are map rows (_id of the map row, audio_id of the track) with the audio columns beside
        String audioColumns = "a._data, a.title, a.artist, a.artist_id, a.album, a.album_id, a.track, a.year,"
                + " a.duration, a.date_added, a.is_music, a.mime_type";
        db.execSQL("CREATE VIEW genre_members AS SELECT a._id AS _id, a._id AS audio_id, g.genre_id AS genre_id, "
                + audioColumns + " FROM audio_genres_map g JOIN audio a ON a._id = g.audio_id");
        db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                + " m.playlist_id AS playlist_id, m.play_order AS play_order, " + audioColumns
                + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    // ---------- scanning ----------

    /** Adds a row for each audio, video and image file under the folder (recursively). */
    public void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        // Every folder is scanned, including one that holds a .nomedia file, whose media the
        // system scanner leaves out of MediaStore.
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String ext = extension(file.getName());
            if (AUDIO.contains(ext)) scanAudio(file, ext);
            else if (VIDEO.contains(ext)) scanVideo(file, ext);
            else if (IMAGES.contains(ext)) scanImage(file, ext);
        }
    }

    private void scanAudio(File file, String ext) {
        String title = null, artist = null, album = null, genre = null;
        int track = 0, year = 0;
        long duration = 0;
        byte[] art = null;
        try {
            AudioFile audio = AudioFileIO.read(file);
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = tagValue(tag, FieldKey.TITLE);
                artist = tagValue(tag, FieldKey.ARTIST);
                album = tagValue(tag, FieldKey.ALBUM);
                genre = tagValue(tag, FieldKey.GENRE);
                // Only the track number is stored (the tag "3/12" gives 3), whereas MediaStore's
                // track column also encodes the disc number as thousands (1003 for track 3 of disc
                // 1).
                track = leadingNumber(tagValue(tag, FieldKey.TRACK));
                year = leadingNumber(tagValue(tag, FieldKey.YEAR));
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null) art = artwork.getBinaryData();
            }
        } catch (Exception | LinkageError e) {
            // unreadable tags: the row keeps MediaStore's fallbacks below
        }
        ContentValues row = fileRow(file, "audio/" + (ext.equals("mp3") ? "mpeg" : ext));
        row.put("title", title != null ? title : baseName(file.getName()));
        row.put("artist", artist != null ? artist : UNKNOWN);
        row.put("album", album != null ? album : file.getParentFile().getName());
        row.put("track", track);
        row.put("year", year);
        row.put("duration", duration);
        // Every audio row is marked as music, even under folders such as Ringtones or Alarms,
        // where the system scanner sets is_music to 0 and flags the file as a ringtone or alarm
        // instead.
        row.put("is_music", 1);
        linkArtistAndAlbum(row);
        long id = db.insert("audio", null, row);
        if (genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            member.put("genre_id", idOf("genres", "name", genre));
            db.insert("audio_genres_map", null, member);
        }
        if (art != null) saveAlbumArt(row.getAsLong("album_id"), art);
    }

    private void scanVideo(File file, String ext) {
        // The MIME type is just "video/" plus the extension, so mkv gives video/mkv and 3gp gives
        // video/3gp, where MediaStore reports video/x-matroska and video/3gpp.
        ContentValues row = fileRow(file, "video/" + ext);
        row.put("title", baseName(file.getName()));
        row.put("artist", UNKNOWN);
        row.put("album", file.getParentFile().getName());
        // Only MP4-family headers are parsed, so mkv and webm rows keep a duration of 0, whereas
        // MediaStore stores the real length of those files.
        row.put("duration", mp4Duration(file));
        db.insert("video", null, row);
    }

    /**
     * EXIF is not read: orientation stays 0 and datetaken is the file's modification time, whereas
     * MediaStore takes both from the image's EXIF data when it is present.
     */
    private void scanImage(File file, String ext) {
        ContentValues row = fileRow(file, "image/" + (ext.equals("jpg") ? "jpeg" : ext));
        String parent = file.getParentFile().getAbsolutePath();
        row.put("title", baseName(file.getName()));
        row.put("bucket_id", String.valueOf(parent.toLowerCase(Locale.ROOT).hashCode()));
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("datetaken", file.lastModified());
        int[] size = imageSize(file);
        row.put("width", size[0]);
        row.put("height", size[1]);
        db.insert("images", null, row);
    }

    private static ContentValues fileRow(File file, String mimeType) {
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        row.put("mime_type", mimeType);
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        return row;
    }

    private static String tagValue(Tag tag, FieldKey key) {
        try {
            String value = tag.getFirst(key);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** "3/12" gives 3, "1999-05-01" gives 1999, anything else 0. */
    private static int leadingNumber(String value) {
        if (value == null) return 0;
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end))) end++;
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, Math.min(end, 9)));
    }

    /** Duration in ms from the movie header (moov/mvhd) of an MP4 family file; 0 for others. */
    static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long pos = 0;
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < header) break;
                pos += size;
            }
        } catch (IOException e) {
            // not an MP4 file
        }
        return 0;
    }

    private static String readType(RandomAccessFile in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, StandardCharsets.ISO_8859_1);
    }

    /** Width and height from the image header, without decoding the pixels. */
    private static int[] imageSize(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return new int[] { reader.getWidth(0), reader.getHeight(0) };
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // unreadable header
        }
        return new int[] { 0, 0 };
    }

    private void saveAlbumArt(long albumId, byte[] art) {
        File out = new File(artDir, String.valueOf(albumId));
        if (out.exists()) return;
        artDir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(art);
        } catch (IOException e) {
            out.delete();
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** The id of the row holding the value in a name table, added when absent. */
    private long idOf(String table, String column, String value) {
        try (Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { value },
                null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        return db.insert(table, null, row);
    }

    /** As in MediaStore, artist_id and album_id follow the artist and album names. */
    private void linkArtistAndAlbum(ContentValues row) {
        if (row.containsKey("artist")) row.put("artist_id", idOf("artists", "artist", row.getAsString("artist")));
        if (row.containsKey("album")) row.put("album_id", idOf("albums", "album", row.getAsString("album")));
    }

    // ---------- ContentProvider ----------

    /** Table (or view) of a URI, and the selection that its path adds. */
    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String where, String... args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }

        String selection(String selection) {
            if (where == null) return selection;
            return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            if (where == null) return selectionArgs;
            if (selectionArgs == null) return args;
            String[] all = Arrays.copyOf(args, args.length + selectionArgs.length);
            System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            return all;
        }
    }

    private static Target target(Uri uri, boolean forWrite) {
        List<String> seg = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case AUDIO_MEDIA: return new Target("audio", null);
            case AUDIO_MEDIA_ID: return new Target("audio", "_id=?", seg.get(3));
            case GENRES: return new Target("genres", null);
            case GENRES_ID: return new Target("genres", "_id=?", seg.get(3));
            case GENRE_MEMBERS:
                return new Target(forWrite ? "audio_genres_map" : "genre_members", "genre_id=?", seg.get(3));
            case PLAYLISTS: return new Target("playlists", null);
            case PLAYLISTS_ID: return new Target("playlists", "_id=?", seg.get(3));
            case PLAYLIST_MEMBERS:
                return new Target(forWrite ? "audio_playlists_map" : "playlist_members", "playlist_id=?", seg.get(3));
            case PLAYLIST_MEMBERS_ID:
                return new Target(forWrite ? "audio_playlists_map" : "playlist_members", "playlist_id=? AND _id=?",
                        seg.get(3), seg.get(5));
            case VIDEO_MEDIA: return new Target("video", null);
            case VIDEO_MEDIA_ID: return new Target("video", "_id=?", seg.get(3));
            case IMAGES_MEDIA: return new Target("images", null);
            case IMAGES_MEDIA_ID: return new Target("images", "_id=?", seg.get(3));
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, false);
        // An unknown URI gives a null cursor here, where MediaStore throws.
        if (t == null) return null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(t.table);
        // Rows with is_pending=1 are returned like any other, whereas MediaStore from Android 10
        // on leaves pending items out of a query unless the caller asks for them.
        return builder.query(db, projection, t.selection(selection), t.args(selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        Target t = target(uri, true);
        if (t == null || match == AUDIO_MEDIA_ID || match == PLAYLISTS_ID || match == GENRES_ID) return null;
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (match == PLAYLIST_MEMBERS) {
            row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match == GENRE_MEMBERS) {
            row.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match == PLAYLISTS) {
            row.put("date_added", now);
            if (!row.containsKey("date_modified")) row.put("date_modified", now);
        } else if (match == AUDIO_MEDIA) {
            linkArtistAndAlbum(row);
        }
        long id = db.insert(t.table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, true);
        if (t == null) return 0;
        ContentValues row = new ContentValues(values);
        if (t.table.equals("audio")) linkArtistAndAlbum(row);
        return db.update(t.table, row, t.selection(selection), t.args(selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        Target t = target(uri, true);
        if (t == null) return 0;
        String where = t.selection(selection);
        String[] args = t.args(selectionArgs);
        if (match == PLAYLISTS || match == PLAYLISTS_ID) {
            db.delete("audio_playlists_map", "playlist_id IN (SELECT _id FROM playlists"
                    + (where == null ? "" : " WHERE " + where) + ")", args);
        } else if (match == AUDIO_MEDIA || match == AUDIO_MEDIA_ID) {
            String ids = "audio_id IN (SELECT _id FROM audio" + (where == null ? "" : " WHERE " + where) + ")";
            db.delete("audio_playlists_map", ids, args);
            db.delete("audio_genres_map", ids, args);
        }
        // Only rows are removed; the audio, video or image file stays on disk, whereas deleting a
        // media item in MediaStore also deletes its file.
        return db.delete(t.table, where, args);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == ALBUMART_ID) return "image/jpeg";
        String path = dataPath(uri);
        if (path != null) {
            try (Cursor c = query(uri, new String[] { "mime_type" }, null, null, null)) {
                if (c != null && c.moveToFirst()) return c.getString(0);
            }
        }
        Target t = target(uri, true);
        // The type is vnd.android.cursor.dir/ plus the table name (for example .../playlists or
        // .../audio_playlists_map), even for a playlist or genre item URI, where MediaStore gives
        // singular types such as vnd.android.cursor.dir/playlist and
        // vnd.android.cursor.item/playlist.
        return t == null ? null : "vnd.android.cursor.dir/" + t.table;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        if (MATCHER.match(uri) == ALBUMART_ID) {
            file = new File(artDir, uri.getLastPathSegment());
        } else {
            String path = dataPath(uri);
            if (path == null) throw new FileNotFoundException(uri.toString());
            file = new File(path);
        }
        if (!file.isFile()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The file of an audio, video or image item URI; null for other URIs or unknown ids. */
    private String dataPath(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != AUDIO_MEDIA_ID && match != VIDEO_MEDIA_ID && match != IMAGES_MEDIA_ID) return null;
        try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
