/*
 * Builds an in-memory catalogue of the device's music, videos, images and playlists from the
 * Android MediaStore, and keeps it in step with the store as the app renames, deletes and edits
 * entries. refreshLibrary drives a load: it resets the per-refresh index maps, reads videos and
 * then audio (genres, then tracks, then playlists), copies the counted albums, artists, genres and
 * folders onto their objects, drops the maps and sorts everything by the preference keys held in
 * AppState. Lookups scan the shared lists one by one, and the getters return those lists
 * themselves, so callers see later sorts and removals. Tracks are told apart by their genre id: -1
 * or a store genre id for store audio, -50 for audio stored as video, -100 for real videos and -10
 * for .mkv rows from the audio table. Renames write the store first and change the in-memory
 * objects only when the store reports a changed row.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.FileUtils;
import com.evrorex.vibeplayerfree.data.DaoSession;
import com.evrorex.vibeplayerfree.data.ImageThumbnail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MediaLibrary {

    // Storage
    private ArrayList<Track> tracks;
    /**
     * Real videos from the video table plus .mkv rows found in the audio table. Both kinds
     * register their folders in videoFolders.
     */
    private ArrayList<Track> videos;
    /**
     * One Album per distinct album id among store audio. indexTrack creates it from the first
     * track seen with that id, so its year and date added come from that track.
     */
    private ArrayList<Album> albums;
    /**
     * One Artist per distinct artist id among store audio, created by indexTrack on the first
     * track carrying that id.
     */
    private ArrayList<Artist> artists;
    /**
     * Only genres that own at least one loaded track. loadGenreMap reads every store genre, but
     * indexTrack adds a Genre only when a track refers to it.
     */
    private ArrayList<Genre> genres;
    /**
     * Playlists read from the store, plus those made by createPlaylist. After each load the three
     * fixed system names are present and pinned.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Folders holding loaded audio, including audio stored as video. Each Folder keeps the ids of
     * its files so removals can tell when it becomes empty.
     */
    private ArrayList<Folder> audioFolders;
    private ArrayList<Folder> videoFolders;
    /**
     * Images and their buckets are filled only by loadImages, which refreshLibrary calls only when
     * AppState.loadImagesOnRefresh is set.
     */
    private ArrayList<Image> images;
    private ArrayList<ImageBucket> imageBuckets;

    // Excluded
    private ArrayList<String> excludedPaths;
    private ArrayList<String> excludedImagePaths;
    /**
     * Ids of audio-table tracks rejected by the folder filter during the current load.
     * loadPlaylists reads them to leave those ids out of playlists and then empties the list.
     */
    private ArrayList<Long> excludedIds;

    // Index
    private HashMap<Long, HashSet<Long>> trackPlaylists;
    /**
     * The index maps from here on live only inside refreshLibrary: resetIndexes creates them,
     * indexTrack and addToFolder fill them, linkIndexes copies them onto the objects and
     * clearIndexes sets them to null, so any use outside that window meets null.
     */
    private HashMap<Long, Integer> albumTrackCounts;
    private HashMap<Long, Integer> artistTrackCounts;
    private HashMap<Long, Integer> genreTrackCounts;
    /**
     * Artist id to the set of album ids of its tracks. A set, so an album with ten tracks by one
     * artist is recorded once.
     */
    private HashMap<Long, HashSet<Long>> artistAlbumIds;
    private HashMap<Long, HashSet<Long>> genreAlbumIds;
    /**
     * Parent folder path of each loaded audio file to the ids of the files in it.
     * videoFolderTracks holds the same for the video side.
     */
    private HashMap<String, HashSet<Long>> audioFolderTracks;
    private HashMap<String, HashSet<Long>> videoFolderTracks;

    // State
    private String volumeName;
    /**
     * Largest date added seen across audio and video rows during loads. It starts at -1, below any
     * store date, so the first row read always replaces it.
     */
    private long latestDateAdded;
    /**
     * True until the first refreshLibrary call, which then skips clearAll because nothing has been
     * loaded yet.
     */
    private boolean firstLoad;
    private long epochOffset;
    /**
     * Folder names split from the chosen preference string for the current refresh, or null.
     * shouldIncludeTrack relies on it being non-null whenever useFolderFilter is true.
     */
    private ArrayList<String> folderFilter;
    /**
     * Decides whether each loader consults shouldIncludeTrack at all. When false, every audio row
     * is kept.
     */
    private boolean useFolderFilter;

    /**
     * Only the lists, the exclusion lists and trackPlaylists are created here. The per-refresh
     * index maps stay null until resetIndexes runs.
     */
    public MediaLibrary() {
        tracks = new ArrayList<>();
        videos = new ArrayList<>();
        albums = new ArrayList<>();
        artists = new ArrayList<>();
        genres = new ArrayList<>();
        playlists = new ArrayList<>();
        audioFolders = new ArrayList<>();
        videoFolders = new ArrayList<>();
        images = new ArrayList<>();
        imageBuckets = new ArrayList<>();

        excludedPaths = new ArrayList<>();
        excludedImagePaths = new ArrayList<>();
        excludedIds = new ArrayList<>();

        // Created here so addPlaylistLink and clearAll have a map to work on before the first
        // refresh. loadPlaylists replaces it on each load.
        trackPlaylists = new HashMap<>();

        // Every query and update chooses the INTERNAL content URIs only when this equals
        // "internal", and the EXTERNAL ones otherwise.
        volumeName = "external";
        latestDateAdded = -1;
        firstLoad = true;
        epochOffset = 202611660000L;
    }

    // ---------- Public API ----------

    public boolean refreshLibrary(Context context) {
        // Later refreshes must empty the lists first, because the loaders only append. Without
        // this, each refresh would add every track, album and playlist a second time.
        if (!firstLoad)
            clearAll();
        firstLoad = false;

        // Must precede both loaders, since indexTrack and addToFolder write into the maps created
        // here, and the folder filter read here is what the loaders check per row.
        resetIndexes();

        // Both loaders append to the same tracks, videos and folder lists, so audio stored as
        // video sits ahead of store audio in tracks until sortAll reorders everything.
        loadVideos(context, volumeName);
        // Reads genres, then tracks, then playlists. The playlist pass depends on excludedIds,
        // which only the audio track pass fills.
        loadAudioLibrary(context, volumeName);

        // Video folders are linked here and audio folders inside linkIndexes. Both need the maps
        // that clearIndexes then drops, so the three calls must stay in this order.
        linkFolderTracks();
        linkIndexes();
        clearIndexes();

        // Sorts run after linking so counts and album sets are final, using the sort keys
        // currently held in AppState.
        sortAll();

        if (AppState.loadImagesOnRefresh)
            loadImages(context);

        // Always returns true. Failures inside the loads show up only as empty or partial lists.
        return true;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    public ArrayList<Folder> getFolders() {
        return audioFolders;
    }

    public ArrayList<Genre> getGenres() {
        return genres;
    }

    public ArrayList<ImageBucket> getImageBuckets() {
        return imageBuckets;
    }

    /**
     * Linear scan over the loaded images. Returns null when no image has that id, for example
     * after it was removed by deleteImage.
     */
    public Image findImageById(long imageId) {
        for (Image img : images) {
            if (img.getId() == imageId) {
                return img;
            }
        }
        return null;
    }

    /**
     * Compares the given value against each bucket's bucket id. Buckets with a null bucket id are
     * skipped rather than compared.
     */
    public ImageBucket findImageBucketByName(String bucketId) {
        for (ImageBucket bucket : imageBuckets) {
            if (bucket.getBucketId() != null && bucket.getBucketId().equals(bucketId)) {
                return bucket;
            }
        }
        return null;
    }

    /**
     * Returns a new list in the current order of the images list. An unknown bucket id gives an
     * empty list, not null.
     */
    public ArrayList<Image> getImagesInBucket(String bucketId) {
        ArrayList<Image> result = new ArrayList<>();
        for (Image img : images) {
            if (img.getBucketId() != null && img.getBucketId().equals(bucketId)) {
                result.add(img);
            }
        }
        return result;
    }

    public Genre findGenreById(long genreId) {
        for (Genre genre : genres) {
            if (genre.getId() == genreId) {
                return genre;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match. When two genres share a name the first in the current sort
     * order wins.
     */
    public Genre findGenreByName(String genreName) {
        for (Genre genre : genres) {
            if (genre.getName().equals(genreName)) {
                return genre;
            }
        }
        return null;
    }

    /**
     * Genre-less store audio carries -1, so passing -1 returns those tracks. Passing -50 returns
     * the audio stored as video.
     */
    public ArrayList<Track> getTracksByGenre(long genreId) {
        ArrayList<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            if (track.getGenreId() == genreId) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * Linear scan; null when the id is not loaded, which removeTrack and renameArtistForTracks do
     * not check for.
     */
    public Artist findArtistById(long artistId) {
        for (Artist artist : artists) {
            if (artist.getId() == artistId) {
                return artist;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the display name, which may be the localized unknown-artist
     * string for tracks without an artist.
     */
    public Artist findArtistByName(String artistName) {
        for (Artist artist : artists) {
            if (artist.getName().equals(artistName)) {
                return artist;
            }
        }
        return null;
    }

    /**
     * Audio stored as video is given artist id 0, so an id of 0 also returns those tracks
     * alongside any store audio carrying 0.
     */
    public ArrayList<Track> getTracksByArtist(long artistId) {
        ArrayList<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            if (track.getArtistId() == artistId) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * Album order follows the artist's id set. A stored id with no matching album adds a null
     * entry rather than being skipped.
     */
    public ArrayList<Album> getAlbumsForArtist(long artistId) {
        ArrayList<Album> result = new ArrayList<>();
        Artist artist = findArtistById(artistId);
        if (artist != null) {
            for (Long albumId : artist.getAlbumIds()) {
                result.add(findAlbumById(albumId));
            }
        }
        return result;
    }

    /**
     * Same as getAlbumsForArtist, using the genre's album id set, so entries can be null for ids
     * that no longer match an album.
     */
    public ArrayList<Album> getAlbumsForGenre(long genreId) {
        ArrayList<Album> result = new ArrayList<>();
        Genre genre = findGenreById(genreId);
        if (genre != null) {
            for (Long albumId : genre.getAlbumIds()) {
                result.add(findAlbumById(albumId));
            }
        }
        return result;
    }

    public Album findAlbumById(long albumId) {
        for (Album album : albums) {
            if (album.getId() == albumId) {
                return album;
            }
        }
        return null;
    }

    /**
     * Both the album name and the artist string must match exactly. Two albums that share a name
     * under different artists stay distinct.
     */
    public Album findAlbumByArtistAndName(String albName, String artistName) {
        for (Album album : albums) {
            if (album.getName().equals(albName) && album.getArtist().equals(artistName)) {
                return album;
            }
        }
        return null;
    }

    public ArrayList<Album> getAlbums() {
        return albums;
    }

    /**
     * Scans tracks in their current order. Audio stored as video has album id 0, so that id
     * collects all of it.
     */
    public ArrayList<Track> getTracksByAlbum(long albumId) {
        ArrayList<Track> result = new ArrayList<>();
        for (Track track : tracks) {
            if (track.getAlbumId() == albumId) {
                result.add(track);
            }
        }
        return result;
    }

    /** Returns the loaded audio tracks */
    public ArrayList<Track> getTracks() {
        // Returns the shared list itself, which holds store audio and audio stored as video
        // together.
        return tracks;
    }

    /**
     * Searches tracks only. Videos and .mkv rows from the audio table live in videos and need
     * findVideoById.
     */
    public Track findTrackById(long trackId) {
        for (Track track : tracks) {
            if (track.getId() == trackId) {
                return track;
            }
        }
        return null;
    }

    /**
     * Searches the list passed in, not the field of the same name. Returns the first matching
     * position, or -1 when the id is absent.
     */
    public int indexOfTrack(ArrayList<Track> tracks, long trackId) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == trackId) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<Track> getVideos() {
        return videos;
    }

    public Track findVideoById(long videoId) {
        for (Track video : videos) {
            if (video.getId() == videoId) {
                return video;
            }
        }
        return null;
    }

    public ArrayList<Folder> getVideoFolders() {
        return videoFolders;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    /**
     * Appends the first track's album id to the album-art content URI. An empty list gives null; a
     * null first element also gives null.
     */
    public String getAlbumArtUri(ArrayList<Track> trackList) {
        if (trackList.size() > 0) {
            Track first = trackList.get(0);
            if (first != null) {
                return "content://media/external/audio/albumart/" + first.getAlbumId();
            }
        }
        return null;
    }

    // Ids of tracks that belong to the audio library (not video-backed)
    public ArrayList<Long> getAudioTrackIds(ArrayList<Track> trackList) {
        // The test keeps -1 and any genre id at or above it, so ids -10, -50 and -100 are dropped.
        // Order follows trackList.
        ArrayList<Long> ids = new ArrayList<>();
        for (Track track : trackList) {
            if (track.getGenreId() >= -1L) {
                ids.add(track.getId());
            }
        }
        return ids;
    }

    public ArrayList<Track> getCheckedTracks(ArrayList<Track> trackList) {
        ArrayList<Track> result = new ArrayList<>();
        for (Track track : trackList) {
            // Uses each track's selected flag, set by the list UI, and keeps the input order.
            if (track.getSelected()) {
                result.add(track);
            }
        }
        return result;
    }

    public ArrayList<Long> getCheckedTrackIds(ArrayList<Track> trackList) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Track track : trackList) {
            if (track.getSelected()) {
                ids.add(track.getId());
            }
        }
        return ids;
    }

    public ArrayList<Long> getTrackIds(ArrayList<Track> trackList) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Track track : trackList) {
            ids.add(track.getId());
        }
        return ids;
    }

    // Playlist access
    public ArrayList<Playlist> getPlaylistsList() {
        // Returns the shared list, which sortPlaylistsByKey reorders in place.
        return playlists;
    }

    // Get tracks for a given playlist
    public ArrayList<Track> getPlaylistTracks(long playlistId) {
        // Returns null when no playlist has that id, but an empty list for an empty playlist. A
        // member id not found in tracks adds a null entry.
        ArrayList<Track> result = new ArrayList<>();
        for (Playlist playlist : playlists) {
            if (playlist.getId() == playlistId) {
                for (Long trackId : playlist.getTrackIds()) {
                    result.add(findTrackById(trackId));
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Titles are the display strings, localized for the three system playlists. getPlaylistNames
     * returns the raw store names instead.
     */
    public ArrayList<String> getPlaylistTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (Playlist playlist : playlists) {
            titles.add(playlist.getTitle());
        }
        return titles;
    }

    public ArrayList<String> getPlaylistNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getName());
        }
        return names;
    }

    // ---------- Add ----------

    public void addTracksToPlaylist(Context context, String name, ArrayList<Long> ids) {
        ContentResolver resolver = context.getContentResolver();
        // Duplicates are refused for the favorites playlist, and for every playlist once
        // noDuplicatesInPlaylists is set. playlist.addTrack gets this flag and returns false when it skips
        // the id.
        boolean allowDups = !name.equals("VibePlayer Favorites") && !AppState.noDuplicatesInPlaylists;
        // Play order numbering starts at 1 for a new playlist.
        int insertOrder = 1;

        // findPlaylistId matches the name exactly and returns 0 when nothing matches, which is why
        // 0 here means the playlist must be created.
        long playlistId = findPlaylistId(context, name);
        if (playlistId == 0) {
            playlistId = createPlaylist(context, name);
        } else {
            // For an existing playlist new rows go after the current members. With 4 members
            // stored, the first new track gets play order 5.
            insertOrder += countPlaylistMembers(context, playlistId);
        }

        // The playlist must be in the in-memory list. createPlaylist adds new ones there, and
        // loaded ones come from loadPlaylists.
        Playlist playlist = findPlaylistById(playlistId);
        Uri targetUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, playlistId);

        for (Long trackId : ids) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId);
            row.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, insertOrder);

            // The in-memory addTrack decides first. Only an accepted id gets a store row and a
            // reverse link, so memory and store stay matched for refused duplicates.
            if (playlist.addTrack(trackId, allowDups)) {
                resolver.insert(targetUri, row);
                addPlaylistLink(trackId, playlistId);
            }

            // The order advances even for refused ids. With 4 existing members and ids a, b, c
            // where b is refused, a gets 5 and c gets 7.
            insertOrder++;
        }
    }

    /**
     * Clearing first empties both the in-memory list and the store rows, so the duplicate check
     * starts from nothing and numbering restarts at 1. The name must resolve through
     * findPlaylistId to the same playlist id.
     */
    public void replacePlaylistTracks(Context context, ArrayList<Long> ids, long playlistId, String name) {
        clearPlaylist(context, playlistId);
        addTracksToPlaylist(context, name, ids);
    }

    /**
     * The playlist must exist in memory. Every member row of that playlist is then deleted from
     * the store in one call.
     */
    public void clearPlaylist(Context context, long playlistId) {
        findPlaylistById(playlistId).clearTracks();
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri(volumeName, playlistId),
                null, null);
    }

    public long createPlaylist(Context context, String name) {
        // Writes the store row first, then mirrors it in memory with the same seconds value as its
        // date.
        ContentResolver resolver = context.getContentResolver();
        Uri playlistUri;
        if (volumeName.equals("internal"))
            playlistUri = MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI;
        else
            playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        // The store's date columns are in seconds, as are the dates loadPlaylists reads back.
        long now = System.currentTimeMillis() / 1000;
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Playlists.NAME, name);
        row.put(MediaStore.Audio.Playlists.DATE_MODIFIED, now);
        resolver.insert(playlistUri, row);

        // The id is read back by scanning for the name, so with two playlists of that name the
        // first store match is used, and a failed insert yields 0.
        long id = findPlaylistId(context, name);

        String display = name;
        // The fixed system names are shown under localized titles while keeping their raw store
        // name.
        if (isSystemPlaylist(name)) {
            display = localizedPlaylistName(context, name);
        }

        playlists.add(new Playlist(id, name, display, now));

        // Resorts through AppState.library, so the new playlist lands in its sorted place only
        // when that field refers to this object.
        AppState.library.sortPlaylistsByKey();

        return id;
    }

    /**
     * The store is updated first. The in-memory name and title both become the raw new name, so a
     * localized title is replaced.
     */
    public boolean renamePlaylist(Context context, long id, String newName) {
        boolean ok = updatePlaylistInStore(context, id, newName);
        if (ok) {
            Playlist playlist = findPlaylistById(id);
            playlist.setName(newName);
            playlist.setTitle(newName);
        }
        return ok;
    }

    /**
     * Removes the in-memory playlist, then deletes the store row by id.
     */
    public void deletePlaylist(Context context, long playlistId) {
        Uri uri = volumeName.equals("internal") ? MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
                : MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        playlists.remove(findPlaylistById(playlistId));
        context.getContentResolver().delete(uri, "_id=?", new String[] { String.valueOf(playlistId) });
    }

    // ---------- Other ----------

    public void addPlaylistLink(long trackId, long playlistId) {
        // Reverse index from track id to the playlists holding it. removeTrack uses it to strip a
        // deleted track from every playlist, and the set makes repeated links collapse.
        HashSet<Long> linkedPlaylists = trackPlaylists.get(trackId);
        if (linkedPlaylists == null)
            linkedPlaylists = new HashSet<>();
        linkedPlaylists.add(playlistId);
        trackPlaylists.put(trackId, linkedPlaylists);
    }

    // Sorting by preference key

    public void sortImagesByKey(ArrayList<Image> files, String key) {
        // Sorts the given list in place. A null list sorts the shared images list, and an unknown
        // key leaves the order unchanged.
        switch (key) {
            case "image_name_asc":
                sortImagesByName(files, true);
                break;
            case "image_name_desc":
                sortImagesByName(files, false);
                break;
            case "image_date_added_asc":
                sortImagesByDateAdded(files, true);
                break;
            case "image_date_added_desc":
                sortImagesByDateAdded(files, false);
                break;
            case "image_date_taken_asc":
                sortImagesByDateTaken(files, true);
                break;
            case "image_date_taken_desc":
                sortImagesByDateTaken(files, false);
                break;
            case "image_size_asc":
                sortImagesBySize(files, true);
                break;
            case "image_size_desc":
                sortImagesBySize(files, false);
                break;
        }
    }

    /**
     * Each key picks a field and a direction. sortAll passes null, which makes each helper sort
     * the shared tracks list. Unknown keys do nothing.
     */
    public void sortTracksByKey(ArrayList<Track> files, String key) {
        switch (key) {
            case "track_name_asc":
                sortTracksByTitle(files, true);
                break;
            case "track_name_desc":
                sortTracksByTitle(files, false);
                break;
            case "album_name_asc":
                sortTracksByAlbum(files, true);
                break;
            case "album_name_desc":
                sortTracksByAlbum(files, false);
                break;
            case "author_name_asc":
                sortTracksByArtist(files, true);
                break;
            case "author_name_desc":
                sortTracksByArtist(files, false);
                break;
            case "track_date_added_asc":
                sortTracksByDateAdded(files, true);
                break;
            case "track_date_added_desc":
                sortTracksByDateAdded(files, false);
                break;
            case "track_date_released_asc":
                sortTracksByYear(files, true);
                break;
            case "track_date_released_desc":
                sortTracksByYear(files, false);
                break;
            case "track_number_asc":
                sortTracksByTrackNumber(files, true);
                break;
            case "track_number_desc":
                sortTracksByTrackNumber(files, false);
                break;
        }
    }

    /**
     * Reuses the track_name and track_date_added keys. The album, author, released and number keys
     * are not handled here, so they leave videos unsorted.
     */
    public void sortVideosByKey(ArrayList<Track> files, String key) {
        switch (key) {
            case "track_name_asc":
                sortVideosByName(files, true);
                break;
            case "track_name_desc":
                sortVideosByName(files, false);
                break;
            case "track_date_added_asc":
                sortVideosByDateAdded(files, true);
                break;
            case "track_date_added_desc":
                sortVideosByDateAdded(files, false);
                break;
        }
    }

    /**
     * Same scheme as tracks for album lists. A null list means the shared albums list.
     */
    public void sortAlbumsByKey(ArrayList<Album> albumList, String key) {
        switch (key) {
            case "album_name_asc":
                sortAlbumsByName(albumList, true);
                break;
            case "album_name_desc":
                sortAlbumsByName(albumList, false);
                break;
            case "author_name_asc":
                sortAlbumsByArtist(albumList, true);
                break;
            case "author_name_desc":
                sortAlbumsByArtist(albumList, false);
                break;
            case "album_date_added_asc":
                sortAlbumsByDateAdded(albumList, true);
                break;
            case "album_date_added_desc":
                sortAlbumsByDateAdded(albumList, false);
                break;
            case "album_date_released_asc":
                sortAlbumsByYear(albumList, true);
                break;
            case "album_date_released_desc":
                sortAlbumsByYear(albumList, false);
                break;
        }
    }

    /**
     * Both the order key and the pinned-first option are read from AppState, and the shared
     * playlists list is always the one sorted.
     */
    public void sortPlaylistsByKey() {
        switch (AppState.playlistSortOrder) {
            case "playlist_name_asc":
                sortPlaylistsByName(true, AppState.autoPlaylistsOnTop);
                break;
            case "playlist_name_desc":
                sortPlaylistsByName(false, AppState.autoPlaylistsOnTop);
                break;
            case "playlist_date_added_asc":
                sortPlaylistsByDate(true, AppState.autoPlaylistsOnTop);
                break;
            case "playlist_date_added_desc":
                sortPlaylistsByDate(false, AppState.autoPlaylistsOnTop);
                break;
        }
    }

    // Utility methods

    public boolean isSystemPlaylist(String name) {
        // Exact, case-sensitive comparison against the three fixed system names.
        return name.equals("VibePlayer Favorites") || name.equals("VibePlayer Queue")
                || name.equals("VibePlayer Last Added");
    }

    /**
     * Finds the favorites playlist by case-insensitive name. Returns false when it does not exist.
     */
    public boolean isInFavorites(long trackId) {
        Playlist fav = findPlaylistByName("VibePlayer Favorites");
        return fav != null && fav.getTrackIds().contains(trackId);
    }

    public void removeFromFavorites(Context context, long trackId) {
        // The favorites playlist must exist. The store delete matches on audio id, so every row
        // for that track in the playlist is removed.
        Playlist fav = findPlaylistByName("VibePlayer Favorites");
        fav.removeTrack(trackId);

        ContentResolver resolver = context.getContentResolver();
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, fav.getId());
        resolver.delete(membersUri, "audio_id=?", new String[] { String.valueOf(trackId) });
    }

    public Playlist findPlaylistById(long playlistId) {
        for (Playlist playlist : playlists) {
            if (playlist.getId() == playlistId) {
                return playlist;
            }
        }
        return null;
    }

    public Playlist findPlaylistByName(String playlistName) {
        for (Playlist playlist : playlists) {
            // Compares lowercased names, so this lookup ignores case while findPlaylistId matches
            // exactly.
            if (playlist.getName().toLowerCase().equals(playlistName.toLowerCase())) {
                return playlist;
            }
        }
        return null;
    }

    /**
     * Order is loaded tracks, filtered-out audio paths, videos, images, then excludedImagePaths,
     * so files hidden by the folder filter are still listed.
     */
    public List<String> getAllPaths() {
        List<String> paths = new ArrayList<>();

        for (Track track : tracks) {
            paths.add(track.getPath());
        }
        if (excludedPaths.size() > 0)
            paths.addAll(excludedPaths);
        for (Track video : videos) {
            paths.add(video.getPath());
        }
        for (Image image : images) {
            paths.add(image.getPath());
        }
        if (excludedImagePaths.size() > 0)
            paths.addAll(excludedImagePaths);

        return paths;
    }

    /**
     * Same as getAllPaths without the image paths.
     */
    public List<String> getAllTrackPaths() {
        List<String> paths = new ArrayList<>();

        for (Track track : tracks) {
            paths.add(track.getPath());
        }
        if (excludedPaths.size() > 0)
            paths.addAll(excludedPaths);
        for (Track video : videos) {
            paths.add(video.getPath());
        }

        return paths;
    }

    /**
     * Collects parent folders of loaded tracks and of filtered-out paths. For example, files in
     * /a/Music/x.mp3, /a/Music/y.mp3 and /a/pods/z.mp3 give /a/Music and /a/pods.
     */
    public ArrayList<String> getSortedPaths() {
        ArrayList<String> paths = new ArrayList<>();

        for (Track track : tracks) {
            paths.add(FileUtils.parentPath(track.getPath()));
        }
        if (excludedPaths.size() > 0)
            for (String path : excludedPaths)
                paths.add(FileUtils.parentPath(path));

        // The set removes repeated folders, then the list is sorted case-insensitively because a
        // HashSet has no order.
        ArrayList<String> uniquePaths = new ArrayList<>(new HashSet<>(paths));

        Collections.sort(uniquePaths, new Comparator<String>() {
            @Override
            public int compare(String path1, String path2) {
                return path1.compareToIgnoreCase(path2);
            }
        });

        return uniquePaths;
    }

    /**
     * Removes from memory only and returns the removed paths in input order. isAudio chooses
     * between the track and video removal paths.
     */
    public String[] removeTracks(ArrayList<Track> trackList, boolean isAudio) {
        ArrayList<String> removedPaths = new ArrayList<>(trackList.size());
        if (isAudio) {
            for (Track track : trackList) {
                removedPaths.add(track.getPath());
                removeTrack(track);
            }
        } else {
            for (Track track : trackList) {
                removedPaths.add(track.getPath());
                removeVideo(track);
            }
        }
        return removedPaths.toArray(new String[removedPaths.size()]);
    }

    /**
     * Memory is updated at once. The store row and file are deleted later by the scan callback,
     * which gets the application context because it may run after the caller is gone.
     */
    public void deleteTrack(Context context, Track track) {
        removeTrack(track);
        Context appContext = context.getApplicationContext();
        deleteTrackFile(appContext, track);
    }

    public void deleteVideo(Context context, Track video) {
        removeVideo(video);
        Context appContext = context.getApplicationContext();
        deleteTrackFile(appContext, video);
    }

    /**
     * isAudio picks the store table to update, while isTrack picks which in-memory list holds the
     * id. The in-memory title changes only after a store update succeeded.
     */
    public boolean renameTrack(Context ctx, long id, String newName, boolean isTrack, boolean isAudio) {
        boolean result;
        if (isAudio)
            result = updateAudioTrackInStore(ctx, id, newName);
        else
            result = updateVideoInStore(ctx, id, newName);

        if (result) {
            Track target = isTrack ? findTrackById(id) : findVideoById(id);
            target.setTitle(newName);
        }

        return result;
    }

    public boolean renameArtistForTracks(Context ctx, long artistId, String newArtistName) {
        ArrayList<Track> artistTracks = getTracksByArtist(artistId);
        boolean result = false;

        // Without any tracks for the artist nothing is written and false is returned.
        if (artistTracks.size() >= 1) {
            // Before API 29 one update changes every row with that artist id. From 29 each track's
            // row is updated on its own, using the pending flag.
            if (Build.VERSION.SDK_INT < 29) {
                result = updateMediaColumn(ctx, "artist_id", artistId, "artist", newArtistName);
            } else {
                result = updateMediaColumns(ctx, artistTracks, "artist", newArtistName);
            }
        } else {
            return false;
        }

        if (result) {
            Uri storeUri;

            if (volumeName.equals("internal"))
                storeUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            else
                storeUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // After a rename the store can move the tracks to a different artist id, so the new id
            // is read from the first track's row.
            long firstTrackId = artistTracks.get(0).getId();
            ContentResolver resolver = ctx.getContentResolver();
            Cursor cursor = resolver.query(storeUri,
                    new String[] { "artist_id" },
                    "_id= ?", new String[] { String.valueOf(firstTrackId) }, null);

            if (cursor != null && cursor.moveToFirst()) {
                long newArtistId = cursor.getLong(0);
                cursor.close();

                // The Artist object keeps its albums and tracks but takes the new name and id.
                // When the read-back fails, memory is left as it was even though the store
                // changed.
                Artist artist = findArtistById(artistId);
                artist.setName(newArtistName);
                artist.setId(newArtistId);

                // The album's artist string is used by findAlbumByArtistAndName and artist
                // sorting, so each of the artist's albums is updated too.
                for (Long albumId : artist.getAlbumIds()) {
                    Album album = findAlbumById(albumId);
                    album.setArtist(newArtistName);
                }

                for (Track track : artistTracks) {
                    track.setArtist(newArtistName);
                    track.setArtistId(newArtistId);
                }
            }
        }

        return result;
    }

    public boolean renameAlbumForTracks(Context ctx, long albumId, String newAlbumName) {
        ArrayList<Track> albumTracks = getTracksByAlbum(albumId);
        boolean result = false;

        if (albumTracks.size() >= 1) {
            if (Build.VERSION.SDK_INT < 29) {
                // Before API 29 one update changes every row with that album id. From 29 each
                // track row is updated separately.
                result = updateMediaColumn(ctx, "album_id", albumId, "album", newAlbumName);
            } else {
                result = updateMediaColumns(ctx, albumTracks, "album", newAlbumName);
            }
        } else {
            return false;
        }

        if (result) {
            Uri storeUri;

            if (volumeName.equals("internal"))
                storeUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            else
                storeUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // The album id is read back from the first track, as for artists, since the store may
            // assign a new one.
            long firstTrackId = albumTracks.get(0).getId();
            ContentResolver resolver = ctx.getContentResolver();
            Cursor cursor = resolver.query(storeUri,
                    new String[] { "album_id" },
                    "_id= ?", new String[] { String.valueOf(firstTrackId) }, null);

            if (cursor != null && cursor.moveToFirst()) {
                long newAlbumId = cursor.getLong(0);
                cursor.close();

                // The Album keeps its place in the list but takes the new name and id.
                Album album = findAlbumById(albumId);
                album.setName(newAlbumName);
                album.setId(newAlbumId);

                // The artist is found by the album's artist string, and its album set is re-keyed
                // from the old id to the new one.
                Artist albumArtist = findArtistByName(album.getArtist());
                albumArtist.removeAlbumId(albumId);
                albumArtist.addAlbumId(newAlbumId);
                // The genres' album sets are keyed the same way.
                for (Genre genre : genres) {
                    // Each genre whose set holds the old album id gets the new one, so
                    // getAlbumsForGenre still finds the album.
                    if (genre.getAlbumIds().contains(albumId)) {
                        genre.removeAlbumId(albumId);
                        genre.addAlbumId(newAlbumId);
                    }
                }

                // Each track of the album takes the new name and album id, so getTracksByAlbum
                // works with the new id.
                for (Track track : albumTracks) {
                    track.setAlbum(newAlbumName);
                    track.setAlbumId(newAlbumId);
                }
            }
        }

        return result;
    }

    /**
     * The image must be loaded, since its title is set without a null check once the store update
     * succeeded.
     */
    public boolean renameImage(Context ctx, long imageId, String newName) {
        boolean result = updateImageInStore(ctx, imageId, newName);

        if (result)
            findImageById(imageId).setTitle(newName);

        return result;
    }

    /**
     * Same pattern for genres: store first, in-memory name only on success.
     */
    public boolean renameGenre(Context ctx, long genreId, String newName) {
        boolean result = updateGenreInStore(ctx, genreId, newName);

        if (result)
            findGenreById(genreId).setName(newName);

        return result;
    }

    // ====== Low-level helpers ======

    private boolean updateColumn(Context context, Uri uri, String column, String value, boolean usePending) {
        // Writes one column of a single-row URI and reports success when the final update changed
        // at least one row.
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        boolean isSuccess = true;

        // On API 29 and later with pending requested, the row is first marked pending, then the
        // second update writes the new value and clears pending in one call.
        if (usePending && Build.VERSION.SDK_INT >= 29) {
            cv.put("is_pending", 1);
            resolver.update(uri, cv, null, null);
            cv.clear();
            cv.put("is_pending", 0);
        }

        cv.put(column, value);
        // Only the second update's row count decides the result. The pending update's count is not
        // checked.
        if (resolver.update(uri, cv, null, null) <= 0) {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Updates every audio row whose idColumn equals id in one call, for example all rows with a
     * given album id.
     */
    private boolean updateMediaColumn(Context context, String idColumn, long id, String updateColumn, String newVal) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put(updateColumn, newVal);

        int rowsUpdated = resolver.update(uri, cv, idColumn + "= ?", new String[] { String.valueOf(id) });

        return rowsUpdated > 0;
    }

    /**
     * Updates each track's row one at a time through updateColumn with pending enabled.
     */
    private boolean updateMediaColumns(Context context, ArrayList<Track> tracksList, String updateColumn,
            String newVal) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        boolean isSuccess = false;
        for (Track track : tracksList) {
            // The flag is overwritten on each pass, so the result reflects the last track's
            // update, and an empty list returns false.
            isSuccess = updateColumn(context, ContentUris.withAppendedId(uri, track.getId()), updateColumn, newVal,
                    true);
        }

        return isSuccess;
    }

    /**
     * Genre and playlist rows are updated without the pending step. The media rows for images,
     * audio and video use it.
     */
    private boolean updateGenreInStore(Context context, long id, String name) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Audio.Genres.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

        return updateColumn(context, ContentUris.withAppendedId(uri, id), "name", name, false);
    }

    /**
     * Writes the image's title column by image id.
     */
    private boolean updateImageInStore(Context context, long id, String title) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        return updateColumn(context, ContentUris.withAppendedId(uri, id), "title", title, true);
    }

    private boolean updatePlaylistInStore(Context context, long id, String name) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        return updateColumn(context, ContentUris.withAppendedId(uri, id), "name", name, false);
    }

    private boolean updateAudioTrackInStore(Context context, long id, String title) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        return updateColumn(context, ContentUris.withAppendedId(uri, id), "title", title, true);
    }

    private boolean updateVideoInStore(Context context, long id, String title) {
        Uri uri;

        if (volumeName.equals("internal"))
            uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        return updateColumn(context, ContentUris.withAppendedId(uri, id), "title", title, true);
    }

    /**
     * The genre map must exist before tracks are read, and tracks must be read before playlists so
     * excludedIds is filled.
     */
    private void loadAudioLibrary(Context context, String volume) {
        HashMap<Long, GenreRef> genreMap = loadGenreMap(context, volume);
        loadAudioTracks(context, volume, genreMap);
        loadPlaylists(context, volume);
    }

    private void loadAudioTracks(Context context, String volume, HashMap<Long, GenreRef> genreMap) {
        // Localized fallbacks replace both null values and the store's unknown placeholder.
        String fallbackTitle = context.getString(R.string.unknown_track);
        String fallbackAlbum = context.getString(R.string.unknown_album);
        String fallbackArtist = context.getString(R.string.unknown_author);

        // Only rows flagged as music are read. The column indexes used below follow the order of
        // this projection, 0 to 10.
        Cursor cursor = context.getContentResolver().query(
                volume.equals("internal") ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED },
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long trackId = cursor.getLong(0);
                String title = cursor.getString(1);
                if (title == null || title.equals("<unknown>")) {
                    title = fallbackTitle;
                }
                int trackNum = cursor.getInt(2);
                String artist = cursor.getString(3);
                if (artist == null || artist.equals("<unknown>")) {
                    artist = fallbackArtist;
                }
                long artistId = cursor.getLong(4);
                String album = cursor.getString(5);
                if (album == null || album.equals("<unknown>")) {
                    album = fallbackAlbum;
                }
                long albumId = cursor.getLong(6);
                // The genre map is keyed by audio id, and tracks without a genre get -1.
                GenreRef genreRef = genreMap.get(trackId);
                long genreId = -1L;
                if (genreRef != null) {
                    genreId = genreRef.getGenreId();
                }
                int year = cursor.getInt(7);
                int duration = cursor.getInt(8);
                String path = cursor.getString(9);
                long dateAdded = cursor.getLong(10);

                // Keeps the largest date across the audio and video passes.
                if (latestDateAdded < dateAdded) {
                    latestDateAdded = dateAdded;
                }

                String folderPath = FileUtils.parentPath(path);

                // .mkv files from the audio table are listed as videos with genre id -10 and
                // zeroed ids. They skip the folder filter and the album, artist and genre indexes.
                if (path.endsWith(".mkv")) {
                    videos.add(new Track(trackId, title, 0, artist, 0L,
                            album, 0L, -10L, 0, duration, path, dateAdded));
                    addToFolder(videoFolderTracks, videoFolders, folderPath, trackId, dateAdded);
                } else {
                    // Only tracks that pass the folder filter are kept
                    if (!useFolderFilter || shouldIncludeTrack(trackId, path, true)) {
                        // Kept tracks are indexed at once, which is what creates their albums,
                        // artists, genres and audio folders.
                        tracks.add(new Track(trackId, title, trackNum, artist, artistId,
                                album, albumId, genreId, year, duration, path, dateAdded));

                        indexTrack(trackId, albumId, album, artist, artistId, genreRef,
                                genreId, year, dateAdded, folderPath);
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * Builds a map from audio id to its genre by asking the store for each genre's members.
     */
    private HashMap<Long, GenreRef> loadGenreMap(Context context, String volume) {
        ContentResolver resolver = context.getContentResolver();
        HashMap<Long, GenreRef> map = new HashMap<>();
        String fallbackGenre = context.getString(R.string.unknown_genre);

        Cursor cursor = resolver.query(
                volume.equals("internal") ? MediaStore.Audio.Genres.INTERNAL_CONTENT_URI
                        : MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME },
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long genreId = cursor.getLong(0);
                String genreName = cursor.getString(1);
                if (genreName == null || genreName.equals("<unknown>")) {
                    genreName = fallbackGenre;
                }

                // One member query per genre, so loading costs one query per genre.
                Cursor memberCursor = resolver.query(
                        MediaStore.Audio.Genres.Members.getContentUri(volume, genreId),
                        new String[] { MediaStore.Audio.Genres.Members._ID },
                        null, null, null);

                if (memberCursor != null && memberCursor.moveToFirst()) {
                    do {
                        // put overwrites, so a track in several genres ends up with the last genre
                        // visited.
                        map.put(memberCursor.getLong(0), new GenreRef(genreId, genreName));
                    } while (memberCursor.moveToNext());
                }
                if (memberCursor != null)
                    memberCursor.close();
            } while (cursor.moveToNext());
            cursor.close();
        }

        return map;
    }

    private void loadPlaylists(Context context, String volume) {
        // Replaced on every load, so reverse links from before the refresh are dropped.
        trackPlaylists = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        // Filtering only applies when folder filtering is on and the track pass rejected at least
        // one audio id.
        boolean hasFilter = AppState.folderFilterEnabled && excludedIds.size() > 0;

        Cursor cursor = resolver.query(
                volume.equals("internal") ? MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
                        : MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
                        MediaStore.Audio.Playlists.DATE_ADDED },
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long playlistId = cursor.getLong(0);
                String name = cursor.getString(1);
                long dateAdded = cursor.getLong(2);

                // Rows with a null name are skipped entirely, members included.
                if (name != null) {
                    String title = name;
                    if (isSystemPlaylist(name)) {
                        title = localizedPlaylistName(context, name);
                    }

                    Playlist playlist = new Playlist(playlistId, name, title, dateAdded);

                    // Members come back in play order and limited to music rows, so the in-memory
                    // order matches stored play order.
                    Cursor memberCursor = resolver.query(
                            MediaStore.Audio.Playlists.Members.getContentUri(volume, playlist.getId()),
                            new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID },
                            MediaStore.Audio.Media.IS_MUSIC + "=1", null,
                            MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");

                    if (memberCursor != null && memberCursor.moveToFirst()) {
                        do {
                            long trackId = memberCursor.getLong(0);
                            if (!hasFilter || !excludedIds.contains(trackId)) {
                                // Duplicates are always allowed while loading, so the in-memory
                                // list mirrors every stored row.
                                playlist.addTrack(trackId, true);
                                addPlaylistLink(trackId, playlistId);
                            }
                        } while (memberCursor.moveToNext());
                    }
                    if (memberCursor != null)
                        memberCursor.close();

                    playlists.add(playlist);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        // Cleared so the next load starts with no rejected ids.
        excludedIds.clear();

        // Runs after the loop so the three fixed playlists are only created when the store lacks
        // them.
        ensureSystemPlaylists(context);
    }

    private void loadVideos(Context context, String volume) {
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(
                volume.equals("internal") ? MediaStore.Video.Media.INTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DATE_ADDED },
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long videoId = cursor.getLong(0);
                String title = cursor.getString(1);
                if (title == null || title.equals("<unknown>")) {
                    // The video side uses fixed English fallbacks rather than the localized
                    // strings used for audio.
                    title = "Unknown Track";
                }
                String artist = cursor.getString(2);
                if (artist == null || artist.equals("<unknown>")) {
                    artist = "Unknown Author";
                }
                String album = cursor.getString(3);
                if (album == null || album.equals("<unknown>")) {
                    album = "Unknown Album";
                }
                int duration = cursor.getInt(4);
                String path = cursor.getString(5);
                // A path carrying the audio marker is treated as audio stored as a video file, not
                // as a real video.
                boolean isRealVideo = !path.contains("-vibeplayeraudio");
                long dateAdded = cursor.getLong(6);

                if (latestDateAdded < dateAdded) {
                    latestDateAdded = dateAdded;
                }

                String folderPath = FileUtils.parentPath(path);

                if (isRealVideo) {
                    // Real videos get genre id -100 and zeroed ids. They skip the folder filter
                    // and are indexed only by folder.
                    videos.add(new Track(videoId, title, 0, artist, 0L,
                            album, 0L, -100L, 0, duration, path, dateAdded));
                    addToFolder(videoFolderTracks, videoFolders, folderPath, videoId, dateAdded);
                } else {
                    // Video-backed audio is kept only if it passes the folder filter
                    if (!useFolderFilter || shouldIncludeTrack(videoId, path, false)) {
                        // The marker is removed from the title. The album string fills both the
                        // artist and album fields, and genre id -50 marks the track for indexTrack
                        // and removeTrack.
                        String cleanTitle = title.replace("-vibeplayeraudio", "");
                        tracks.add(new Track(videoId, cleanTitle, 0, album, 0L,
                                album, 0L, -50L, 0, duration, path, dateAdded));

                        // With genre id -50 and no genre reference, indexTrack records only the
                        // folder, so these tracks form no albums, artists or genres.
                        indexTrack(videoId, 0L, null, null, 0L, null, -50L, 0, dateAdded, folderPath);
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
    }

    /**
     * Scans every playlist row for an exact, case-sensitive name match and returns its id, or 0
     * when none matches or the query fails.
     */
    private long findPlaylistId(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                volumeName.equals("internal") ? MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
                        : MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME },
                null, null, null);

        long result = 0L;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (name.equals(cursor.getString(1))) {
                    result = cursor.getLong(0);
                    break;
                }
            } while (cursor.moveToNext());
            cursor.close();
        }

        return result;
    }

    /**
     * Maps the three fixed system names to their localized strings. Any other name is returned as
     * given.
     */
    private String localizedPlaylistName(Context context, String name) {
        switch (name) {
            case "VibePlayer Favorites":
                return context.getString(R.string.playlist_favorites);
            case "VibePlayer Queue":
                return context.getString(R.string.playlist_queue);
            case "VibePlayer Last Added":
                return context.getString(R.string.playlist_last_added);
            default:
                return name;
        }
    }

    /**
     * Returns the number of member rows, or 1 when the query gives no cursor.
     */
    private int countPlaylistMembers(Context context, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri(volumeName, playlistId);
        Cursor cursor = resolver.query(membersUri,
                new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID },
                null, null, null);
        int count = 1;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    // Index building and folder filter

    private void resetIndexes() {
        // Fresh maps each refresh, so counts from an earlier load cannot leak into this one.
        videoFolderTracks = new HashMap<>();
        albumTrackCounts = new HashMap<>();
        artistTrackCounts = new HashMap<>();
        genreTrackCounts = new HashMap<>();
        artistAlbumIds = new HashMap<>();
        genreAlbumIds = new HashMap<>();
        audioFolderTracks = new HashMap<>();

        folderFilter = readFolderFilter();
        // The filter applies only when folder filtering is enabled and a non-empty key was
        // found.
        useFolderFilter = AppState.folderFilterEnabled && folderFilter != null;
    }

    /**
     * Returns null when filtering is off or the chosen preference string is null, which makes
     * resetIndexes turn filtering off.
     */
    private ArrayList<String> readFolderFilter() {
        if (AppState.folderFilterEnabled) {
            // folderFilterIncludes chooses which stored string supplies the filter, and also whether
            // it includes or excludes (see shouldIncludeTrack). Entries are split on "|". For
            // example, "Music|Podcasts" gives two folder names.
            String key = AppState.folderFilterIncludes ? AppState.includedFolders : AppState.excludedFolders;
            // The split pattern escapes the pipe, because split takes a regular expression and a
            // bare pipe would split between every character.
            if (key != null) {
                ArrayList<String> result = new ArrayList<>(Arrays.asList(key.split("\\|")));
                if (result.size() > 0)
                    return result;
            }
        }
        return null;
    }

    private boolean shouldIncludeTrack(long id, String path, boolean isAudio) {
        // For example, with include mode on and the list containing sdcard/Music, a file in
        // /sdcard/Music/a.mp3 is kept and one in /sdcard/Podcasts/b.mp3 is rejected.
        boolean matchesFilter = matchesFolder(folderFilter, path);
        // With folderFilterIncludes set, the filter is an include list and anything outside it is
        // rejected. Without it, the filter is an exclude list and anything inside it is rejected.
        // Rejected audio ids are remembered for the playlist pass. Every rejected path is kept so
        // getAllPaths still reports it.
        if ((AppState.folderFilterIncludes && !matchesFilter) || (!AppState.folderFilterIncludes && matchesFilter)) {
            if (isAudio)
                excludedIds.add(id);
            excludedPaths.add(path);
            return false;
        }
        return true;
    }

    private boolean matchesFolder(ArrayList<String> paths, String filePath) {
        // Each entry is wrapped in slashes before matching, so sdcard/Music matches
        // /sdcard/Music/Rock/b.mp3 but not /sdcard/Musical/c.mp3. Entries are expected without a
        // leading slash.
        for (String path : paths) {
            if (filePath.startsWith("/" + path + "/"))
                return true;
        }
        return false;
    }

    private Folder findFolder(String path, boolean isAudio) {
        // Exact path match against the audio or video folder list, chosen by isAudio. Returns null
        // when no folder has that path.
        for (Folder folder : isAudio ? audioFolders : videoFolders) {
            if (folder.getPath().equals(path)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Copies the collected file ids onto each video folder. Folders with no entry in the map are
     * left empty.
     */
    private void linkFolderTracks() {
        HashSet<Long> fileIds;
        for (Folder folder : videoFolders) {
            fileIds = videoFolderTracks.get(folder.getPath());
            if (fileIds != null) {
                for (long id : fileIds) {
                    folder.addItemId(id);
                }
            }
        }
    }

    private void linkIndexes() {
        for (Album album : albums) {
            // Every album was created together with its count, so each album has a count here.
            album.setTrackCount(albumTrackCounts.get(album.getId()));
        }

        HashSet<Long> albumIds;
        for (Artist artist : artists) {
            // artistTrackCounts and artistAlbumIds are keyed by artist id. They
            // hold each artist's track count and the set of its album ids.
            artist.setTrackCount(artistTrackCounts.get(artist.getId()));

            // indexTrack stores a set for every artist it creates, so each loaded artist has a set
            // to copy.
            albumIds = artistAlbumIds.get(artist.getId());

            for (long id : albumIds) {
                artist.addAlbumId(id);
            }
        }

        for (Genre genre : genres) {
            genre.setTrackCount(genreTrackCounts.get(genre.getId()));

            albumIds = genreAlbumIds.get(genre.getId());

            for (long id : albumIds) {
                // Same for genres: each genre created by indexTrack has a count and an album set.
                genre.addAlbumId(id);
            }
        }

        HashSet<Long> fileIds;
        for (Folder folder : audioFolders) {
            // Every audio folder was added by addToFolder together with its id set, so the lookup
            // finds one for each folder.
            fileIds = audioFolderTracks.get(folder.getPath());

            for (long id : fileIds) {
                folder.addItemId(id);
            }
        }
    }

    private void indexTrack(long id, long albumId, String album, String artist, long artistId,
            GenreRef genreRef, long genreId, int year, long dateAdded, String path) {
        // Audio stored as video (-50) skips album and artist counting. Genre counting below also
        // skips it because its genre reference is null.
        boolean isAudio = genreId != -50L;

        if (isAudio) {
            // For example, three tracks with album id 7 leave albumTrackCounts at 7 to 3 and
            // create a single Album from the first of them.
            if (!albumTrackCounts.containsKey(albumId)) {
                albumTrackCounts.put(albumId, 1);
                albums.add(new Album(albumId, album, artist, year, dateAdded));
            } else {
                albumTrackCounts.put(albumId, albumTrackCounts.get(albumId) + 1);
            }
        }

        HashSet<Long> albumIds;

        if (isAudio) {
            // The first track of an artist creates the Artist and a fresh album set. Later tracks
            // add their album id to the existing set.
            if (!artistTrackCounts.containsKey(artistId)) {
                artistTrackCounts.put(artistId, 1);
                artists.add(new Artist(artistId, artist));
                albumIds = new HashSet<>();
            } else {
                artistTrackCounts.put(artistId, artistTrackCounts.get(artistId) + 1);
                albumIds = artistAlbumIds.get(artistId);
            }

            albumIds.add(albumId);
            artistAlbumIds.put(artistId, albumIds);
        }

        // Only tracks found in a store genre are counted. Genre-less audio with id -1 is left out
        // of genres.
        if (!(genreRef == null)) {
            String genreName = genreRef.getGenreName();

            if (!genreTrackCounts.containsKey(genreId)) {
                genreTrackCounts.put(genreId, 1);
                genres.add(new Genre(genreId, genreName));
                albumIds = new HashSet<>();
            } else {
                genreTrackCounts.put(genreId, genreTrackCounts.get(genreId) + 1);
                albumIds = genreAlbumIds.get(genreId);
            }

            albumIds.add(albumId);
            genreAlbumIds.put(genreId, albumIds);
        }

        // Every indexed file, audio or video-backed, is recorded in its parent audio folder.
        addToFolder(audioFolderTracks, audioFolders, path, id, dateAdded);
    }

    private void addToFolder(HashMap<String, HashSet<Long>> tracksMap, ArrayList<Folder> folders,
            String path, long trackId, long dateAdded) {
        // A new path creates both the Folder and its id set, so the two stay in step.
        HashSet<Long> trackIds = tracksMap.get(path);
        if (trackIds == null) {
            trackIds = new HashSet<>();
            // The folder name is the text after the last slash, so /storage/Music gives Music. Its
            // date is the date added of the first file seen there.
            folders.add(new Folder(path, path.substring(path.lastIndexOf("/") + 1), dateAdded));
        }
        trackIds.add(trackId);
        tracksMap.put(path, trackIds);
    }

    /**
     * Nulls the per-refresh maps once linking is done, which also frees them between refreshes.
     */
    private void clearIndexes() {
        videoFolderTracks = null;
        albumTrackCounts = null;
        artistTrackCounts = null;
        genreTrackCounts = null;
        artistAlbumIds = null;
        genreAlbumIds = null;
        audioFolderTracks = null;

        folderFilter = null;
    }

    /**
     * Images and buckets are not touched here, since loadImages empties those itself.
     */
    public void clearAll() {
        tracks.clear();
        videos.clear();
        albums.clear();
        artists.clear();
        genres.clear();
        playlists.clear();
        audioFolders.clear();
        videoFolders.clear();

        excludedPaths.clear();
        excludedIds.clear();
        trackPlaylists.clear();
    }

    // Track/album/genre/folder removal

    private void removeTrack(Track track) {
        // -1 and store genre ids count as store audio. Audio stored as video (-50) only leaves the
        // list, its folder and nothing else.
        boolean isAudio = track.getGenreId() >= -1L;
        tracks.remove(track);

        Folder folder = findFolder(FileUtils.parentPath(track.getPath()), true);
        if (folder != null) {
            // A folder whose count would drop to 0 is removed outright instead of being kept
            // empty.
            if (folder.getItemCount() - 1 == 0) {
                audioFolders.remove(folder);
            } else {
                folder.removeItemId(track.getId());
            }
        }

        if (isAudio) {
            Album album = findAlbumById(track.getAlbumId());
            Artist artist = findArtistById(track.getArtistId());
            Genre genre = findGenreById(track.getGenreId());
            // Album and artist must be loaded for store audio. A genre may be absent, since
            // genre-less tracks carry -1.
            int albumCount = album.getTrackCount() - 1;
            int artistCount = artist.getTrackCount() - 1;

            if (genre != null) {
                int genreCount = genre.getTrackCount() - 1;
                if (genreCount == 0) {
                    genres.remove(genre);
                } else {
                    genre.setTrackCount(genreCount);
                }
            }

            // When the album empties, its id is first removed from the artist and genre sets, so
            // no set keeps an id with no album behind it.
            if (albumCount == 0) {
                long emptyAlbumId = album.getId();
                artist.removeAlbumId(emptyAlbumId);
                if (genre != null) {
                    genre.removeAlbumId(emptyAlbumId);
                }
                albums.remove(album);
            } else {
                album.setTrackCount(albumCount);
            }

            if (artistCount == 0) {
                artists.remove(artist);
            } else {
                artist.setTrackCount(artistCount);
            }

            // The reverse index lists every playlist holding this track, so only those playlists
            // are touched.
            HashSet<Long> linkedPlaylists = trackPlaylists.get(track.getId());
            if (linkedPlaylists != null) {
                for (Long playlistId : linkedPlaylists) {
                    Playlist playlist = findPlaylistById(playlistId);
                    if (playlist != null) {
                        playlist.removeTrack(track.getId());
                    }
                }
                trackPlaylists.remove(track.getId());
            }
        }
    }

    private void removeVideo(Track video) {
        // The folder is looked up by the video's parent path in the video folder list before the
        // video leaves the list.
        Folder folder = findFolder(FileUtils.parentPath(video.getPath()), false);
        videos.remove(video);
        if (folder != null) {
            if (folder.getItemCount() - 1 == 0) {
                videoFolders.remove(folder);
            } else {
                folder.removeItemId(video.getId());
            }
        }
    }

    // ====== Sorting ======

    public void sortTracksByTitle(ArrayList<Track> tracks, boolean ascending) {
        // A null list means the shared tracks list. The comparator reads ascending from the
        // parameter, and swapping the operands gives the descending order.
        if (tracks == null)
            tracks = this.tracks;

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track1, Track track2) {
                if (ascending) {
                    return track1.getTitle().compareToIgnoreCase(track2.getTitle());
                } else {
                    return track2.getTitle().compareToIgnoreCase(track1.getTitle());
                }
            }
        });
    }

    public void sortTracksByAlbum(ArrayList<Track> tracks, boolean ascending) {
        if (tracks == null)
            tracks = this.tracks;

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track1, Track track2) {
                if (ascending) {
                    return track1.getAlbum().compareToIgnoreCase(track2.getAlbum());
                } else {
                    return track2.getAlbum().compareToIgnoreCase(track1.getAlbum());
                }
            }
        });
    }

    public void sortTracksByArtist(ArrayList<Track> tracks, boolean ascending) {
        if (tracks == null)
            tracks = this.tracks;

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track1, Track track2) {
                if (ascending) {
                    return track1.getArtist().compareToIgnoreCase(track2.getArtist());
                } else {
                    return track2.getArtist().compareToIgnoreCase(track1.getArtist());
                }
            }
        });
    }

    public void sortTracksByDateAdded(ArrayList<Track> tracks, boolean ascending) {
        if (tracks == null)
            tracks = this.tracks;

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track1, Track track2) {
                // The operands are swapped for descending order. Comparing explicitly rather than
                // subtracting keeps long dates from overflowing an int result.
                long compare1 = ascending ? track1.getDateAdded() : track2.getDateAdded();
                long compare2 = ascending ? track2.getDateAdded() : track1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortTracksByTrackNumber(ArrayList<Track> tracks, boolean ascending) {
        if (tracks == null)
            tracks = this.tracks;

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track1, Track track2) {
                if (ascending) {
                    // Track numbers are small ints, so subtraction gives the sign. Tracks without
                    // a number read as 0 and sort first in ascending order.
                    return track1.getTrackNumber() - track2.getTrackNumber();
                } else {
                    return track2.getTrackNumber() - track1.getTrackNumber();
                }
            }
        });
    }

    public void sortTracksByYear(ArrayList<Track> tracks, boolean ascending) {
        if (tracks == null)
            tracks = this.tracks;

        Collections.sort(tracks, new Comparator<Track>() {
            @Override
            public int compare(Track track1, Track track2) {
                if (ascending) {
                    // Years are compared by subtraction. A missing year reads as 0, so those
                    // tracks lead in ascending order.
                    return track1.getYear() - track2.getYear();
                } else {
                    return track2.getYear() - track1.getYear();
                }
            }
        });
    }

    public void sortVideosByName(ArrayList<Track> videos, boolean ascending) {
        // A null list means the shared videos list, which holds real videos and .mkv rows alike.
        if (videos == null)
            videos = this.videos;

        Collections.sort(videos, new Comparator<Track>() {
            @Override
            public int compare(Track video1, Track video2) {
                if (ascending) {
                    return video1.getTitle().compareToIgnoreCase(video2.getTitle());
                } else {
                    return video2.getTitle().compareToIgnoreCase(video1.getTitle());
                }
            }
        });
    }

    public void sortVideosByDateAdded(ArrayList<Track> videos, boolean ascending) {
        if (videos == null)
            videos = this.videos;

        Collections.sort(videos, new Comparator<Track>() {
            @Override
            public int compare(Track video1, Track video2) {
                long compare1 = ascending ? video1.getDateAdded() : video2.getDateAdded();
                long compare2 = ascending ? video2.getDateAdded() : video1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortImagesByName(ArrayList<Image> images, boolean ascending) {
        // Titles are compared ignoring case, and the operand order gives the direction.
        if (images == null)
            images = this.images;

        Collections.sort(images, new Comparator<Image>() {
            @Override
            public int compare(Image image1, Image image2) {
                if (ascending) {
                    return image1.getTitle().compareToIgnoreCase(image2.getTitle());
                } else {
                    return image2.getTitle().compareToIgnoreCase(image1.getTitle());
                }
            }
        });
    }

    public void sortImagesByDateAdded(ArrayList<Image> images, boolean ascending) {
        if (images == null)
            images = this.images;

        Collections.sort(images, new Comparator<Image>() {
            @Override
            public int compare(Image image1, Image image2) {
                // Image dates added are in milliseconds, scaled up by loadImages. Only images are
                // compared here, so the unit does not change the order.
                long compare1 = ascending ? image1.getDateAdded() : image2.getDateAdded();
                long compare2 = ascending ? image2.getDateAdded() : image1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortImagesByDateTaken(ArrayList<Image> images, boolean ascending) {
        if (images == null)
            images = this.images;

        Collections.sort(images, new Comparator<Image>() {
            @Override
            public int compare(Image image1, Image image2) {
                // The taken date is compared in the unit the store returned, without scaling.
                long compare1 = ascending ? image1.getDateTaken() : image2.getDateTaken();
                long compare2 = ascending ? image2.getDateTaken() : image1.getDateTaken();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortImagesBySize(ArrayList<Image> images, boolean ascending) {
        if (images == null)
            images = this.images;

        Collections.sort(images, new Comparator<Image>() {
            @Override
            public int compare(Image image1, Image image2) {
                // Uses the raw byte count rather than the formatted string, so 900 KB sorts below
                // 2 MB.
                long compare1 = ascending ? image1.getSize() : image2.getSize();
                long compare2 = ascending ? image2.getSize() : image1.getSize();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortAlbumsByName(ArrayList<Album> albums, boolean ascending) {
        if (albums == null)
            albums = this.albums;

        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album album1, Album album2) {
                if (ascending) {
                    // Album names are compared ignoring case. Unknown albums share the localized
                    // fallback name and group together.
                    return album1.getName().compareToIgnoreCase(album2.getName());
                } else {
                    return album2.getName().compareToIgnoreCase(album1.getName());
                }
            }
        });
    }

    public void sortAlbumsByArtist(ArrayList<Album> albums, boolean ascending) {
        if (albums == null)
            albums = this.albums;

        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album album1, Album album2) {
                if (ascending) {
                    // Compares the album's artist string, which renameArtistForTracks keeps in
                    // step with artist renames.
                    return album1.getArtist().compareToIgnoreCase(album2.getArtist());
                } else {
                    return album2.getArtist().compareToIgnoreCase(album1.getArtist());
                }
            }
        });
    }

    public void sortAlbumsByDateAdded(ArrayList<Album> albums, boolean ascending) {
        if (albums == null)
            albums = this.albums;

        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album album1, Album album2) {
                // Each album's date is that of the first track that created it.
                long compare1 = ascending ? album1.getDateAdded() : album2.getDateAdded();
                long compare2 = ascending ? album2.getDateAdded() : album1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortAlbumsByYear(ArrayList<Album> albums, boolean ascending) {
        if (albums == null)
            albums = this.albums;

        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album album1, Album album2) {
                if (ascending) {
                    // An album's year is taken from its first track, so a missing year reads as 0.
                    return album1.getYear() - album2.getYear();
                } else {
                    return album2.getYear() - album1.getYear();
                }
            }
        });
    }

    public void sortPlaylistsByName(boolean ascending, boolean pinnedFirst) {
        // Sorts by name first. Collections.sort is stable, so the pinned sort that follows keeps
        // the name order inside the pinned and unpinned groups.
        Collections.sort(playlists, new Comparator<Playlist>() {
            @Override
            public int compare(Playlist pl1, Playlist pl2) {
                if (ascending) {
                    return pl1.getName().compareToIgnoreCase(pl2.getName());
                } else {
                    return pl2.getName().compareToIgnoreCase(pl1.getName());
                }
            }
        });

        // The second sort only moves pinned playlists ahead. For example, with the order A, Queue,
        // B and only Queue pinned, the result is Queue, A, B.
        if (pinnedFirst) {
            Collections.sort(playlists, new Comparator<Playlist>() {
                @Override
                public int compare(Playlist pl1, Playlist pl2) {
                    if (pl1.isPinned() != pl2.isPinned())
                        return pl1.isPinned() ? -1 : 1;
                    return 0;
                }
            });
        }
    }

    public void sortPlaylistsByDate(boolean ascending, boolean pinnedFirst) {
        // Date order first; a following pinned sort keeps this order within each group, since the
        // sort is stable.
        Collections.sort(playlists, new Comparator<Playlist>() {
            @Override
            public int compare(Playlist pl1, Playlist pl2) {
                long compare1 = ascending ? pl1.getDateAdded() : pl2.getDateAdded();
                long compare2 = ascending ? pl2.getDateAdded() : pl1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });

        if (pinnedFirst) {
            Collections.sort(playlists, new Comparator<Playlist>() {
                @Override
                public int compare(Playlist pl1, Playlist pl2) {
                    if (pl1.isPinned() != pl2.isPinned())
                        return pl1.isPinned() ? -1 : 1;
                    return 0;
                }
            });
        }
    }

    public void sortFolders(boolean isTrack) {
        // Audio folders follow AppState.folderSortOrder and video folders
        // AppState.videosSortOrder. Unknown keys leave the order as loaded.
        String key = isTrack ? AppState.folderSortOrder : AppState.videosSortOrder;

        switch (key) {
            case "folder_name_asc":
                sortFoldersByName(true, isTrack);
                break;
            case "folder_name_desc":
                sortFoldersByName(false, isTrack);
                break;
            case "folder_path_asc":
                sortFoldersByPath(true, isTrack);
                break;
            case "folder_path_desc":
                sortFoldersByPath(false, isTrack);
                break;
            case "folder_date_added_asc":
                sortFoldersByDate(true, isTrack);
                break;
            case "folder_date_added_desc":
                sortFoldersByDate(false, isTrack);
                break;
        }
    }

    public void sortFoldersByName(boolean ascending, boolean isTrack) {
        // Sorts the shared audio or video folder list in place by the folder's last path segment,
        // ignoring case.
        ArrayList<Folder> folders = isTrack ? audioFolders : videoFolders;

        Collections.sort(folders, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                if (ascending) {
                    return folder1.getName().compareToIgnoreCase(folder2.getName());
                } else {
                    return folder2.getName().compareToIgnoreCase(folder1.getName());
                }
            }
        });
    }

    public void sortFoldersByPath(boolean ascending, boolean isTrack) {
        // Compares the whole path, so /a/Zed sorts before /b/Alpha in ascending order.
        ArrayList<Folder> folders = isTrack ? audioFolders : videoFolders;

        Collections.sort(folders, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                if (ascending) {
                    return folder1.getPath().compareToIgnoreCase(folder2.getPath());
                } else {
                    return folder2.getPath().compareToIgnoreCase(folder1.getPath());
                }
            }
        });
    }

    public void sortFoldersByDate(boolean ascending, boolean isTrack) {
        // A folder's date is that of the first file seen in it during the load.
        ArrayList<Folder> folders = isTrack ? audioFolders : videoFolders;

        Collections.sort(folders, new Comparator<Folder>() {
            @Override
            public int compare(Folder folder1, Folder folder2) {
                long compare1 = ascending ? folder1.getDateAdded() : folder2.getDateAdded();
                long compare2 = ascending ? folder2.getDateAdded() : folder1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    public void sortImageBucketsByName(ArrayList<ImageBucket> imageBuckets, boolean ascending) {
        // A null list means the shared bucket list. Names are compared ignoring case.
        if (imageBuckets == null)
            imageBuckets = this.imageBuckets;

        Collections.sort(imageBuckets, new Comparator<ImageBucket>() {
            @Override
            public int compare(ImageBucket imageBucket1, ImageBucket imageBucket2) {
                if (ascending) {
                    return imageBucket1.getDisplayName().compareToIgnoreCase(imageBucket2.getDisplayName());
                } else {
                    return imageBucket2.getDisplayName().compareToIgnoreCase(imageBucket1.getDisplayName());
                }
            }
        });
    }

    public void sortImageBucketsByCount(ArrayList<ImageBucket> imageBuckets, boolean ascending) {
        if (imageBuckets == null)
            imageBuckets = this.imageBuckets;

        Collections.sort(imageBuckets, new Comparator<ImageBucket>() {
            @Override
            public int compare(ImageBucket imageBucket1, ImageBucket imageBucket2) {
                // Compares the buckets' date added, which is taken from the first image read for
                // each bucket.
                long compare1 = ascending ? imageBucket1.getDateAdded() : imageBucket2.getDateAdded();
                long compare2 = ascending ? imageBucket2.getDateAdded() : imageBucket1.getDateAdded();
                if (compare1 == compare2)
                    return 0;
                return compare1 < compare2 ? -1 : 1;
            }
        });
    }

    private void sortAlbums() {
        // album_name keys sort buckets by name and album_date_added keys go through
        // sortImageBucketsByCount. Other keys leave the loaded order.
        switch (AppState.imageAlbumsSortOrder) {
            case "album_name_asc":
                sortImageBucketsByName(null, true);
                break;
            case "album_name_desc":
                sortImageBucketsByName(null, false);
                break;
            case "album_date_added_asc":
                sortImageBucketsByCount(null, true);
                break;
            case "album_date_added_desc":
                sortImageBucketsByCount(null, false);
                break;
        }
    }

    private void sortAll() {
        // Tracks and albums follow the preference keys, while artists and genres below are always
        // sorted by name ascending.
        sortTracksByKey(null, AppState.trackSortOrder);
        sortAlbumsByKey(null, AppState.albumSortOrder);
        Collections.sort(artists, new Comparator<Artist>() {
            @Override
            public int compare(Artist artist1, Artist artist2) {
                return artist1.getName().compareToIgnoreCase(artist2.getName());
            }
        });
        Collections.sort(genres, new Comparator<Genre>() {
            @Override
            public int compare(Genre genre1, Genre genre2) {
                return genre1.getName().compareToIgnoreCase(genre2.getName());
            }
        });

        sortFolders(true);
        sortFolders(false);

        sortPlaylistsByKey();
    }

    // ====== Loading ======

    public void loadImages(Context context) {
        // Cleared here rather than by clearAll, so images can be reloaded without a full refresh.
        images.clear();
        imageBuckets.clear();

        HashMap<String, Integer> bucketCounts = new HashMap<>();
        // Buckets get their own sequential ids starting at 0 in the order they are first met in
        // the cursor.
        long bucketDbId = 0;

        Cursor cursor = context.getContentResolver().query(
                volumeName.equals("internal") ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT },
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long imageId = cursor.getLong(0);
                String title = cursor.getString(1);
                if (title == null || title.equals("<unknown>")) {
                    title = "Unknown Image";
                }
                String bucketId = cursor.getString(2);
                // Images lacking a bucket id and name share one fallback bucket.
                if (bucketId == null || bucketId.equals("<unknown>")) {
                    bucketId = "Unknown Album";
                }
                String bucketName = cursor.getString(3);
                if (bucketName == null || bucketName.equals("<unknown>")) {
                    bucketName = "Unknown Album";
                }
                String path = cursor.getString(4);
                // The date added is scaled from seconds to milliseconds here, and that millisecond
                // value is what loadSavedImages compares against saved records.
                long dateAdded = cursor.getLong(5) * 1000;
                long dateTaken = cursor.getLong(6);
                int size = cursor.getInt(7);
                int orientation = cursor.getInt(8);
                int imageWidth = cursor.getInt(9);
                int imageHeight = cursor.getInt(10);

                // The formatted size is kept for display, while the raw byte count is kept for
                // sorting.
                String sizeFormatted = Formatter.formatShortFileSize(context, size);

                images.add(new Image(imageId, title, bucketId, bucketName, path, dateAdded, dateTaken,
                        sizeFormatted, size, orientation, imageWidth, imageHeight));

                // The first image of a bucket supplies its cover id, folder path and date. Later
                // images only raise the count.
                if (!bucketCounts.containsKey(bucketId)) {
                    bucketCounts.put(bucketId, 1);
                    imageBuckets.add(new ImageBucket(bucketDbId++, bucketId, bucketName, imageId,
                            FileUtils.parentPath(path), dateAdded));
                } else {
                    bucketCounts.put(bucketId, bucketCounts.get(bucketId) + 1);
                }
            } while (cursor.moveToNext());

            cursor.close();

            // Counts are set after the loop because the final number per bucket is only known once
            // every row is read.
            for (ImageBucket imageBucket : imageBuckets) {
                imageBucket.setImageCount(bucketCounts.get(imageBucket.getBucketId()));
            }
        }

        sortAlbums();

        // Before API 29 thumbnails are read from the store's thumbnail table. From API 29 they
        // come from records saved in the local database.
        if (Build.VERSION.SDK_INT < 29)
            loadImageThumbnails(context, "external");
        else
            loadSavedImages();
    }

    private void loadImageThumbnails(Context context, String volumeName) {
        // The parameter shadows the field, and loadImages always passes "external". Only mini
        // thumbnails are requested.
        Cursor cursor = context.getContentResolver().query(
                volumeName.equals("internal") ? MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI
                        : MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
                MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long imageId = cursor.getLong(0);
                String thumbnailPath = cursor.getString(1);

                Image image = findImageById(imageId);
                // Thumbnails for images no longer loaded are skipped.
                if (image != null)
                    image.setThumbnailPath(thumbnailPath);
            } while (cursor.moveToNext());

            cursor.close();
        }
    }

    private void loadSavedImages() {
        DaoSession database = AppState.database;

        // Returns without thumbnails when no database is open.
        if (database == null)
            return;

        List<ImageThumbnail> list = database.loadAll(ImageThumbnail.class);

        for (ImageThumbnail dbImage : list) {
            Image image = findImageById(dbImage.getId());
            // A saved thumbnail is used only when the image still exists with the same millisecond
            // date added. Otherwise the record and its file are deleted as stale.
            if (image != null && image.getDateAdded() == dbImage.getDateAdded()) {
                image.setThumbnailPath(dbImage.getPath());
            } else {
                removeSavedImage(dbImage);
            }
        }
    }

    private void deleteSavedImage(long imageId) {
        DaoSession database = AppState.database;

        // Loads the saved record by image id. Deletion failures are ignored so the image delete
        // still completes.
        if (database == null)
            return;

        try {
            ImageThumbnail saved = database.load(ImageThumbnail.class, imageId);
            if (saved != null) {
                AppState.database.delete(saved);
                new File(saved.getPath()).delete();
            }
        } catch (Exception e) {
        }
    }

    private void removeSavedImage(ImageThumbnail saved) {
        DaoSession database = AppState.database;

        // Deletes the given record and its thumbnail file, ignoring failures.
        if (database == null)
            return;

        try {
            database.delete(saved);
            new File(saved.getPath()).delete();
        } catch (Exception e) {
        }
    }

    public void deleteImage(Context context, long imageId) {
        final Context appContext = context.getApplicationContext();

        Image image = findImageById(imageId);
        // The image must be loaded, and its bucket must be found, since neither lookup is checked
        // for null.
        final String path = image.getPath();
        // When the count reaches 0, the bucket is removed instead of being kept empty.
        ImageBucket bucket = findImageBucketByName(image.getBucketId());

        int imageCount = bucket.getImageCount() - 1;

        // Memory changes first. The store row and file are deleted later in the scan callback, and
        // only when the scan returns a URI is the row deleted.
        images.remove(image);

        if (imageCount == 0) {
            imageBuckets.remove(bucket);
        } else {
            bucket.setImageCount(imageCount);
        }

        try {
            MediaScannerConnection.scanFile(appContext, new String[] { path }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null)
                                appContext.getContentResolver().delete(uri, null, null);

                            (new File(path)).delete();
                        }
                    });
        } catch (Exception e) {
        }

        // From API 29 the saved thumbnail record and file for the image are removed too.
        if (Build.VERSION.SDK_INT >= 29)
            deleteSavedImage(imageId);
    }

    public String[] removeImagesFromBucket(String bucketId, ArrayList<Image> imageList) {
        // A null or empty list returns null rather than an empty array.
        if (imageList == null || imageList.size() < 1)
            return null;

        // All images are counted against the one bucket found by the given id. The files
        // themselves are not deleted, only removed from memory.
        ImageBucket bucket = findImageBucketByName(bucketId);
        ArrayList<String> removedPaths = new ArrayList<>(imageList.size());

        for (Image image : imageList) {
            removedPaths.add(image.getPath());

            int imageCount = bucket.getImageCount() - 1;

            images.remove(image);

            // When the bucket's count reaches 0 it leaves the list. Later images in the same call
            // still decrement the detached bucket object.
            if (imageCount == 0) {
                imageBuckets.remove(bucket);
            } else {
                bucket.setImageCount(imageCount);
            }
        }

        return removedPaths.toArray(new String[removedPaths.size()]);
    }

    // ====== Folder operations ======

    public ArrayList<Track> getTracksInFolder(String folderPath, boolean isTrack) {
        // Exact path match. Returns null when no folder has that path, and ids come in the
        // folder's stored order.
        ArrayList<Folder> folders = isTrack ? audioFolders : videoFolders;

        for (Folder folder : folders) {
            if (folder.getPath().equals(folderPath)) {
                ArrayList<Track> folderTracks = new ArrayList<>();

                for (long trackId : folder.getItemIds()) {
                    folderTracks.add(isTrack ? findTrackById(trackId) : findVideoById(trackId));
                }

                return folderTracks;
            }
        }

        return null;
    }

    // ====== Queue/Favorites ======

    private void ensureSystemPlaylists(Context context) {
        // The system playlists are pinned so the pinned-first sorts keep them at the top. Any exception
        // while creating them is ignored, so the load still finishes.
        // Last Added keeps no members: it opens the newest tracks (BrowserActivity's last_added).
        try {
            // Looked up and created through AppState.library, so the pins land on this library
            // only when that field refers to it.
            for (String name : new String[] { "VibePlayer Queue", "VibePlayer Favorites", "VibePlayer Last Added" }) {
                Playlist playlist = AppState.library.findPlaylistByName(name);
                if (playlist == null) {
                    createPlaylist(context, name);
                    // createPlaylist returns an id, not the object, so the playlist is looked up
                    // again by name before it is pinned.
                    playlist = AppState.library.findPlaylistByName(name);
                }
                playlist.setPinned(true);
            }
        } catch (Exception e) {
        }
    }

    // ====== Utility ======

    private void deleteTrackFile(final Context context, final Track track) {
        // Scans the file so the store hands back its URI, then deletes that row and the file.
        // Exceptions while starting the scan are ignored.
        try {
            MediaScannerConnection.scanFile(context, new String[] { track.getPath() },
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null)
                                context.getContentResolver().delete(uri, null, null);
                            new File(path).delete();
                        }
                    });
        } catch (Exception e) {
        }
    }

    // Recently added tracks (by date desc, cap 50)
    public ArrayList<Track> getRecentTracks() {
        ArrayList<Track> recent = new ArrayList<>();
        // Works on a copy so sorting by date does not reorder the shared tracks list. The loop
        // then keeps the first 50 of the newest-first copy.
        ArrayList<Track> copy = new ArrayList<>(tracks.size());
        copy.addAll(tracks);
        sortTracksByDateAdded(copy, false);
        int count = 1;
        for (Track track : copy) {
            if (count > 50)
                break;
            recent.add(track);
            count++;
        }
        return recent;
    }
}
