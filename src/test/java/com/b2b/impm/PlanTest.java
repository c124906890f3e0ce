package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.b2b.impm.Fragments.PlansApiFragment;
import com.b2b.impm.Fragments.PlansDthFragment;
import com.b2b.impm.Fragments.PlansFragment;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

/** Job 12: pick a plan; its amount comes back to the recharge form. */
public class PlanTest extends RechargeTestBase {

    private static String amount(Activity recharge) {
        return ((EditText) recharge.findViewById(R.id.amountRechargeInput)).getText().toString();
    }

    private static Object shown(Activity plans) {
        return ((AppCompatActivity) plans).getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @Test
    public void tabbedPlansReturnTheTappedAmount() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        type(recharge, R.id.mobileNumberInput, "9840098400");
        waitForOperator(operator);

        click(recharge, R.id.viewPlans);
        Activity plans = pickPlan(recharge, 1, 0);    // Full TT

        assertTrue(shown(plans) instanceof PlansFragment);
        assertEquals("500", amount(recharge));
    }

    @Test
    public void operatorPlansListReturnsTheTappedAmount() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        type(recharge, R.id.mobileNumberInput, "7010012345");
        waitForOperator(operator);
        assertEquals("Jio", selected(operator));

        click(recharge, R.id.viewPlans);
        Activity plans = pickPlan(recharge, 0, 1);

        assertTrue(shown(plans) instanceof PlansApiFragment);
        assertEquals("239", amount(recharge));
    }

    @Test
    public void dthAddonReturnsTheTappedAmount() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        click(recharge, R.id.dth);
        pass(100);
        type(recharge, R.id.DTHNumberInput, "1012345678");
        stopTyping();
        waitForOperator(operator);
        assertEquals("Tata Sky", selected(operator));

        click(recharge, R.id.viewPlans);
        Activity plans = pickPlan(recharge, 1, 0);    // Addon

        assertTrue(shown(plans) instanceof PlansDthFragment);
        assertEquals("60", amount(recharge));
    }
}
