/*
 * Pays a utility bill from HomeActivity's operator list and checks the result on the server, after
 * a lost network and after leaving the screen. billForm logs in, opens and closes the recharge
 * screen, goes through the TNEB tile to the drawer's utility entry, fills the form and clicks
 * proceed, leaving the confirmation alert for each test to answer. The last test empties part of
 * the server's operator list first to see the form refuse to proceed.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;


import com.b2b.impm.Activities.HomeActivity;
import com.b2b.impm.standin.HomeEndpoints;
import com.b2b.impm.standin.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** A utility bill from the operator list (HomeActivity's utility tabs). */
public class UtilityBillTest extends RechargeTestBase {

    @Test
    public void utilityBillIsPaidToTheChosenBoard() {
        Activity utility = billForm();
        assertTrue(utility instanceof HomeActivity);
        // The confirmation quotes the amount; confirming sends the payment.
        confirm(waitForAlertSaying("Amount : 420"));

        waitForAlertSaying("Bill payment successful");
        // 420 paid from a 1500 balance leaves 1080.00.
        assertEquals(new BigDecimal("1080.00"), balance());
        assertEquals("Geetha R", lastTxn().extra.get("e_name"));
    }

    @Test
    public void aBillLostToTheNetworkIsReportedSubmitted() {
        billForm();
        confirmWithTheServerDown("Amount : 420");
        // With no reply the alert says the bill was submitted, not that it succeeded.
        waitForAlertSaying("Bill payment has been Submitted Successfully.Check Report.");
    }

    @Test
    public void aBillAnsweredAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        confirmThenLeave(billForm(), "Amount : 420");
        // The server still debits the 420 although the app dropped the reply.
        assertEquals(new BigDecimal("1080.00"), balance());
    }

    /** Opens the utility tabs and asks to pay Geetha R's TNEB Electricity bill of 420, up to its confirmation. */
    private Activity billForm() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        openRecharge(home).finish();                      // the operator list is loaded once
        Activity eb = openTile(home, R.id.gridView3, "TNEB");
        // The utility form opens from the TNEB screen's drawer.
        drawer(eb, R.id.utility);
        Activity utility = follow(eb);
        select(utility.findViewById(R.id.operatorInput), "TNEB Electricity");
        type(utility, R.id.consumerNumber, "0198765432");
        type(utility, R.id.consumerName, "Geetha R");
        type(utility, R.id.utility_amount, "420");
        click(utility, R.id.proceedRechargeBtn);
        return utility;
    }

    @Test
    public void aBoardTypeWithoutOperatorsAsksForOneWithoutACrash() {
        // The server's state is changed under its lock; every provider whose second field is "5"
        // is removed.
        synchronized (server.state()) {
            server.state().area(HomeEndpoints.Data.class, HomeEndpoints.Data::new).providers.removeIf(p -> p[1].equals("5"));
        }
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        openRecharge(home).finish();
        Activity eb = openTile(home, R.id.gridView3, "TNEB");
        drawer(eb, R.id.utility);
        Activity utility = follow(eb);
        // With those providers gone the operator spinner is empty.
        assertEquals(0, ((Spinner) utility.findViewById(R.id.operatorInput)).getCount());
        type(utility, R.id.consumerNumber, "0198765432");
        type(utility, R.id.consumerName, "Geetha R");
        type(utility, R.id.utility_amount, "420");
        click(utility, R.id.proceedRechargeBtn);
        // Proceeding with no operator shows a toast and goes no further.
        assertEquals("Select Operator", ShadowToast.getTextOfLatestToast());
    }
}
