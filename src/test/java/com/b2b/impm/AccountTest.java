/*
 * Robolectric tests of account flows. A new user signs up through the two-step form, is refused a
 * wrong OTP, is then accepted with the code the server recorded, and logs in. Both home screens,
 * the grid for a retailer and the drawer for a distributor, log out back to SignIn. Both logout
 * tests share assertLoggedOut, which checks the local user table and the remember-me preference as
 * well as the next activity.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.Activities.Signup;
import com.b2b.impm.Activities.SuHomeActivity;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.standin.State;

import org.junit.Test;

/** Sign up (both steps) and log out. */
public class AccountTest extends AppTest {

    /**
     * Not one of the seeded users, so the server has no account for it until the OTP is verified.
     */
    private static final String NEW_MOBILE = "9123456780";

    @Test
    public void signUpWithTheSmsOtpThenLogIn() {
        SignIn signIn = start(SignIn.class, null);
        click(signIn, R.id.signupText);
        Activity signup = follow(signIn);
        assertTrue(signup instanceof Signup);

        type(signup, R.id.mobilenumber, NEW_MOBILE);
        type(signup, R.id.username, "Meena Kumari");
        type(signup, R.id.email, "meena@example.com");
        type(signup, R.id.agency, "Meena Stores");
        type(signup, R.id.address, "12 Market Road");
        type(signup, R.id.city, "Madurai");
        type(signup, R.id.pincode, "625001");
        type(signup, R.id.state, "Tamil Nadu");
        type(signup, R.id.aadhar, "123412341234");
        type(signup, R.id.password, "meena123");
        type(signup, R.id.confirmregisterpassword, "meena123");
        click(signup, R.id.female);
        click(signup, R.id.signupBtn);
        // Tapping sign up moves the form to step2_signup only after the server has sent an OTP to
        // this mobile.
        waitFor("the OTP step", () -> shown(signup, R.id.step2_signup));
        // The server records the OTP it sent, so the test can type the right code without an SMS.
        State.Otp otp = server.state().otpSentTo(NEW_MOBILE);
        assertNotNull(otp);

        // The code is chosen to differ from the real one: if the sent code is 999999 it types
        // 999998, otherwise 999999.
        type(signup, R.id.otp, otp.code.equals("999999") ? "999998" : "999999");
        click(signup, R.id.verifyBtn);
        waitFor("the OTP refusal", () -> shows(signup, "Invalid OTP"));
        // A refused OTP must not create the user.
        assertNull(server.state().userByMobile(NEW_MOBILE));

        type(signup, R.id.otp, otp.code);
        click(signup, R.id.verifyBtn);
        // On success the screen starts SignIn and finishes itself, so the test waits for the
        // started activity before checking isFinishing.
        waitFor("back to SignIn", () -> shadowOf(signup).peekNextStartedActivity() != null);
        assertTrue(signup.isFinishing());
        // The female radio button reaches the server as the profile value Female.
        assertEquals("Female", server.state().userByMobile(NEW_MOBILE).profile.get("gender"));
        assertTrue(follow(signup) instanceof SignIn);

        assertTrue(logIn(NEW_MOBILE, "meena123") instanceof HomeScreenActivity);
    }

    @Test
    public void logOutFromTheGridHomeMenu() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        assertTrue(home instanceof HomeScreenActivity);
        // The grid home screen has its logout in the options menu, the drawer home screen in the
        // navigation drawer.
        shadowOf(home).clickMenuItem(R.id.logOutBtn);
        assertLoggedOut(home);
    }

    @Test
    public void logOutFromTheDrawerHome() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        assertTrue(home instanceof SuHomeActivity);
        drawer(home, R.id.logoutNav);
        assertLoggedOut(home);
    }

    /** Back on SignIn, which now shows its form instead of going home; the stored user is gone. */
    private void assertLoggedOut(Activity home) {
        assertTrue(home.isFinishing());
        // Logout must clear the locally stored user, so a fresh handler finds no rows.
        assertTrue(new SQLiteHandler(home).getAllUsers().isEmpty());
        assertFalse(new PrefManager(home).isRememberMe());
        Activity signIn = follow(home);
        assertTrue(signIn instanceof SignIn);
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
