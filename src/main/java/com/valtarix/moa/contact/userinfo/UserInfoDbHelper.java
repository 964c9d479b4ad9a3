/*
 * Creates and migrates the SQLite schema for the user and group cache at version 3. A new file
 * gets both tables in their current shape. An older file is upgraded step by step: from version 1
 * the users table gains mobile and gender columns. From version 2 or earlier, the groups table is
 * dropped and rebuilt empty.
 */
package com.valtarix.moa.contact.userinfo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class UserInfoDbHelper extends SQLiteOpenHelper {

    private static String dbPath;

    private SQLiteDatabase database;

    public UserInfoDbHelper(Context context) {
        // Fixed file name and version 3. SQLiteOpenHelper compares this version with the file's
        // and calls onCreate or onUpgrade.
        this(context, "MOAUserInfoCache", null, 3);
    }

    private UserInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static void setDbPath(Context context, String path) {
        dbPath = context.getFilesDir().getAbsolutePath();
        dbPath = dbPath + File.separator + path;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;

        String sql = "CREATE TABLE users (id TEXT PRIMARY KEY NOT NULL UNIQUE, name TEXT, portrait TEXT"
                + ", mobile TEXT, gender INTEGER)";
        database.execSQL(sql);

        // Adds an index on users.id next to the one the primary key already implies.
        sql = "CREATE INDEX IF NOT EXISTS id_idx_users ON users(id)";
        database.execSQL(sql);

        sql = "CREATE TABLE groups (id TEXT PRIMARY KEY NOT NULL UNIQUE, name TEXT, portrait TEXT"
                + ", owneruid TEXT, userids TEXT)";
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step checks its own range, so an upgrade from 1 to 3 runs both steps in order.
        if (oldVersion <= 1 && newVersion >= 2) {
            addMobileAndGenderColumns(db);
        }

        if (oldVersion <= 2 && newVersion >= 3) {
            recreateGroupsTable(db);
        }
    }

    private void addMobileAndGenderColumns(SQLiteDatabase db) {
        if (db != null) {
            // New columns start NULL for existing rows until a putUserInfo REPLACE rewrites them.
            db.execSQL("ALTER TABLE users ADD COLUMN mobile TEXT");
            db.execSQL("ALTER TABLE users ADD COLUMN gender INTEGER");
        }
    }

    private void recreateGroupsTable(SQLiteDatabase db) {
        if (db != null) {
            // Dropping the table discards all stored groups. Afterwards getGroupInfo misses on
            // disk and asks the server again.
            db.execSQL("DROP TABLE groups");
            String sql = "CREATE TABLE groups (id TEXT PRIMARY KEY NOT NULL UNIQUE, name TEXT, portrait TEXT"
                    + ", owneruid TEXT, userids TEXT)";
            db.execSQL(sql);
        }
    }
}
