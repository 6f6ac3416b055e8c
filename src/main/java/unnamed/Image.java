/*
 * Holds one image's fields as read from the store. The thumbnail path, title and selection flag
 * can change later; the other fields are fixed at construction.
 */
package unnamed;

/**
 * One image of the MediaStore, as MediaLibrary.loadImages reads it. bucketId is the key of its
 * album (MediaStore BUCKET_ID), which getFolderPath returns as well.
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
    /**
     * Null until setThumbnailPath is called; without a readable file here, the adapters load the
     * image by its content URI.
     */
    private String thumbnailPath;
    /**
     * Cleared for every image when ImageActionMode's bar closes.
     */
    private boolean selected;

    public Image(long id, String title, String bucketId, String bucketName, String path, long dateAdded, long dateTaken,
                 String sizeFormatted, int size, int orientation, int width, int height) {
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

    public long getId() { return id; }
    /**
     * getId and getImageId both return id.
     */
    public long getImageId() { return id; }
    public String getTitle() { return title; }
    /**
     * getTitle, getName and getDisplayName all return the same title.
     */
    public String getName() { return title; }
    public String getDisplayName() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBucketId() { return bucketId; }
    /**
     * Returns the bucket id, not a filesystem path.
     */
    public String getFolderPath() { return bucketId; }
    public String getPath() { return path; }
    public long getDateAdded() { return dateAdded; }
    /**
     * getDate returns dateAdded, not dateTaken.
     */
    public long getDate() { return dateAdded; }
    public long getDateTaken() { return dateTaken; }
    /**
     * size is the raw int, while sizeFormatted is a string passed in already formatted at
     * construction.
     */
    public int getSize() { return size; }
    public String getSizeFormatted() { return sizeFormatted; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getThumbnailPath() { return thumbnailPath; }
    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
