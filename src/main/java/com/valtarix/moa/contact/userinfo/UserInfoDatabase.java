/*
 * Reads and writes user and group rows in the SQLite database obtained through UserInfoDbHelper.
 * open has to succeed before any read or write does work. After close, calls take the logging path
 * until open runs again. User fields map one-to-one to columns. Group URL and member-id lists are
 * flattened into '|'-joined strings that getGroupInfo splits back. Writes use REPLACE, so saving
 * an existing id overwrites its whole row.
 */
package com.valtarix.moa.contact.userinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;

/**
 * SQLite store for user and group info, one file for all users. Every read and write logs and
 * returns when no database is open.
 */
class UserInfoDatabase {

    /**
     * These names must match the tables created in UserInfoDbHelper.onCreate and
     * recreateGroupsTable.
     */
    private final String usersTable = "users";
    private final String groupsTable = "groups";

    private UserInfoDbHelper helper;
    private SQLiteDatabase database;

    UserInfoDatabase() {

    }

    /**
     * If SQLiteException is thrown, database keeps its earlier value (null on a first open), and
     * every call then logs and returns.
     */
    void open(Context context, String path) {
        UserInfoDbHelper.setDbPath(context, path);

        try {
            helper = new UserInfoDbHelper(context);
            // getReadableDatabase runs the helper's onCreate or onUpgrade when the file is new or
            // has an older schema version.
            database = helper.getReadableDatabase();
        } catch (SQLiteException e) {
            QLog.e("MOA_ContactModule", "SQLiteException occur");
        }
    }

    /**
     * Setting the field to null sends later calls down the "db is invalid" path instead of into a
     * closed database.
     */
    void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes a database that was still open when the object is collected.
        if (database != null) {
            database.close();
        }

        super.finalize();
    }

    MUserInfo getUserInfo(String userId) {
        MUserInfo user = null;
        if (userId == null) {
            QLog.w("MOA_ContactModule", "getUserInfo userId is invalid");
            return user;
        }

        if (database == null) {
            QLog.w("MOA_ContactModule", "getUserInfo db is invalid");
            return user;
        }

        // id is the primary key, so at most one row matches, and only the first is read.
        Cursor cursor = database.query(usersTable, null, "id = ?", new String[]{userId},
                null, null, null);
        // With no matching row, user stays null, and UserInfoManager then asks the server.
        if (cursor.moveToFirst()) {
            user = new MUserInfo();
            user.mUserId = cursor.getString(cursor.getColumnIndex("id"));
            user.mUserName = cursor.getString(cursor.getColumnIndex("name"));
            user.mImgUrl = cursor.getString(cursor.getColumnIndex("portrait"));

            user.mMobile = cursor.getString(cursor.getColumnIndex("mobile"));
            user.mGender = cursor.getInt(cursor.getColumnIndex("gender"));
        }

        // The cursor is closed whether or not a row was found.
        cursor.close();

        return user;
    }

    /**
     * Synchronized on this object, like putGroupInfo, so writes from different threads run one at
     * a time.
     */
    synchronized void putUserInfo(MUserInfo user) {
        if (user == null || user.mUserId == null) {
            QLog.w("MOA_ContactModule", "putUserInfo userId is invalid");
            return;
        }

        if (database == null) {
            QLog.w("MOA_ContactModule", "putUserInfo db is invalid");
            return;
        }

        // REPLACE deletes any row with the same id before inserting, so all five columns take the
        // new values.
        String sql = "replace into " + usersTable + " (id, name, portrait, mobile, gender)"
                + " values (?, ?, ?, ?, ?)";
        // Gender is bound as its decimal string, and the column's INTEGER affinity stores it as a
        // number.
        database.execSQL(sql, new String[]{user.mUserId, user.mUserName, user.mImgUrl, user.mMobile, String.valueOf(user.mGender)});
    }

    MGroupInfo getGroupInfo(String groupId) {
        MGroupInfo groupInfo = null;
        if (groupId == null) {
            QLog.w("MOA_ContactModule", "getGroupInfo parameter is invalid");
            return groupInfo;
        }

        if (database == null) {
            QLog.w("MOA_ContactModule", "getGroupInfo db is invalid");
            return groupInfo;
        }

        Cursor cursor = database.query(groupsTable, null, "id = ?", new String[]{groupId},
                null, null, null);
        if (cursor.moveToFirst()) {
            groupInfo = new MGroupInfo();
            groupInfo.mGroupId = cursor.getString(cursor.getColumnIndex("id"));
            groupInfo.mGroupName = cursor.getString(cursor.getColumnIndex("name"));

            String imgUrlStr = cursor.getString(cursor.getColumnIndex("portrait"));
            if (!TextUtils.isEmpty(imgUrlStr)) {
                // The pipe is escaped because split takes a regex. The -1 limit keeps trailing
                // empty parts, so "a||" gives ["a", "", ""]. An empty or null column leaves the
                // list empty.
                String[] imgUrls = imgUrlStr.split("\\|", -1);
                for (int i = 0; i < imgUrls.length; i++) {
                    groupInfo.mImgUrls.add(imgUrls[i]);
                }
            }

            groupInfo.mOwnerUserId = cursor.getString(cursor.getColumnIndex("owneruid"));

            // Member ids use the same '|' format as the portrait column.
            String userIdsStr = cursor.getString(cursor.getColumnIndex("userids"));
            if (!TextUtils.isEmpty(userIdsStr)) {
                String[] userids = userIdsStr.split("\\|", -1);
                for (int i = 0; i < userids.length; i++) {
                    groupInfo.mGroupUserIds.add(userids[i]);
                }
            }
        }

        cursor.close();

        return groupInfo;
    }

    synchronized void putGroupInfo(MGroupInfo groupInfo) {
        if (groupInfo == null || groupInfo.mGroupId == null) {
            QLog.w("MOA_ContactModule", "putGroupInfo parameter is invalid");
            return;
        }

        if (database == null) {
            QLog.w("MOA_ContactModule", "putGroupInfo db is invalid");
            return;
        }

        // Example: URLs ["a", "b"] become "a|b". An empty list becomes "", which getGroupInfo
        // reads back as an empty list.
        StringBuilder headImgStr = new StringBuilder();
        for (int i = 0; i < groupInfo.mImgUrls.size(); i++) {
            headImgStr.append(groupInfo.mImgUrls.get(i) + "|");
        }
        if (headImgStr.length() > 0) {
            // Drops the trailing separator added by the last loop pass.
            headImgStr.deleteCharAt(headImgStr.length() - 1);
        }

        StringBuilder userIdsStr = new StringBuilder();
        for (int i = 0; i < groupInfo.mGroupUserIds.size(); i++) {
            userIdsStr.append(groupInfo.mGroupUserIds.get(i) + "|");
        }
        if(userIdsStr.length() > 0) {
            userIdsStr.deleteCharAt(userIdsStr.length() - 1);
        }

        // REPLACE overwrites any earlier row for this group id.
        String sql = "replace into " + groupsTable
                + " (id, name, portrait, owneruid, userids)"
                + " values (?, ?, ?, ?, ?)";
        database.execSQL(sql, new String[]{groupInfo.mGroupId, groupInfo.mGroupName, headImgStr.toString(),
                groupInfo.mOwnerUserId, userIdsStr.toString()});
    }
}
