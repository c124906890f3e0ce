/*
 * Tests the Settings screens that open as AccountDetails: profile editing, upline details and
 * change password. open taps a Settings entry and follows the activity it starts. Tests read or
 * change the server's users under its lock and check screens by waiting for text or snackbars. For
 * the whole class, spinner selection behaves as in a real device and is reset afterwards. Several
 * tests check that replies or failures after leaving a screen cause no crash.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.standin.State;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Profile, upline details and change password, reached from Settings. */
public class ProfileTest extends AppTest {

    @BeforeClass
    public static void realSpinners() {
        // Set once for the class and undone in robolectricSpinners, so other test classes keep the
        // default behaviour.
        realSpinnerSelection(true);
    }

    @AfterClass
    public static void robolectricSpinners() {
        realSpinnerSelection(false);
    }

    /**
     * Each of these Settings entries starts an AccountDetails screen, and the assert checks that.
     */
    private Activity open(Activity from, int item) {
        from.findViewById(item).performClick();
        Activity screen = follow(from);
        assertTrue(screen instanceof AccountDetails);
        return screen;
    }

    @Test
    public void aProfileLostToTheNetworkClosesItsDialogAndSaysSo() {
        Activity settings = retailerSettings();
        // The server goes down before the profile opens, so its first fetch fails.
        serverDown();
        open(settings, R.id.myProfile);
        waitFor("the dialog closed", () -> progressMessage() == null);
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileLoadsAndSavedEditsShowOnTheNextVisit() {
        Activity home = retailerSettings();
        Activity profile = open(home, R.id.myProfile);
        // The name appearing shows the profile fetch has finished before other fields are read.
        waitFor("profile", () -> text(profile, R.id.nameEdit).equals("Ravi Shankar"));
        assertEquals("retailer@example.com", text(profile, R.id.emailEdit));
        assertEquals(State.RETAILER_MOBILE, text(profile, R.id.mobileEdit));

        type(profile, R.id.cityEdit, "Chennai");
        type(profile, R.id.pincodeEdit, "600001");
        type(profile, R.id.panEdit, "ABCDE1234F");
        click(profile, R.id.female);
        click(profile, R.id.updateProfileBtn);

        waitFor("saved", () -> "Profile updated".equals(snackbar(profile)));
        synchronized (server.state()) {
            assertEquals("Chennai", user(State.RETAILER_MOBILE).profile.get("city"));
        }

        // Closing and reopening forces a fresh load from the server, rather than reusing what the
        // form still shows.
        profile.finish();
        Activity again = open(home, R.id.myProfile);
        waitFor("reload", () -> text(again, R.id.cityEdit).equals("Chennai"));
        assertEquals("600001", text(again, R.id.pincodeEdit));
        assertEquals("ABCDE1234F", text(again, R.id.panEdit));
        assertTrue(((RadioButton) again.findViewById(R.id.female)).isChecked());
        // A verified email can no longer be edited.
        assertFalse("a verified email is locked", again.findViewById(R.id.emailEdit).isEnabled());
    }

    @Test
    public void aProfileSavedWithNoGenderPickedIsUpdated() {
        Activity profile = open(retailerSettings(), R.id.myProfile);
        waitFor("profile", () -> text(profile, R.id.nameEdit).equals("Ravi Shankar"));
        type(profile, R.id.cityEdit, "Chennai");
        click(profile, R.id.updateProfileBtn);
        waitFor("saved", () -> "Profile updated".equals(snackbar(profile)));
        synchronized (server.state()) {
            assertEquals("Chennai", user(State.RETAILER_MOBILE).profile.get("city"));
        }
    }

    @Test
    public void aProfileTheServerRefusesShowsItsMessage() {
        Activity profile = open(retailerSettings(), R.id.myProfile);
        waitFor("profile", () -> text(profile, R.id.nameEdit).equals("Ravi Shankar"));

        type(profile, R.id.pincodeEdit, "6000");
        click(profile, R.id.male);
        click(profile, R.id.updateProfileBtn);

        waitFor("refusal", () -> "Pincode must be 6 digits".equals(snackbar(profile)));
        synchronized (server.state()) {
            // A refused update leaves the stored pincode unset.
            assertEquals(null, user(State.RETAILER_MOBILE).profile.get("pincode"));
        }
    }

    @Test
    public void anEmailThatMustBeVerifiedHoldsTheProfileUntilSaved() {
        synchronized (server.state()) {
            // Set under the lock before login, so the login reply carries this email state and the
            // prompt appears.
            user(State.DISTRIBUTOR_MOBILE).emailVerify = "4";
        }
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        AlertDialog prompt = alert();
        assertEquals("Dear user, Update and verify your Email Address now to get your fund transaction details",
                message(prompt));
        confirm(prompt);
        Activity profile = follow(home);
        waitFor("profile", () -> text(profile, R.id.nameEdit).equals("Divya Raman"));

        // Back is refused until the email is saved.
        profile.onBackPressed();
        waitFor("held", () -> "Verify your Email to continue".equals(snackbar(profile)));
        assertFalse("back is held", profile.isFinishing());

        type(profile, R.id.emailEdit, "divya@example.com");
        click(profile, R.id.female);
        click(profile, R.id.updateProfileBtn);
        waitFor("saved", () -> "Profile updated".equals(snackbar(profile)));
        // After the save, PrefManager stores "1" as the email id value.
        assertEquals("1", new PrefManager(profile).getEmailId());

        // With the email saved, back is no longer held.
        profile.onBackPressed();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void retailerSeesHisDistributorAndSuperDistributor() {
        Activity parents = open(retailerSettings(), R.id.parents);

        waitFor("upline", () -> text(parents, R.id.nameText).equals("Suresh Kumar"));
        assertEquals("Kumar Super Agency", text(parents, R.id.agencyText));
        assertEquals(State.SUPER_DISTRIBUTOR_MOBILE, text(parents, R.id.mobileText));
        assertEquals("Divya Raman", text(parents, R.id.disnameText));
        assertEquals(State.DISTRIBUTOR_MOBILE, text(parents, R.id.dismobileText));
        // The distributor's card is shown only when a distributor is present.
        assertTrue(shown(parents, R.id.disCard));
    }

    @Test
    public void parentsLostToTheNetworkAfterTheScreenIsLeftAreDroppedWithoutACrash() {
        Activity settings = retailerSettings();
        // The held reply is a 500 with an empty body, delivered only after the screen has been
        // left.
        java.util.concurrent.CountDownLatch release = serverHolds(500, "");
        Activity parents = open(settings, R.id.parents);
        waitFor("the parents' request", () -> "Fetching parent details".equals(progressMessage()));
        leave(parents);
        release.countDown();
        handleReplies();   // the error, with no screen left to show it on
    }

    @Test
    public void aUserWithoutUplineSeesTheServersMessage() {
        // This user is added with nothing linked above it, so the parents request gets the
        // server's message.
        server.state().addUser("9000000009", "solo123", "Solo Retail", "Solo Shop", "solo@example.com",
                State.TYPE_RETAILER, 0);
        Activity home = logIn("9000000009", "solo123");
        // This bottom-navigation item leads to the Settings entries; idling lets it load before
        // parents is tapped.
        home.findViewById(R.id.navigation_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity parents = open(home, R.id.parents);

        waitFor("message", () -> shown(parents, R.id.errorRelative));
        assertEquals("No super distributor is linked to your account", text(parents, R.id.error_message));
        assertFalse(shown(parents, R.id.super_profile));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() {
        Activity screen = open(retailerSettings(), R.id.changePassword);
        type(screen, R.id.oldPassword, State.RETAILER_PASSWORD);
        type(screen, R.id.newPassword, "fresh456");
        type(screen, R.id.confirmPassword, "fresh456");
        click(screen, R.id.changePasswordBtn);

        // The success alert must be confirmed, and that leads to SignIn.
        waitFor("done", () -> alert() != null);
        assertEquals("Password changed. Please login with your new password.", message(alert()));
        confirm(alert());
        Activity signIn = follow(screen);
        assertTrue(signIn instanceof SignIn);

        type(signIn, R.id.mobilenumber, State.RETAILER_MOBILE);
        type(signIn, R.id.password, State.RETAILER_PASSWORD);
        click(signIn, R.id.loginBtn);
        // The old password must now be refused before the new one is tried.
        waitFor("refusal", () -> "Invalid username or password".equals(snackbar(signIn)));

        type(signIn, R.id.password, "fresh456");
        click(signIn, R.id.loginBtn);
        waitFor("login", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertTrue(follow(signIn) instanceof HomeScreenActivity);
    }

    @Test
    public void aChangeAnsweredAfterTheScreenIsLeftIsKeptWithoutACrash() {
        Activity screen = open(retailerSettings(), R.id.changePassword);
        type(screen, R.id.oldPassword, State.RETAILER_PASSWORD);
        type(screen, R.id.newPassword, "fresh456");
        type(screen, R.id.confirmPassword, "fresh456");
        leaveBeforeTheReplies(screen, () -> click(screen, R.id.changePasswordBtn));
        // Even though the screen was left before the reply, the server stored the new password's
        // SHA-1.
        assertTrue(server.state().passwordMatches(retailer(), State.sha1("fresh456")));
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersMessage() {
        Activity screen = open(retailerSettings(), R.id.changePassword);
        type(screen, R.id.oldPassword, "not-it");
        type(screen, R.id.newPassword, "fresh456");
        type(screen, R.id.confirmPassword, "fresh456");
        click(screen, R.id.changePasswordBtn);

        waitFor("refusal", () -> "Current password is wrong".equals(snackbar(screen)));
        // A refused change keeps the screen open so it can be corrected.
        assertFalse(screen.isFinishing());
    }
}
