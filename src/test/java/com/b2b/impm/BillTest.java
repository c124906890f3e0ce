/*
 * Drives the Recharge screen in postpaid mode and in DTH mode. Each test picks the mode, types a
 * number and waits for the operator the app selects. It then goes through the customer alert and
 * the amount confirmation before the server's success alert. Finally it checks the wallet against
 * the retailer's 1500 and the last transaction the server recorded.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

import java.math.BigDecimal;

/** Postpaid bill and DTH recharge on the Recharge screen. */
public class BillTest extends RechargeTestBase {

    @Test
    public void postpaidCheckBillFillsTheAmountThenPays() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        click(recharge, R.id.postpaid);
        // Gives the mode switch time to settle before the number is typed into the field it shows.
        idleFor(100);
        type(recharge, R.id.mobileNumberInput, "9840012345");
        waitForOperator(operator);
        assertEquals("Airtel Postpaid", selected(operator));

        click(recharge, R.id.viewPlans);
        // Checking the bill shows the customer in an alert, and confirming it copies the billed
        // 799 into the amount field.
        confirm(waitForAlertSaying("Karthik R"));
        assertEquals("799", text(recharge, R.id.amountRechargeInput));

        click(recharge, R.id.proceedRechargeBtn);
        confirm(waitForAlertSaying("Amount : 799"));

        waitForAlertSaying("Postpaid bill payment successful");
        // 1500 less the 799 bill leaves 701.00.
        assertEquals(new BigDecimal("701.00"), balance());
        assertEquals("Airtel Postpaid", lastTxn().operator);
    }

    @Test
    public void dthShowsTheCustomerThenRecharges() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        click(recharge, R.id.dth);
        idleFor(100);
        type(recharge, R.id.DTHNumberInput, "1012345678");
        // Marks the end of typing before the operator for the DTH number is awaited.
        stopTyping();
        waitForOperator(operator);
        assertEquals("Tata Sky", selected(operator));

        type(recharge, R.id.amountRechargeInput, "350");
        click(recharge, R.id.proceedRechargeBtn);
        // The neutral button of the amount alert brings up the customer's details instead of
        // paying. After those are confirmed, the payment has to be asked for again, so proceed is
        // clicked a second time.
        press(waitForAlertSaying("Amount : 350"), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog customer = waitForAlertSaying("Anitha M");
        confirm(customer);

        click(recharge, R.id.proceedRechargeBtn);
        confirm(waitForAlertSaying("Amount : 350"));

        waitForAlertSaying("DTH recharge successful");
        // 1500 less the 350 recharge leaves 1150.00, and the transaction keeps the DTH number.
        assertEquals(new BigDecimal("1150.00"), balance());
        assertEquals("1012345678", lastTxn().number);
    }
}
