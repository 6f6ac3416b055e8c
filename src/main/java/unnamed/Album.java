package unnamed;

/**
 * A music album, built by MediaLibrary from the first track seen with its album id. The id changes
 * when a rename makes the store file the tracks under a new album id.
 */
public class Album {
    private long id;
    private String name;
    private String artist;
    private int year;
    private long dateAdded;
    private int trackCount;

    public Album(long id, String name, String artist, int year, long dateAdded) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.year = year;
        this.dateAdded = dateAdded;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getYear() {
        return year;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }
}
