/*
 * Drives the prepaid Recharge screen end to end against the test server. Each test opens the
 * screen through the retailer's login, types a mobile number, types an amount, presses proceed and
 * confirms the amount alert. It then checks the server's wallet balance and last transaction. The
 * detect helper must finish before the amount is typed, because the operator pick arrives
 * asynchronously and the form needs it.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Mobile prepaid recharge from the grid's Recharge tile. */
public class RechargeTest extends RechargeTestBase {

    /** Types a number the stand-in knows the operator of and waits for the operator to be picked. */
    private static Spinner detect(Activity recharge, String number) {
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        type(recharge, R.id.mobileNumberInput, number);
        waitForOperator(operator);
        return operator;
    }

    @Test
    public void prepaidRechargeDebitsTheWallet() {
        Activity recharge = openRecharge();
        Spinner operator = detect(recharge, "9840098400");
        assertEquals("Airtel", selected(operator));
        TextInputLayout circle = recharge.findViewById(R.id.operatorLayout);
        // The detected circle is shown through the operator field's error text, so the test reads
        // it from there.
        assertEquals("Chennai", String.valueOf(circle.getError()));

        type(recharge, R.id.amountRechargeInput, "149");
        click(recharge, R.id.proceedRechargeBtn);
        confirm(waitForAlertSaying("Amount : 149"));

        waitForAlertSaying("Prepaid recharge successful");
        // The starting balance of 1500.00 minus the 149 recharge gives 1351.00.
        assertEquals(new BigDecimal("1351.00"), balance());
        assertEquals("9840098400", lastTxn().number);
        assertEquals("Airtel", lastTxn().operator);
    }

    @Test
    public void rechargeAboveTheBalanceIsRefusedWithTheServersMessage() {
        Activity recharge = openRecharge();
        detect(recharge, "9884098840");

        type(recharge, R.id.amountRechargeInput, "2000");
        click(recharge, R.id.proceedRechargeBtn);
        confirm(waitForAlertSaying("Amount : 2000"));

        AlertDialog refused = waitForAlertSaying("Insufficient balance");
        // A 2000 request exceeds the 1500.00 balance. The refusal repeats that balance, nothing is
        // debited and no transaction is stored.
        assertTrue(message(refused).contains("1500.00"));
        assertEquals(new BigDecimal("1500.00"), balance());
        assertEquals(null, lastTxn());
    }

    @Test
    public void emptyNumberIsRefusedByTheForm() {
        Activity recharge = openRecharge();
        type(recharge, R.id.amountRechargeInput, "100");
        click(recharge, R.id.proceedRechargeBtn);

        TextInputLayout number = recharge.findViewById(R.id.mobileNumberLayout);
        assertEquals(recharge.getString(R.string.emptymobilenumber), String.valueOf(number.getError()));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Validation stops before any confirmation alert, so either no dialog was created or the
        // latest one is closed.
        assertTrue(latest == null || !latest.isShowing());
    }
}
