/*
 * Keeps at most one user row. saveUserInfo deletes every row before inserting, deleteUserInfo
 * empties the table, and getUserInfo reads the first row or returns null.
 */
package com.gaf.cus.client.pub.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gaf.cus.client.pub.entity.UserInfo;

/**
 * Holds the logged-in user: one row in user_info, or none when nobody is logged in.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context ctx)
    {
        // This is version 1 of lafp.db. onCreate runs only when the database file does not exist
        // yet.
        super(ctx, "lafp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE user_info (user_id TEXT, user_name TEXT)");
    }

    /**
     * Empty, so raising the version in the constructor leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public UserInfo getUserInfo()
    {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT user_id, user_name FROM user_info", null);
        UserInfo user = null;
        // moveToFirst is false on an empty table, which leaves user null, meaning nobody is logged
        // in.
        if (cursor.moveToFirst())
        {
            user = new UserInfo();
            user.userId = cursor.getString(0);
            user.userName = cursor.getString(1);
        }
        cursor.close();
        return user;
    }

    /**
     * Replaces the stored user.
     */
    public void saveUserInfo(UserInfo user)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing first keeps the table to a single row, so getUserInfo's first row is the latest
        // saved user.
        db.delete("user_info", null, null);
        db.execSQL("INSERT INTO user_info (user_id, user_name) VALUES (?, ?)", new Object[] { user.userId, user.userName });
    }

    public void deleteUserInfo()
    {
        getWritableDatabase().delete("user_info", null, null);
    }
}
