/*
 * Holds a genre's id, a renamable name, a track count set after construction, and the album ids
 * found for it; the album count is the size of that list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A genre with its track count and the ids of the albums that have tracks in it.
 */
public class Genre {
    private long id;
    private String name;
    private int trackCount;
    private ArrayList<Long> albumIds = new ArrayList<>();

    public Genre(long id, String name) {
        this.id = id;
        this.name = name;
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

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public ArrayList<Long> getAlbumIds() {
        return albumIds;
    }

    public int getAlbumCount() {
        return albumIds.size();
    }

    public void addAlbumId(long albumId) {
        albumIds.add(albumId);
    }

    public void removeAlbumId(long albumId) {
        // Long.valueOf selects remove(Object), which removes the first matching id; a bare long
        // would be taken as an index.
        albumIds.remove(Long.valueOf(albumId));
    }
}
