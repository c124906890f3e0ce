/*
 * Opens the recharge form, has the operator found from the typed number, then opens the plan
 * picker and taps a plan. Each test asserts which fragment the plans screen shows and that the
 * tapped plan's amount comes back into the recharge amount field. The last test leaves the plans
 * screen while the server holds back a refusal, then delivers it.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import com.b2b.impm.Fragments.PlansApiFragment;
import com.b2b.impm.Fragments.PlansDthFragment;
import com.b2b.impm.Fragments.PlansFragment;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

/** Picking a plan; its amount comes back to the recharge form. */
public class PlanTest extends RechargeTestBase {

    /** The fragment the plans screen shows. */
    private static Object plansShown(Activity plans) {
        // The plans screen hosts its list fragment in containerView; its type shows which kind of
        // list was used.
        return ((AppCompatActivity) plans).getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    @Test
    public void tabbedPlansReturnTheTappedAmount() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        // Typing the number makes the form look up the operator, and Plans waits for that lookup.
        type(recharge, R.id.mobileNumberInput, "9840098400");
        waitForOperator(operator);

        click(recharge, R.id.viewPlans);
        Activity plans = pickPlan(recharge, 1, 0);    // Full TT

        assertTrue(plansShown(plans) instanceof PlansFragment);
        assertEquals("500", text(recharge, R.id.amountRechargeInput));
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

        assertTrue(plansShown(plans) instanceof PlansApiFragment);
        assertEquals("239", text(recharge, R.id.amountRechargeInput));
    }

    @Test
    public void dthAddonReturnsTheTappedAmount() {
        Activity recharge = openRecharge();
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        click(recharge, R.id.dth);
        // Idling lets the switch to DTH settle before the DTH number is typed.
        idleFor(100);
        type(recharge, R.id.DTHNumberInput, "1012345678");
        stopTyping();
        waitForOperator(operator);
        assertEquals("Tata Sky", selected(operator));

        click(recharge, R.id.viewPlans);
        Activity plans = pickPlan(recharge, 1, 0);    // Addon

        assertTrue(plansShown(plans) instanceof PlansDthFragment);
        assertEquals("60", text(recharge, R.id.amountRechargeInput));
    }

    @Test
    public void aPlanListRefusedAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity recharge = openRecharge();
        type(recharge, R.id.mobileNumberInput, "7010012345");
        waitForOperator(recharge.findViewById(R.id.operatorInput));
        // The server keeps this refusal until the latch is counted down, so the plans screen can
        // be left first.
        java.util.concurrent.CountDownLatch release = serverHolds(200, "{\"status\":\"failed\",\"message\":\"No plans found\"}");
        click(recharge, R.id.viewPlans);
        Activity plans = follow(recharge);
        // Leave, release, then handle: the refusal reaches a finished screen, and the test passes
        // if nothing throws.
        leave(plans);
        release.countDown();
        handleReplies();   // the refusal, with no screen left to show it on
    }
}
