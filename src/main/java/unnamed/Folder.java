package unnamed;

import java.util.ArrayList;

/**
  * A folder of tracks or videos: its path, its name, its date added, the ids of its files and its art
  */
public class Folder {
    private String path;
    private String name;
    private long dateAdded;

    private ArrayList<Long> itemIds = new ArrayList<>();
    private String artPath = "";

    public Folder(String path, String name, long dateAddedSecs) {
        this.path = path;
        this.name = name;
        // Stored in milliseconds: 90 seconds becomes 90000.
        this.dateAdded = dateAddedSecs * 1000L;
    }

    public boolean addItemId(long id) {
        // Duplicates are rejected with a linear search; the return value tells whether the
        // id was added.
        if (!itemIds.contains(id)) {
            itemIds.add(id);
            return true;
        }
        return false;
    }

    public void removeItemId(long id) {
        // Boxing selects remove(Object); a bare long would widen to no remove(int) overload but
        // intent stays explicit.
        itemIds.remove(Long.valueOf(id));
    }

    public java.util.ArrayList<java.lang.Long> getItemIds() {
        // Returns the live list, so direct edits skip the duplicate check.
        return itemIds;
    }

    public int getItemCount() {
        return itemIds.size();
    }

    public String getArtPath() {
        return artPath;
    }

    public void setArtPath(String artPath) {
        this.artPath = artPath;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDateAdded() {
        return dateAdded;
    }
}
