/*
 * Drives the FASTag screen of AccountDetails through one recharge of 500 and checks three
 * outcomes. In the first, a confirmed success later shows on the screen's history page. In the
 * second, a request lost to the network is still reported as submitted. In the third, a reply that
 * comes after the screen is left is dropped without a crash.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import com.b2b.impm.Activities.AccountDetails;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

import java.math.BigDecimal;

/** FASTag recharge, then its history tab lists it. */
public class FastagTest extends RechargeTestBase {

    @Test
    public void fastagRechargeIsListedInItsHistory() {
        Activity fastag = fastagForm();
        confirm(waitForAlertSaying("Amount : 500"));
        confirm(waitForAlertSaying("FASTag recharge successful"));
        assertEquals(new BigDecimal("1000.00"), balance());

        // Page 1 of the screen is the history page. Its filter button loads the list, and the
        // first row carries the vehicle number just recharged.
        View history = page(fastag, 1);
        history.findViewById(R.id.filterBtn).performClick();
        assertEquals("TN01AB1234", firstRowNumber(history.findViewById(R.id.transactionStatusRecycler)));
    }

    @Test
    public void aFastagRechargeLostToTheNetworkIsReportedSubmitted() {
        fastagForm();
        confirmWithTheServerDown("Amount : 500");
        waitForAlertSaying("Your Recharge has been Submitted Successfully.Check Report.");
    }

    @Test
    public void aFastagRechargeAnsweredAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        confirmThenLeave(fastagForm(), "Amount : 500");
        // The balance matches the 1000.00 of the confirmed success, so the server still charged
        // the recharge even though the app dropped its reply.
        assertEquals(new BigDecimal("1000.00"), balance());
    }

    /** Opens the FASTag screen and asks to recharge TN01AB1234 on ICICI FASTag with 500, up to its confirmation. */
    private Activity fastagForm() {
        openRecharge().finish();                          // the operator list is loaded once
        Activity fastag = start(AccountDetails.class, new Intent(RuntimeEnvironment.getApplication(), AccountDetails.class)
                .putExtra("request_type", "fast_tag").putExtra("title", "FASTag"));
        select(page(fastag, 0).findViewById(R.id.operatorInput), "ICICI FASTag");
        type(fastag, R.id.consumerNumber, "TN01AB1234");
        type(fastag, R.id.utility_amount, "500");
        // Proceed only brings up the amount confirmation, so each test decides how that alert is
        // answered.
        click(fastag, R.id.proceedRechargeBtn);
        return fastag;
    }
}
