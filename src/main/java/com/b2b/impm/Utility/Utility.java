/*
 * Static helpers shared across the app, none of which keep state between calls. They cover request
 * values (a SHA-1 hex digest and the version code sent as "version_code"), connectivity checks,
 * hiding the keyboard, and simple alert dialogs. Other helpers send the user to the store page or
 * to system settings, turn a picked content URI into a readable file path, and capitalise words.
 * Each helper works only on the Context or Activity passed in.
 */
package com.b2b.impm.Utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.b2b.impm.BuildConfig;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    public Utility() {
    }

    // SHA-1 of the UTF-8 bytes, as lower-case hex.
    public static String sha1(String input) throws NoSuchAlgorithmException {
        // Java platforms are required to provide SHA-1, so the declared exception is not expected
        // in practice.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // The mask turns the signed byte into 0..255, so byte -1 prints "ff" and 10 prints
            // "0a". The 20 digest bytes always give 40 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // The installed versionCode, sent as "version_code".
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, but if it does, the value compiled
            // into the build is sent instead.
            return String.valueOf(BuildConfig.VERSION_CODE);
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes before isConnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Network state as a status code: 200 when a network is connected, 0 otherwise. It only reads
     * the connectivity state, so it is safe on the main thread.
     */
    public static int getCode(Context context) {
        // Example: with Wi-Fi connected this returns 200; in airplane mode it returns 0.
        return isConnected(context) ? 200 : 0;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, a bare View is created so that getWindowToken still has an
            // object to be called on.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void doAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Opens this app's store page, in the Play Store app if there is one, otherwise in the browser.
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme needs an installed app that handles it; when none does,
            // startActivity throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // The fallback opens the same listing over https, which a browser can handle.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // Location is off: offer the system location settings.
    public static void enableGPS(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Enable Location")
                .setMessage("Location is turned off. Turn on location to continue.")
                .setPositiveButton("Settings", (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before the settings screen opens, so it is gone when
                    // the user returns.
                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    // Location permission denied: offer this app's settings page to grant it.
    public static void showSettingsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Need Permissions")
                .setMessage("This app needs permission to use this feature. You can grant them in app settings.")
                .setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds "package:<this app's package>", which points the details screen at
                    // this app rather than at a list of apps.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A file path for the picked file. file:// gives its path; content:// gives the DATA column
     * when the provider has one, otherwise the content is copied into the cache directory and that
     * copy's path is returned. Null when the copy fails.
     */
    public static String getPathNew(Context context, Uri uri) {
        // A file: URI already carries a filesystem path, so no query or copy is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String displayName = null;
        // query can return null, for example from a provider that does not support it; the code
        // then copies the content using the last path segment as the name.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // The DATA column must both exist and be non-null; otherwise the code falls
                    // through to the copy.
                    if (dataIndex != -1 && cursor.getString(dataIndex) != null) {
                        return cursor.getString(dataIndex);
                    }
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        displayName = cursor.getString(nameIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (displayName == null) {
            displayName = uri.getLastPathSegment();
        }
        // getName strips any directory parts, so a name like "a/b.pdf" is written as "b.pdf"
        // directly in the cache directory. A later pick with the same name overwrites the earlier
        // copy.
        File file = new File(context.getCacheDir(), new File(displayName).getName());
        // Both streams are closed by try-with-resources, whether the copy succeeds or throws.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // The content is copied in 8 KB chunks until read returns -1 at end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // When the copy fails, the caller gets null rather than a path to a partial file.
            return null;
        }
        return file.getAbsolutePath();
    }

    // Upper-cases the first letter of every word and leaves the rest as it is ("bank details" -> "Bank Details").
    public static String Ucwords(String text) {
        // text must not be null, because length is read before the loop.
        StringBuilder sb = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            // Each whitespace character is kept and marks the next character as a word start.
            // "mIxed  case" becomes "MIxed  Case", with both spaces kept and the inner capital
            // left as it is.
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                sb.append(c);
            } else if (startOfWord) {
                sb.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void refreshBottomNav(Activity activity, int menuRes, BottomNavigationView navigationView) {
        // The old items are cleared first, because inflateMenu adds to the existing menu rather
        // than replacing it.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(menuRes);
    }
}
