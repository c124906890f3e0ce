/*
 * Logs in through the SignIn form as different users and checks where each lands and what is
 * stored. Good credentials lead to a home chosen by the user's role; a refused or incomplete form
 * starts no activity and leaves no session.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.Activities.SuHomeActivity;
import com.b2b.impm.helper.SessionManager;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void retailerLogsInToTheGridHome() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        assertTrue(home instanceof HomeScreenActivity);
        // The stored username is the mobile number typed at login.
        assertEquals(State.RETAILER_MOBILE, new PrefManager(home).S_USERNAME_NEW());
    }

    @Test
    public void distributorLogsInToTheDistributorHome() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        assertTrue(home instanceof SuHomeActivity);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SignIn signIn = start(SignIn.class, null);
        type(signIn, R.id.mobilenumber, State.RETAILER_MOBILE);
        type(signIn, R.id.password, "not-the-password");
        click(signIn, R.id.loginBtn);
        // The refusal text comes from the server's reply, so it is polled; after it shows, nothing
        // was started and SessionManager reports no login.
        waitFor("refusal", () -> shows(signIn, "Invalid username or password"));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(new SessionManager(signIn).isLoggedIn());
    }

    @Test
    public void emptyPasswordIsRefusedOnTheField() {
        SignIn signIn = start(SignIn.class, null);
        type(signIn, R.id.mobilenumber, State.RETAILER_MOBILE);
        // With the password left empty, the field error, the focus and the absence of a started
        // activity are all checked straight after the click, so the check happens on the click
        // itself with no wait for a server reply.
        click(signIn, R.id.loginBtn);
        TextInputLayout field = signIn.findViewById(R.id.passwordInputLayout);
        assertEquals("Must fill password", String.valueOf(field.getError()));
        assertTrue(signIn.findViewById(R.id.password).hasFocus());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
