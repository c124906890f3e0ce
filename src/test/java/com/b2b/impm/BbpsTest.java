/*
 * Pays bills on the BBPS screen reached from the bill tiles of the third grid. In the first test,
 * the fetched Electricity bill is confirmed against the customer's name and then paid. In the
 * second, a consumer with nothing due gets the server's own refusal. Both start from the
 * retailer's 1500.00 balance, as the unchanged balance after the refusal shows.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.b2b.impm.standin.State;

import org.junit.Test;

import java.math.BigDecimal;

/** A BBPS bill from the grid's bill tiles. */
public class BbpsTest extends AppTest {

    @Test
    public void fetchedBillIsPaid() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity hub = openTile(home, R.id.gridView3, "Electricity");
        Spinner biller = hub.findViewById(R.id.utility_operator_select);
        // The biller spinner must be on screen before a biller can be picked, and picking one must
        // bring up the bill form before any field is typed.
        waitFor("billers", () -> shown(hub, R.id.utility_operator_select));
        select(biller, "Tamil Nadu Electricity Board (TNEB)");
        waitFor("bill form", () -> shown(hub, R.id.pay_bill));

        type(hub, R.id.bill_consumer_no, "0112345678");
        type(hub, R.id.billing_cus_mob, "9876543210");
        type(hub, R.id.bill_amount, "1240");
        click(hub, R.id.pay_bill);
        // The fetched bill's customer name appears in a confirmation alert, and the payment goes
        // on only once it is confirmed.
        confirm(waitForAlertSaying("Meena S"));

        waitForAlertSaying("BBPS bill payment successful");
        // 1500.00 less the 1240 paid leaves 260.00.
        assertEquals(new BigDecimal("260.00"), balance());
        assertEquals("Electricity", lastTxn().extra.get("utilid"));
    }

    @Test
    public void consumerWithoutABillIsRefusedWithTheServersMessage() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity hub = openTile(home, R.id.gridView3, "LIC");
        // This tile goes straight to the bill form with no biller spinner step, and the optional
        // field's layout is shown on it.
        waitFor("bill form", () -> shown(hub, R.id.pay_bill));
        assertTrue(shown(hub, R.id.optional1_layout));

        type(hub, R.id.bill_consumer_no, "999999999");
        type(hub, R.id.bill_amount, "5200");
        click(hub, R.id.pay_bill);

        waitForAlertSaying("No bill due for consumer 999999999");
        // The refused payment takes nothing from the wallet, so the full 1500.00 remains.
        assertEquals(new BigDecimal("1500.00"), balance());
    }
}
