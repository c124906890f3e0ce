/*
 * Stores news ticker messages in one SQLite table with an AUTOINCREMENT id. getLastInsertedId
 * writes a message, despite its name, and returns the id SQLite assigns. getAllNotificationDetails
 * reads every message in id order, and deleteAll empties the table. Ids keep rising across
 * deleteAll, because AUTOINCREMENT does not reuse numbers.
 */
package com.b2b.impm.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.impm.Model.NotificationModel;

import java.util.ArrayList;

/**
 * News ticker messages, kept in the order they were stored.
 */
public class NotificationsSQL extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop all stored messages.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notifications";
    private static final String TABLE_NOTIFICATIONS = "notifications";

    private static final String KEY_ID = "id";
    private static final String KEY_MESSAGE = "message";

    public NotificationsSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a sequence in sqlite_sequence, so new ids stay above any id used
        // before, even after every row is deleted.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        onCreate(db);
    }

    // Stores the message and returns its row id.
    public long getLastInsertedId(NotificationModel notification) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MESSAGE, notification.getNotificationMsg());
        // db.insert returns -1 when the row could not be written, so callers should treat -1 as a
        // failure rather than an id.
        long id = db.insert(TABLE_NOTIFICATIONS, null, values);
        return id;
    }

    public ArrayList<NotificationModel> getAllNotificationDetails() {
        ArrayList<NotificationModel> notifications = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NOTIFICATIONS, new String[]{KEY_ID, KEY_MESSAGE},
                null, null, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            // The id is read as an int, and the message is at index 1 of the projection.
            notifications.add(new NotificationModel(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        return notifications;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every message is removed, but the AUTOINCREMENT sequence is kept, so the next insert
        // does not start again at 1.
        db.delete(TABLE_NOTIFICATIONS, null, null);
    }
}
