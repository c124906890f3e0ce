/*
 * Wraps the "bundle_manager" SharedPreferences file with string setters and getters for stored
 * JSON and version values. The constructor opens the file once and keeps one editor, which every
 * setter reuses. Each setter then flushes with apply(), so the new value is visible in memory at
 * once and is written to disk in the background.
 */
package com.b2b.impm;

import android.content.Context;
import android.content.SharedPreferences;

public class BundlePrefManager {

    /**
     * Saving Home JSON string.
     */
    private static final String JSON_DATA = null;
    /**
     * Saving Sp version locally.
     */
    private static final String SP_VERSION = null;

    /**
     * Saving bank version locally.
     */
    private static final String BANK_VERSION = null;

    /**
     * Saving the Ebzone version locally.
     */
    private static final String EBZONE_VERSION = null;


    private static final String PREF_NAME = "bundle_manager";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = 0;

    public BundlePrefManager(Context context) {

        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }

    public void setJsonData(String jsonData) {
        editor.putString(JSON_DATA, jsonData);
        editor.apply();

    }

    /**
     * Returns null, not "", when nothing has been stored; the other getters follow the same rule.
     */
    public String getJsonData() {
        return pref.getString(JSON_DATA, null);
    }


    public void setSpVersion(String spVersion) {
        editor.putString(SP_VERSION, spVersion);
        editor.apply();

    }

    public String getSpVersion() {
        return pref.getString(SP_VERSION, null);
    }


    public void setEbzoneVersion(String ebzoneJson) {
        editor.putString(EBZONE_VERSION, ebzoneJson);
        editor.apply();

    }

    public String getEbzoneVersion() {
        return pref.getString(EBZONE_VERSION, null);
    }

}
