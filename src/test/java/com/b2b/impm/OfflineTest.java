/*
 * Covers offline mode, where recharge and enquiries are sent as SMS instead of requests, and the
 * way back online. A Robolectric SmsManager shadow records the last SMS, and it is cleared before
 * each test so every check sees only that test's messages. A ConnectivityManager shadow switches
 * the active network off and on. Whether going online leads to a home screen or to SignIn depends
 * on whether a user logged in earlier.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Spinner;

import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.Activities.SuHomeActivity;
import com.b2b.impm.OfflineMode.OfflineActivity;
import com.b2b.impm.OfflineMode.OfflineRecharge;
import com.b2b.impm.OfflineMode.OfflineServices;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;


/** Offline mode: recharge and enquiries sent as SMS, and the way back online. */
public class OfflineTest extends AppTest {

    /**
     * Shadow of the default SmsManager, reset before each test.
     */
    private ShadowSmsManager sms;

    @Before
    public void noSmsYet() {
        sms = shadowOf(SmsManager.getDefault());
        // Without this, the null check in rechargeBySms could see an SMS sent by an earlier test.
        sms.clearLastSentTextMessageParams();
    }

    @Test
    public void rechargeBySms() {
        View tab = fragment(openOffline(), OfflineRecharge.class).getView();
        type(tab, R.id.mobileNumberInput, "9876543210");
        Spinner operator = tab.findViewById(R.id.operatorInput);
        operator.setSelection(2);
        // Idling lets the spinner's selection settle before the chosen operator is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Airtel", operator.getSelectedItem());

        // With no amount typed, the form shows the fill-amount error and sends nothing.
        tab.findViewById(R.id.proceedRechargeBtn).performClick();
        assertEquals(tab.getContext().getString(R.string.fill_amount),
                String.valueOf(((TextInputLayout) tab.findViewById(R.id.amountRechargeLayout)).getError()));
        assertNull(sms.getLastSentTextMessageParams());

        type(tab, R.id.amountRechargeInput, "100");
        tab.findViewById(R.id.proceedRechargeBtn).performClick();
        // The SMS goes to the app's fixed service number, with text made from the operator code,
        // the mobile and the amount.
        assertEquals("5550100001", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("RC AT 9876543210 100", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void enquiriesBySms() {
        View tab = fragment(openOffline(), OfflineServices.class).getView();
        tab.findViewById(R.id.balance).performClick();
        assertEquals("5550100001", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("BAL", sms.getLastSentTextMessageParams().getText());

        // Five digits fail the 10-digit check. The last SMS staying "BAL" proves nothing new was
        // sent.
        type(tab, R.id.gettsmobnumbr, "98765");
        tab.findViewById(R.id.getts).performClick();
        assertEquals("Please Enter 10 Digits Mobile Number",
                String.valueOf(((TextInputLayout) tab.findViewById(R.id.mobileNumberLayout)).getError()));
        assertEquals("BAL", sms.getLastSentTextMessageParams().getText());

        type(tab, R.id.gettsmobnumbr, "9876543210");
        tab.findViewById(R.id.getts).performClick();
        assertEquals("TS 9876543210", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void aRememberedUserWithoutAConnectionStartsOfflineThenGoesBackOnline() {
        // Logging in first leaves a remembered user for the reopened app.
        logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is saved so it can be restored before going online.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // No active network makes the reopened SignIn go straight to offline mode.
        shadowOf(cm).setActiveNetworkInfo(null);
        SignIn signIn = start(SignIn.class, null); // the app opened again
        OfflineActivity offline = (OfflineActivity) follow(signIn);
        shadowOf(cm).setActiveNetworkInfo(connected);
        goOnline(offline);
        assertTrue(follow(offline) instanceof SuHomeActivity);
    }

    @Test
    public void onlineWithoutARememberedUserOpensSignIn() {
        OfflineActivity offline = openOffline();
        goOnline(offline);
        assertTrue(follow(offline) instanceof SignIn);
    }

    /**
     * Opens offline mode by hand from SignIn, with no user remembered.
     */
    private OfflineActivity openOffline() {
        SignIn signIn = start(SignIn.class, null);
        click(signIn, R.id.offlineText);
        return (OfflineActivity) follow(signIn);
    }

    /** The "online" menu item checks the network, waits 3 s, then logs in again or opens SignIn. */
    private static void goOnline(OfflineActivity offline) {
        // Drops the permission request OfflineActivity starts on create.
        while (shadowOf(offline).getNextStartedActivity() != null) {
        }
        shadowOf(offline).clickMenuItem(R.id.online);
        // Moves the clock past the 3 s wait before looking for the next screen.
        idleFor(3000);
        waitFor("online", () -> shadowOf(offline).peekNextStartedActivity() != null);
    }
}
