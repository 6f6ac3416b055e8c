package unnamed;

/**
 * An image of the store, with its bucket, dates (date added in ms) and size, and the thumbnail
 * file found for it, if any.
 */
public class Image {
    private long id;
    private String title;
    private String bucketId;
    private String bucketName;
    private String path;
    private long dateAdded;
    private long dateTaken;
    private String sizeFormatted;
    private int size;
    private int orientation;
    private int width;
    private int height;
    private String thumbnailPath;
    private boolean selected = false;

    public Image(long id, String title, String bucketId, String bucketName, String path, long dateAdded,
            long dateTaken, String sizeFormatted, int size, int orientation, int width, int height) {
        this.id = id;
        this.title = title;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.path = path;
        this.dateAdded = dateAdded;
        this.dateTaken = dateTaken;
        this.sizeFormatted = sizeFormatted;
        this.size = size;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
