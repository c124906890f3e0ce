package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.math.BigDecimal;

/** Job 11: mobile prepaid recharge from the grid's Recharge tile. */
public class RechargeTest extends RechargeTestBase {

    @Test
    public void prepaidRechargeDebitsTheWallet() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);

        type(recharge, R.id.mobileNumberInput, "9840098400");
        waitFor("operator detected", () -> operator.getSelectedItemPosition() > 0);
        assertEquals("Airtel", selected(operator));
        TextInputLayout circle = recharge.findViewById(R.id.operatorLayout);
        assertEquals("Chennai", String.valueOf(circle.getError()));

        type(recharge, R.id.amountRechargeInput, "149");
        click(recharge, R.id.proceedRechargeBtn);
        Dialog ask = waitForDialog("Amount : 149");
        confirm(ask);

        waitForDialog("Prepaid successful");
        assertEquals(new BigDecimal("1351.00"), balance());
        assertEquals("9840098400", lastTxn().number);
        assertEquals("Airtel", lastTxn().operator);
    }
}
