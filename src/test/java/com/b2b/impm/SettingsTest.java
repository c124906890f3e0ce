/*
 * Drives the settings screen as a logged-in user and checks each preference by what the next or
 * relaunched screen shows. realSpinnerSelection is set true once before the class and false after
 * it. Each test reaches settings through retailerSettings or the drawer, changes one control, then
 * follows the activity that control starts, or relaunches from SignIn, to see the choice kept.
 * Results are read from view backgrounds, toasts, the first bottom tab and which activity class
 * comes up.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Spinner;

import com.b2b.impm.Activities.HomeActivity;
import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SettingsActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.standin.State;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Theme, grid home and dashboard-first preferences, each seen on the home after its restart. */
public class SettingsTest extends AppTest {

    @BeforeClass
    public static void realSpinners() {
        // Set for every test in this class; the matching call after the class puts it back to
        // false, so other test classes run with it off.
        realSpinnerSelection(true);
    }

    @AfterClass
    public static void robolectricSpinners() {
        realSpinnerSelection(false);
    }

    private static int background(Activity a, int id) {
        // Reads the view's background colour; this works only for a plain ColorDrawable
        // background, any other drawable throws ClassCastException and a missing id throws
        // NullPointerException.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /** The app opened again from the launcher, still logged in. */
    private Activity relaunch() {
        // Starting SignIn with a null intent and following where it goes shows which home the
        // stored session and preferences lead to, without logging in again.
        return follow(start(SignIn.class, null));
    }

    @Test
    public void aChosenThemeColoursSettingsAndTheHome() {
        Activity home = retailerSettings();
        Spinner themes = home.findViewById(R.id.set_color);
        themes.setSelection(1); // Red
        // Runs the main looper's queued work so the spinner's selection callback fires before the
        // asserts; without it the activity would not yet be finishing.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.isFinishing());
        Activity settings = follow(home);
        assertTrue(settings instanceof SettingsActivity);
        // #F44336 parses to the colour expected on the settings toolbar and, after going back, on
        // the home's toolbar and notice strip.
        int red = Color.parseColor("#F44336");
        assertEquals(red, background(settings, R.id.toolbar));

        // Going back from the recreated settings screen must open the grid home, coloured with the
        // same red.
        settings.onBackPressed();
        Activity again = follow(settings);
        assertTrue(again instanceof HomeScreenActivity);
        assertEquals(red, background(again, R.id.toolbar));
        assertEquals(red, background(again, R.id.notify_text));
    }

    @Test
    public void turningTheGridOffOpensTheDrawerHome() {
        Activity home = retailerSettings();

        home.findViewById(R.id.grid_switch).performClick();

        assertTrue(follow(home) instanceof HomeActivity);
        // Relaunching still lands on HomeActivity, so the grid choice was stored and not only
        // applied to this one navigation.
        assertTrue(relaunch() instanceof HomeActivity);
    }

    @Test
    public void dashboardFirstShowsTheDashboardAfterARestart() {
        Activity home = retailerSettings();

        home.findViewById(R.id.switch1).performClick();
        assertEquals("Changes will be active after restart !!!", ShadowToast.getTextOfLatestToast());

        // The toast says the change waits for a restart, so only the relaunch, not the current
        // screen, is checked.
        Activity again = relaunch();
        assertTrue(again instanceof HomeScreenActivity);
        BottomNavigationView tabs = again.findViewById(R.id.nav_view);
        // With the preference on, the dashboard tab sits at index 0 of the bottom menu.
        assertEquals(R.id.navigation_dashboard, tabs.getMenu().getItem(0).getItemId());
        assertTrue(shown(again, R.id.user_details_card_view));
        // The figures card appears only after its data arrives, so it is polled rather than
        // asserted at once.
        waitFor("dashboard figures", () -> shown(again, R.id.rechargeCardView));
    }

    @Test
    public void superDistributorSettingsHaveNoUplineOrGridChoice() {
        Activity home = logIn(State.SUPER_DISTRIBUTOR_MOBILE, State.SUPER_DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.AccountsettingsMenu);
        Activity settings = follow(home);

        assertTrue(shown(settings, R.id.myProfile));
        // A super distributor sees the profile entry but neither the upline list nor the grid
        // switch.
        assertFalse(shown(settings, R.id.parents));
        assertFalse(shown(settings, R.id.grid_switch));
    }
}
