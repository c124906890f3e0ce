package com.b2b.impm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** What the money-transfer tests do on screen besides typing and clicking: grid tiles and dialogs. */
final class MoneyScreens {

    private MoneyScreens() {
    }

    /** Taps the home grid tile with this label. */
    static void tapTile(Activity home, int gridId, String label) {
        GridView grid = home.findViewById(gridId);
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** The alert dialog on screen (not a progress dialog), newest first, or null. */
    static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /** True while a progress dialog shows this message (reload_activity shows the server's message so). */
    static boolean progressShows(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog on screen. */
    static void press(int which) {
        AppTest.waitFor("an alert dialog", () -> alert() != null);
        alert().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button's listener runs from a posted message
    }

    static void proceed() {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
