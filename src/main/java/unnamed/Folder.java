package unnamed;

import java.util.ArrayList;

/**
  * Named entry with a duration, a note and a list of timestamps
  */
public class Folder {
    private String title;
    private String subtitle;
    private long durationMs;

    private ArrayList<Long> timestamps = new ArrayList<>();
    private String note = "";

    public Folder(String name, String path, long durationSecs) {
        this.title = name;
        this.subtitle = path;
        // Stored in milliseconds: 90 seconds becomes 90000.
        this.durationMs = durationSecs * 1000L;
    }

    public boolean addTimestamp(long position) {
        // Duplicates are rejected with a linear search; the return value tells whether the
        // position was added.
        if (!timestamps.contains(position)) {
            timestamps.add(position);
            return true;
        }
        return false;
    }

    public void removeTimestamp(long position) {
        // Boxing selects remove(Object); a bare long would widen to no remove(int) overload but
        // intent stays explicit.
        timestamps.remove(Long.valueOf(position));
    }

    public java.util.ArrayList<java.lang.Long> getTimestamps() {
        // Returns the live list, so direct edits skip the duplicate check.
        return timestamps;
    }

    public int getTimestampCount() {
        return timestamps.size();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
