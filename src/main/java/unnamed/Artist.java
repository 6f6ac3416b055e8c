package unnamed;

import java.util.ArrayList;

/**
 * Track ids are kept in the order added, and duplicates are allowed.
 */
public class Artist
{
    //ID
    private long id;
    //Artist name
    private String name;
    //Index of sort order
    private int sortOrder;
    //list of Track IDs
    private ArrayList<Long> trackIds = new ArrayList<>();

    public Artist(long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public void addTrack(long trackId)
    {
        this.trackIds.add(trackId);
    }

    public int getTrackCount()
    {
        return trackIds.size();
    }

    public ArrayList<Long> getTrackIds()
    {
        // This is the live list, so changes made by the caller change the artist.
        return trackIds;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void removeTrack(long trackId)
    {
        // The long boxes to Long, so this removes the first matching id rather than an index. An
        // id that is absent leaves the list unchanged.
        trackIds.remove(trackId);
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }
}
