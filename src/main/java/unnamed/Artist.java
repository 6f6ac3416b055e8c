package unnamed;

import java.util.ArrayList;

/**
 * Album ids are kept in the order added, and duplicates are allowed.
 */
public class Artist
{
    //ID
    private long id;
    //Artist name
    private String name;
    //Number of tracks
    private int trackCount;
    //list of Album IDs
    private ArrayList<Long> albumIds = new ArrayList<>();

    public Artist(long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public void addAlbumId(long albumId)
    {
        this.albumIds.add(albumId);
    }

    public int getAlbumCount()
    {
        return albumIds.size();
    }

    public ArrayList<Long> getAlbumIds()
    {
        // This is the live list, so changes made by the caller change the artist.
        return albumIds;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getTrackCount()
    {
        return trackCount;
    }

    public void removeAlbumId(long albumId)
    {
        // The long boxes to Long, so this removes the first matching id rather than an index. An
        // id that is absent leaves the list unchanged.
        albumIds.remove(albumId);
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setTrackCount(int trackCount)
    {
        this.trackCount = trackCount;
    }
}
