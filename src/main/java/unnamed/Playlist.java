package unnamed;

import java.util.ArrayList;

/**
 * A store playlist. The name is the store's NAME (e.g. "VibePlayer Favorites"); the title is what
 * the screens show (localized for the system playlists). Track ids keep the store's play order.
 */
public class Playlist {
    private long id;
    private String name;
    private String title;
    private long dateAdded;
    private boolean pinned = false;
    private String artUri;
    private ArrayList<Long> trackIds = new ArrayList<>();

    public Playlist(long id, String name, String title, long dateAdded) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.dateAdded = dateAdded;
    }

    /**
     * Returns false when the id is already in the playlist and duplicates are not allowed.
     */
    public boolean addTrack(long trackId, boolean allowDuplicates) {
        if (!allowDuplicates && trackIds.contains(trackId)) {
            return false;
        }
        trackIds.add(trackId);
        return true;
    }

    public void removeTrack(long trackId) {
        trackIds.remove(Long.valueOf(trackId));
    }

    public void clearTracks() {
        trackIds.clear();
    }

    public ArrayList<Long> getTrackIds() {
        return trackIds;
    }

    public int getTrackCount() {
        return trackIds.size();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getArtUri() {
        return artUri;
    }

    public void setArtUri(String artUri) {
        this.artUri = artUri;
    }
}
