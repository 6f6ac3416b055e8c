/*
 * Holds one image album's identity, cover image, folder path and date added. All fields but the
 * cover image id and the image count are fixed when the bucket is built.
 */
package unnamed;

/**
 * One image album (MediaStore bucket), as MediaLibrary.loadImages builds it.
 */
public class ImageBucket {
    private long id;
    private String bucketId;
    private String displayName;
    private long coverImageId;
    private String path;
    private long dateAdded;
    /**
     * The constructor does not set this, so it stays 0 until setImageCount is called.
     */
    private int imageCount;

    public ImageBucket(long id, String bucketId, String displayName, long coverImageId, String path, long dateAdded) {
        this.id = id;
        this.bucketId = bucketId;
        this.displayName = displayName;
        this.coverImageId = coverImageId;
        this.path = path;
        this.dateAdded = dateAdded;
    }

    public long getId() { return id; }
    public String getBucketId() { return bucketId; }
    public String getDisplayName() { return displayName; }
    /**
     * getName and getTitle return the same display name as getDisplayName, and getCount returns
     * the same value as getImageCount.
     */
    public String getName() { return displayName; }
    public String getTitle() { return displayName; }
    public long getCoverImageId() { return coverImageId; }
    public void setCoverImageId(long coverImageId) { this.coverImageId = coverImageId; }
    public String getPath() { return path; }
    public long getDateAdded() { return dateAdded; }
    public int getImageCount() { return imageCount; }
    public int getCount() { return imageCount; }
    public void setImageCount(int imageCount) { this.imageCount = imageCount; }
}
