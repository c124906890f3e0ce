/*
 * Pays an electricity bill through EBActivity after fetching the consumer's details, and checks
 * how the screen copes with an HTML reply, a lost network and an oversized amount. fetchBill and
 * payBill are static so other tests can reuse them on any EBActivity reached from the grid. Money
 * outcomes are read from the server through balance and lastTxn.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.math.BigDecimal;

/** TNEB bill in EBActivity. */
public class TnebTest extends AppTest {

    @Test
    public void consumerInfoFillsTheFormThenPays() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        payBill(openTile(home, R.id.gridView3, "TNEB"));
        // Paying the fetched 1240 from a 1500 balance leaves 260.00.
        assertEquals(new BigDecimal("260.00"), balance());
        // The stored transaction keeps the chosen zone's label as its regional code.
        assertEquals("01.chennai north", lastTxn().extra.get("regional_code"));
    }

    @Test
    public void aPaymentAnsweredWithAPageInPlaceOfJsonClosesTheDialog() {
        Activity eb = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        fetchBill(eb);
        // The next reply is an HTML page that cannot be read as JSON; the test passes once the
        // progress dialog is gone.
        serverAnswers("<html><body>Service unavailable</body></html>");
        click(eb, R.id.eb_proceed);
        waitFor("the dialog closed", () -> progressMessage() == null);
    }

    @Test
    public void aPaymentLostToTheNetworkAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity eb = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        fetchBill(eb);
        serverDown();
        // The click runs inside leaveBeforeTheReplies, so its reply, a network failure here, comes
        // after the screen is gone.
        leaveBeforeTheReplies(eb, () -> click(eb, R.id.eb_proceed));
    }

    @Test
    public void anAmountPastNineDigitsIsRefusedWithoutACrash() {
        Activity eb = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD), R.id.gridView3, "TNEB");
        fetchBill(eb);
        type(eb, R.id.eb_amount, "99999999999");
        click(eb, R.id.eb_proceed);
        // Eleven digits set the amount field's error at once and no progress dialog opens.
        assertEquals("Enter Amount More than 10", String.valueOf(((TextInputLayout) eb.findViewById(R.id.erramount)).getError()));
        assertNull(progressMessage());
    }

    /** Picks the zone, fetches the consumer's bill for 0112345678 (Meena S, 1240) and pays it. */
    static void payBill(Activity eb) {
        fetchBill(eb);
        click(eb, R.id.eb_proceed);
        waitForSnackbar(eb, t -> t.contains("TNEB bill payment successful"));
    }

    /** Picks the zone and fetches the consumer's bill for 0112345678 (Meena S, 1240) into the form. */
    static void fetchBill(Activity eb) {
        idleFor(100);
        select((Spinner) eb.findViewById(R.id.eboperatorInput), "01.chennai north");
        // Choosing the zone fills its code "01" into the number field, and the consumer number
        // typed next begins with it.
        assertEquals("01", text(eb, R.id.eb_number));

        type(eb, R.id.eb_number, "0112345678");
        // The bill check button is visible once a number is typed.
        assertEquals(View.VISIBLE, eb.findViewById(R.id.checkBill).getVisibility());
        click(eb, R.id.checkBill);
        // The consumer's details come back in an alert, which must be confirmed before the form is
        // filled with name and amount.
        confirm(waitForAlertSaying("Meena S"));
        assertEquals("Meena S", text(eb, R.id.eb_name));
        assertEquals("1240", text(eb, R.id.eb_amount));
    }
}
