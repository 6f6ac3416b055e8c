/*
 * Holds one media item's metadata plus a selected flag; values come from the full constructor or
 * are copied from another Track.
 */
package unnamed;

/**
 * A media item. The id, track number, genre id, year, duration, path and date added are fixed after
 * construction; only the fields with setters can change.
 */
public class Track {
    
    private long id;
    private String title;
    private int trackNumber;
    private String artist;
    private long artistId;
    private String album;
    private long albumId;
    private long genreId;
    private int year;
    private long duration;
    private String path;
    private long dateAdded;
    /**
     * UI state that starts false and is not carried over by the copy constructor.
     */
    private boolean selected = false;

    /**
     * duration is widened from int to long, and dateAdded is unboxed, so passing null throws
     * NullPointerException.
     */
    public Track(long id, String title, int trackNumber, String artist, long artistId, String album, long albumId, long genreId, int year, int duration, String path, Long dateAdded) {

        this.id = id;
        this.title = title;
        this.trackNumber = trackNumber;
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.albumId = albumId;
        this.genreId = genreId;
        this.year = year;
        this.duration = duration;
        this.path = path;
        this.dateAdded = dateAdded;
    }
    
    /**
     * Copies through the getters, so a null source throws NullPointerException; String fields
     * share the source's objects, and selected is reset to false whatever the source holds.
     */
    public Track(Track source) {
        
        id = source.getId();
        title = source.getTitle();
        trackNumber = source.getTrackNumber();
        artist = source.getArtist();
        artistId = source.getArtistId();
        album = source.getAlbum();
        albumId = source.getAlbumId();
        genreId = source.getGenreId();
        year = source.getYear();
        duration = source.getDuration();
        path = source.getPath();
        dateAdded = source.getDateAdded();
        
        selected = false;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {return artist;}

    //getters
    public long getArtistId() {return artistId;}

    /**
     * Returns the unboxed value, so it is never null even though the constructor takes a Long.
     */
    public long getDateAdded() {return dateAdded;}

    /**
     * Stored as long, though the constructor accepts only an int value.
     */
    public long getDuration() {return duration;}

    public long getGenreId() { return genreId; }

    public long getId() {return id;}

    public int getTrackNumber() { return trackNumber; }

    public String getPath(){
        return path;
    }

    public String getTitle(){
        return title;
    }

    public int getYear() {
        return year;
    }

    public boolean getSelected() { return selected; }

    /**
     * Setters change only this object; copies made earlier keep their old values.
     */
    public void setAlbum(String theAlbum) {
        album = theAlbum;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
