/*
 * Opens a web address in a Custom Tab whose toolbar colour follows the stored theme. The
 * constructor prepares one builder and the theme preferences. startProcess calls buildTab to set
 * the colour, then builds the intent and launches it with the stored context. The builder is kept
 * between calls, and the colour is set again before every launch.
 */
package com.b2b.impm.Activities;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;

class CustomTabsUtility {


    Context mContext;
    CustomTabsIntent.Builder customTabsBuilder;
    private ThemePref themePref;

    public CustomTabsUtility(Context context) {
        // This context is used to read resources and theme preferences and is later passed to
        // launchUrl.
        mContext = context;
        customTabsBuilder = new CustomTabsIntent.Builder();
        themePref = new ThemePref(mContext);
    }

    private void buildTab() {
        String isChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        // The colour falls back to R.color.toolbarcolor both when the flag is not exactly "true"
        // and when the name matches no case, so every launch gets some toolbar colour. For
        // example, flag "false" with theme "red" still uses the fallback.
        if ("true".equals(isChanged)) {
            Resources resources = mContext.getResources();
            TypedArray typedArray = null;
            // The name is lowercased first, so "Red" and "RED" both select the red array.
            switch (theme.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "skyblue":
                    typedArray = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                default:
                    break;

            }
            if (typedArray != null) {
                // Only index 0, the toolbar colour slot, is read from the theme array.
                String str = typedArray.getString(0);
                customTabsBuilder.setToolbarColor(Color.parseColor(str));
                typedArray.recycle();
            } else {
                customTabsBuilder.setToolbarColor(mContext.getResources().
                        getColor(R.color.toolbarcolor));
            }
        } else {
            customTabsBuilder.setToolbarColor(mContext.getResources().
                    getColor(R.color.toolbarcolor));
        }

    }

    public void startProcess(String url) {
        // buildTab must run before build, because the built intent carries only the colour already
        // set on the builder.
        buildTab();
        // Uri.parse does not validate the string, so a malformed address is passed on as it is.
        Uri uri = Uri.parse(url);
        customTabsBuilder.build().launchUrl(mContext, uri);
    }


}
