/*
 * Caches the banks for fund requests in a single SQLite table keyed by the bank's id. addDetails
 * inserts a bank or replaces the row with the same id, so storing a list again does not duplicate
 * banks. getAllBanks returns them in SQLite rowid order. A bank's name is carried in the zone-name
 * field of EBZoneDetails.
 */
package com.b2b.impm.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.impm.Model.EBZoneDetails;

import java.util.ArrayList;

/**
 * Company banks for fund requests, stored as EBZoneDetails (id, name). A bank stored again under
 * the same id replaces the old row.
 */
public class FundBanksSQL extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop the table and all stored banks.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "fund_banks";
    private static final String TABLE_BANKS = "banks";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    public FundBanksSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A TEXT primary key is not an alias for rowid, so each row also has the implicit rowid
        // that getAllBanks sorts on.
        db.execSQL("CREATE TABLE " + TABLE_BANKS + "(" + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANKS);
        onCreate(db);
    }

    public void addDetails(EBZoneDetails bank) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, bank.getID());
        values.put(KEY_NAME, bank.getZoneName());
        // REPLACE deletes the old row and inserts a new one, which gets a new rowid. A bank stored
        // again under the same id therefore usually moves to the end of the list.
        db.insertWithOnConflict(TABLE_BANKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<EBZoneDetails> getAllBanks() {
        ArrayList<EBZoneDetails> banks = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BANKS, new String[]{KEY_ID, KEY_NAME},
                null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            // Index 0 is the bank id and index 1 is the name, as listed in the projection.
            banks.add(new EBZoneDetails(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return banks;
    }
}
