/*
 * Stores mobile operators in a single SQLite table and reads them back filtered by a type code.
 * Callers fill the table with addDetails, one row per operator, and read it with
 * getProvidersByType or its three fixed-code wrappers. getRowsCount and deleteAll act on the whole
 * table, so they can tell whether it has been filled and empty it before a reload.
 */
package com.b2b.impm.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.b2b.impm.Model.ServiceProviderModel;

import java.util.ArrayList;

/**
 * Operators by service type ("1" prepaid, "2" postpaid, "3" DTH, others for bills). Lists come
 * back in insertion order, so the "Select ..." placeholder stored first stays first.
 */
public class ServiceProvidersSQL extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop the table, so every stored provider is lost until
     * it is added again.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "service_providers";
    private static final String TABLE_PROVIDERS = "providers";

    /**
     * The auto-increment row id is the only key, and it fixes the order in which lists are
     * returned.
     */
    private static final String KEY_ROW = "row_id";
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_SMSCODE = "smscode";

    public ServiceProvidersSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is unique, so adding the same provider twice stores two rows and both come
        // back in lists.
        db.execSQL("CREATE TABLE " + TABLE_PROVIDERS + "(" + KEY_ROW + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ID + " TEXT, " + KEY_TYPE + " TEXT, " + KEY_NAME + " TEXT, " + KEY_SMSCODE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVIDERS);
        onCreate(db);
    }

    /**
     * Each call opens the writable database and inserts one row; type must match the codes that
     * getProvidersByType queries.
     */
    public void addDetails(ServiceProviderModel provider) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, provider.getID());
        values.put(KEY_TYPE, provider.getType());
        values.put(KEY_NAME, provider.getName());
        values.put(KEY_SMSCODE, provider.getSmsCode());
        db.insert(TABLE_PROVIDERS, null, values);
    }

    public ArrayList<ServiceProviderModel> getAllPrepaid() {
        return getProvidersByType("1");
    }

    public ArrayList<ServiceProviderModel> getAllPostpaid() {
        return getProvidersByType("2");
    }

    public ArrayList<ServiceProviderModel> getAllDTH() {
        return getProvidersByType("3");
    }

    public ArrayList<ServiceProviderModel> getProvidersByType(String type) {
        ArrayList<ServiceProviderModel> providers = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordering by row_id ascending returns rows in insertion order; with AUTOINCREMENT, ids
        // keep rising after deleteAll, so a fresh reload still sorts correctly.
        Cursor cursor = db.query(TABLE_PROVIDERS, new String[]{KEY_ID, KEY_TYPE, KEY_NAME, KEY_SMSCODE},
                KEY_TYPE + " = ?", new String[]{type}, null, null, KEY_ROW);
        while (cursor.moveToNext()) {
            // Cursor positions 0 to 3 follow the projection array (id, type, name, smscode), so
            // reordering that array changes which value each constructor argument receives.
            providers.add(new ServiceProviderModel(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3)));
        }
        cursor.close();
        return providers;
    }

    public int getRowsCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, cast here to int.
        int count = (int) DatabaseUtils.queryNumEntries(db, TABLE_PROVIDERS);
        return count;
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes every row.
        db.delete(TABLE_PROVIDERS, null, null);
    }
}
