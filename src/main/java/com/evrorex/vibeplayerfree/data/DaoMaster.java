package com.evrorex.vibeplayerfree.data;

import android.content.Context;
import android.util.Log;

import unnamed.e90;
import unnamed.r80;
import unnamed.w80;
import unnamed.x80;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends r80 {
    /**
     * Passed to the open helper; raising it runs the upgrade path, which in DevOpenHelper deletes
     * all stored thumbnails.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(w80 db, boolean ifNotExists) {
        ImageThumbnailDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(w80 db, boolean ifExists) {
        ImageThumbnailDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends x80 {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void b(w80 db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Plain CREATE TABLE: this runs only when the database is first created, so the table
            // cannot already exist.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void d(w80 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with IF EXISTS and then recreating loses every row; only the schema
            // survives an upgrade.
            dropAllTables(db, true);
            b(db);
        }
    }

    public DaoMaster(w80 db) {
        super(db, SCHEMA_VERSION);
        // Registers the DAO so newSession can find its config in the map; a DAO not registered
        // here would make DaoSession fail on lookup.
        a(ImageThumbnailDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a_4, e90.Session, b);
    }
    
}
