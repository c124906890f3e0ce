package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.b2b.impm.standin.State;

import org.junit.Test;

import java.math.BigDecimal;

/** Job 16: a BBPS bill from the grid's bill tiles. */
public class BbpsTest extends RechargeTestBase {

    @Test
    public void fetchedBillIsPaid() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity hub = openTile(home, R.id.gridView3, "Electricity");
        Spinner biller = hub.findViewById(R.id.utility_operator_select);
        waitFor("billers", () -> biller.getVisibility() == View.VISIBLE);
        choose(biller, "Tamil Nadu Electricity Board (TNEB)");
        waitFor("bill form", () -> hub.findViewById(R.id.pay_bill).getVisibility() == View.VISIBLE);

        type(hub, R.id.bill_consumer_no, "0112345678");
        type(hub, R.id.billing_cus_mob, "9876543210");
        type(hub, R.id.bill_amount, "1240");
        click(hub, R.id.pay_bill);
        confirm(waitForDialog("Meena S"));

        waitForDialog("BBPS bill payment successful");
        assertEquals(new BigDecimal("260.00"), balance());
        assertEquals("Electricity", lastTxn().extra.get("utilid"));
    }

    @Test
    public void consumerWithoutABillIsRefusedWithTheServersMessage() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity hub = openTile(home, R.id.gridView3, "LIC");
        waitFor("bill form", () -> hub.findViewById(R.id.pay_bill).getVisibility() == View.VISIBLE);
        assertTrue(hub.findViewById(R.id.optional1_layout).getVisibility() == View.VISIBLE);

        type(hub, R.id.bill_consumer_no, "999999999");
        type(hub, R.id.bill_amount, "5200");
        click(hub, R.id.pay_bill);

        waitForDialog("No bill due for consumer 999999999");
        assertEquals(new BigDecimal("1500.00"), balance());
    }
}
