/*
 * Caches electricity board zones as (id, name) pairs in one SQLite table. A separate
 * auto-incremented row_id gives each row its place, so getAllEBZones returns zones in the order
 * addDetails stored them. Zone ids are not unique in the table, so storing a list again without
 * deleteAll first leaves two copies of every zone. checkIsExists tells a caller whether the table
 * already holds anything.
 */
package com.b2b.impm.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.impm.Model.EBZoneDetails;

import java.util.ArrayList;

/**
 * Electricity board zones, in insertion order.
 */
public class EbZoneSQL extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run, which drops every stored zone.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "eb_zones";
    private static final String TABLE_ZONES = "zones";

    /**
     * row_id is an internal ordering key and is separate from the zone's own id column.
     */
    private static final String KEY_ROW = "row_id";
    private static final String KEY_ID = "id";
    private static final String KEY_ZONE_NAME = "zone_name";

    public EbZoneSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ZONES + "(" + KEY_ROW + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ID + " TEXT, " + KEY_ZONE_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade keeps no data; the table is recreated empty and must be filled again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONES);
        onCreate(db);
    }

    public void addDetails(EBZoneDetails zone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, zone.getID());
        values.put(KEY_ZONE_NAME, zone.getZoneName());
        // id has no unique constraint, so adding the same zone twice stores two rows.
        db.insert(TABLE_ZONES, null, values);
    }

    public ArrayList<EBZoneDetails> getAllEBZones() {
        ArrayList<EBZoneDetails> zones = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ZONES, new String[]{KEY_ID, KEY_ZONE_NAME},
                null, null, null, null, KEY_ROW);
        while (cursor.moveToNext()) {
            // The indexes follow the projection above: 0 is the zone id and 1 is the name.
            zones.add(new EBZoneDetails(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return zones;
    }

    // True when at least one zone is stored.
    public boolean checkIsExists() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries runs a count in SQLite, so no rows are loaded just to test for
        // emptiness.
        long count = DatabaseUtils.queryNumEntries(db, TABLE_ZONES);
        return count > 0;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ZONES, null, null);
    }
}
