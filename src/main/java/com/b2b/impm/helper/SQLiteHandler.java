/*
 * Keeps the logged-in user's details in a single SQLite table. addUser appends a row, getAllUsers
 * reads every row back as UserDetails ordered by id, and deleteUsers empties the table. Nothing
 * here limits the table to one row, so each addUser without a deleteUsers before it adds another
 * user row.
 */
package com.b2b.impm.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.impm.Model.UserDetails;

import java.util.ArrayList;

/**
 * The logged-in user. Column "name" holds the display name (UserDetails.getUsername) and
 * "mobile" the login mobile (UserDetails.getName), in the order of the UserDetails constructor.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop the table, and the stored user is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "user_details";
    private static final String TABLE_USER = "user";

    private static final String KEY_ID = "id";
    private static final String KEY_UID = "uid";
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PASSWORD = "password";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_UID + " TEXT, " + KEY_NAME + " TEXT, " + KEY_MOBILE + " TEXT, "
                + KEY_TYPE + " TEXT, " + KEY_PASSWORD + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * Arguments map to columns in order: uid, name, mobile, type, password. A second call without
     * deleteUsers adds a second row, and getAllUsers then returns both, oldest first.
     */
    public void addUser(String uid, String name, String mobile, String type, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_UID, uid);
        values.put(KEY_NAME, name);
        values.put(KEY_MOBILE, mobile);
        values.put(KEY_TYPE, type);
        values.put(KEY_PASSWORD, password);
        db.insert(TABLE_USER, null, values);
    }

    public ArrayList<UserDetails> getAllUsers() {
        ArrayList<UserDetails> users = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The projection order must match the UserDetails constructor: index 0 is id, then uid,
        // name, mobile, type and password at indexes 1 to 5.
        Cursor cursor = db.query(TABLE_USER, new String[]{KEY_ID, KEY_UID, KEY_NAME, KEY_MOBILE, KEY_TYPE, KEY_PASSWORD},
                null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            users.add(new UserDetails(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return users;
    }

    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row is removed, so getAllUsers returns an empty list until addUser is called
        // again.
        db.delete(TABLE_USER, null, null);
    }
}
