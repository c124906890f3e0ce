/*
 * Keeps theme settings as strings in one app-private SharedPreferences file: each setter writes
 * its key through a shared editor and commits at once, and each getter reads the key back with a
 * fixed default if it was never written.
 */
package com.b2b.impm.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePref {
    //Toolbar Colors Shared Perferences...

    private static final String PREF_FILE_NAME = "examplecorp_themes";

    private static final String IS_THEME_CHANGED = "false";

    private static final String THEME_NAME = "";

    private static final String TOOLBAR_COLOR_CODE = "toolbar_color_code";


    private static final String STATUSBAR_COLOR_CODE = "";

    Context context;
    int PRIVATE_MODE = 0;

    SharedPreferences themesSharedPreferences;
    SharedPreferences.Editor themesEditor;

    public ThemePref(Context context) {
        this.context = context;
        themesSharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, PRIVATE_MODE);
        // One editor is created here and reused by every setter, each of which commits its own
        // single change.
        themesEditor = themesSharedPreferences.edit();
    }

    public void setIsThemeChanged(String status) {
        themesEditor.putString(IS_THEME_CHANGED, status);
        // commit() writes synchronously, so a getter called afterwards sees the new value.
        themesEditor.commit();
    }

    public String getIsThemeChanged() {
        // Before any setIsThemeChanged call this returns "true".
        return themesSharedPreferences.getString(IS_THEME_CHANGED, "true");
    }


    public void setThemeName(String theme_name) {
        themesEditor.putString(THEME_NAME, theme_name);
        themesEditor.commit();
    }

    public String getThemeName() {
        // Falls back to "theme1" when no name is stored.
        return themesSharedPreferences.getString(THEME_NAME, "theme1");
    }

    public void setToolbarColorCode(String colorCode) {
        themesEditor.putString(TOOLBAR_COLOR_CODE, colorCode);
        themesEditor.commit();
    }


    public String getToolbarColorCode() {
        // Returns null until a colour is stored, so callers must handle null.
        return themesSharedPreferences.getString(TOOLBAR_COLOR_CODE, null);
    }
}
