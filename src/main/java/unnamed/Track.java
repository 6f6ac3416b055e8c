package unnamed;

/**
 * A media item. The id, media type, duration, track number, album id, artist and modified date are
 * fixed after construction; only the fields with setters can change.
 */
public class Track {
    
    private long id;
    private String title;
    private int mediaType;
    private String path;
    private long size;
    private String album;
    private long dateAdded;
    private long duration;
    private int trackNumber;
    private long albumId;
    private String artist;
    private long modifiedDate;
    private boolean selected = false;

    /**
     * albumId is widened from int to long, and modifiedDate is unboxed, so passing null throws
     * NullPointerException.
     */
    public Track(long id, String title, int mediaType, String path, long size, String album, long dateAdded, long duration, int trackNumber, int albumId, String artist, Long modifiedDate) {

        this.id = id;
        this.title = title;
        this.mediaType = mediaType;
        this.path = path;
        this.size = size;
        this.album = album;
        this.dateAdded = dateAdded;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.albumId = albumId;
        this.artist = artist;
        this.modifiedDate = modifiedDate;
    }
    
    /**
     * Copies every field except selection, which always starts false in the copy.
     */
    public Track(Track source) {
        
        id = source.getId();
        title = source.getTitle();
        mediaType = source.getMediaType();
        path = source.getPath();
        size = source.getSize();
        album = source.getAlbum();
        dateAdded = source.getDateAdded();
        duration = source.getDuration();
        trackNumber = source.getTrackNumber();
        albumId = source.getAlbumId();
        artist = source.getArtist();
        modifiedDate = source.getModifiedDate();
        
        selected = false;
    }

    public String getAlbum() {
        return album;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getPath() {return path;}

    //getters
    public long getSize() {return size;}

    public long getModifiedDate() {return modifiedDate;}

    public long getAlbumId() {return albumId;}

    public long getDuration() { return duration; }

    public long getId() {return id;}

    public int getMediaType() { return mediaType; }

    public String getArtist(){
        return artist;
    }

    public String getTitle(){
        return title;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    /**
     * The selected flag is set only through setSelected or by construction.
     */
    public boolean getSelected() { return selected; }

    public void setAlbum(String theAlbum) {
        album = theAlbum;
    }

    public void setDateAdded(long added) {
        dateAdded = added;
    }

    public void setPath(String p) {
        path = p;
    }

    public void setSize(long s) {
        size = s;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
