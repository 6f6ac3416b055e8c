/*
 * Plain entity for one IMAGE_THUMBNAIL row: a numeric id, a file path that may be null, and a
 * dateAdded value, read and written by ImageThumbnailDao.
 */
package com.evrorex.vibeplayerfree.data;

/**
 * Entity mapped to table "IMAGE_THUMBNAIL".
 */
public class ImageThumbnail {

    /**
     * A primitive long, so an entity that was never saved has id 0 rather than null.
     */
    private long id;
    private String path;
    private long dateAdded;

    public ImageThumbnail() {

    }

    public ImageThumbnail(long id, String path, long dateAdded) {
        this.id = id;
        this.path = path;
        this.dateAdded = dateAdded;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

}
