/*
 * Maps ImageThumbnail objects to rows of the IMAGE_THUMBNAIL table for greenDAO. The Properties
 * indexes 0 to 2 fix a column order that createTable, the bind parameters 1 to 3 and the cursor
 * reads at offset+0 to offset+2 all share, so any change must be made in all of them together.
 * Inserts bind the entity's own id, and updateKeyAfterInsert copies the row id that SQLite reports
 * back into the entity.
 */
package com.evrorex.vibeplayerfree.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IMAGE_THUMBNAIL".
*/
public class ImageThumbnailDao extends AbstractDao<ImageThumbnail, Long> {

    public static final String TABLENAME = "IMAGE_THUMBNAIL";

    /**
     * Properties of entity ImageThumbnail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property DateAdded = new Property(2, long.class, "dateAdded", false, "DATE_ADDED");
    }


    public ImageThumbnailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGE_THUMBNAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"DATE_ADDED\" INTEGER NOT NULL );"); // 2: dateAdded
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGE_THUMBNAIL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImageThumbnail entity) {
        // Clearing first matters because a null path skips binding parameter 2, and without the
        // clear the statement would keep the previous entity's path.
        stmt.clearBindings();
 
        // The id is always bound, so an entity still at id 0 is stored under key 0 instead of
        // SQLite choosing a new key.
        stmt.bindLong(1, entity.getId());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getDateAdded());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ImageThumbnail entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getDateAdded());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ImageThumbnail entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed, so an unsaved
        // entity reports key 0.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public ImageThumbnail readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's fields start; path is checked with
        // isNull so a NULL column stays null.
        ImageThumbnail entity = new ImageThumbnail( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2) // dateAdded
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ImageThumbnail entity, long rowId) {
        // For example, if the insert reports row id 5, the entity's id becomes 5 and 5 is returned
        // as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    @Override
    public void readEntity(Cursor cursor, ImageThumbnail entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateAdded(cursor.getLong(offset + 2));
     }

    @Override
    public boolean hasKey(ImageThumbnail entity) {
        // Every call throws, so greenDAO operations that ask whether an entity has a key cannot be
        // used with this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
