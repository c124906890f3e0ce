/*
 * Finds the launcher activity through the package manager, starts it with the launch intent and
 * prints a tree of its texts before asserting it is the login form. The class named by the launch
 * intent's component is loaded by reflection, so the test follows whatever the manifest names
 * rather than a fixed class. print walks the view hierarchy depth first, writing one indented line
 * per view that carries text, and the asserts then check the mobile and password inputs and the
 * login button's label.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the app's launcher activity (MAIN/LAUNCHER in the manifest) against the
 * stand-in server and prints what its first screen holds. Run: mvn -B test -Dtest=StartTest
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity first = start(type, launch);

        System.out.println("launcher activity: " + type.getName() + " \"" + first.getTitle() + "\"");
        print(first.findViewById(android.R.id.content), "  ");

        // The started activity must be exactly the launcher class.
        assertEquals(type, first.getClass());
        assertTrue(first.findViewById(R.id.mobilenumber) instanceof EditText);
        assertTrue(first.findViewById(R.id.password) instanceof EditText);
        assertEquals("Login", text(first, R.id.loginBtn));
    }

    /** One line per view that shows a text or a hint, indented by depth. */
    private static void print(View v, String indent) {
        String line = null;
        // TextInputLayout is tested before EditText so a labelled field prints its hint once, at
        // the layout, and its inner edit text prints only its text.
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null) {
            line = "field \"" + ((TextInputLayout) v).getHint() + "\"";
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            // A TextInputEditText reports its TextInputLayout's hint, printed with the field.
            boolean ownHint = e.getHint() != null && !(e instanceof TextInputEditText);
            line = "input text=\"" + e.getText() + "\"" + (ownHint ? " hint=\"" + e.getHint() + "\"" : "");
        } else if (v instanceof TextView && ((TextView) v).length() > 0 && v.isShown()) {
            line = v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"";
        }
        if (line != null) {
            // Ids come out as resource entry names; a view with no id gets no bracket.
            String id = v.getId() == View.NO_ID ? "" : " [" + v.getResources().getResourceEntryName(v.getId()) + "]";
            System.out.println(indent + line + id);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Children indent one step further only under a printed parent: a LinearLayout
                // that prints nothing, holding a TextView, leaves the TextView at the
                // LinearLayout's own indent.
                print(g.getChildAt(i), line == null ? indent : indent + "  ");
            }
        }
    }
}
