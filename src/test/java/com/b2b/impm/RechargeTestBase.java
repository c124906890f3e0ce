package com.b2b.impm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.standin.State;

/** Steps the recharge and bill payment tests share: the Recharge screen, operator picks, plans, history. */
abstract class RechargeTestBase extends AppTest {

    /** Logs the retailer in and opens the grid's Recharge tile, which loads the operator list. */
    protected Activity openRecharge() {
        return openRecharge(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD));
    }

    protected Activity openRecharge(Activity home) {
        Activity recharge = openTile(home, R.id.gridView, "Recharge");
        Spinner operator = recharge.findViewById(R.id.operatorInput);
        waitFor("operator list", () -> operator.getAdapter() != null && operator.getAdapter().getCount() > 1);
        return recharge;
    }

    /** Confirms the payment asked for while the server is down, as on a lost connection. */
    protected void confirmWithTheServerDown(String ask) {
        serverDown();
        confirm(waitForAlertSaying(ask));
    }

    /** Confirms the payment asked for, and leaves the screen before the server's reply is handled. */
    protected static void confirmThenLeave(Activity screen, String ask) {
        AlertDialog d = waitForAlertSaying(ask);
        leaveBeforeTheReplies(screen, () -> d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    /** Waits for the stand-in's operator lookup to pick the operator (and the pick to be handled). */
    protected static void waitForOperator(Spinner operator) {
        waitFor("operator detected", () -> operator.getSelectedItemPosition() > 0);
        idleFor(100);
    }

    /**
     * The user stops typing for the app's typing delay (1 s): the DTH lookup it posts compares
     * System.currentTimeMillis, which runs on the real clock here, so real time passes too.
     */
    protected static void stopTyping() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idleFor(1000);
    }

    /** Taps the row at the position, as a finger would (the plan lists listen for touches). */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        assertTrue("row " + position + " shown", row != null);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a page of the tab screen in the activity's containerView and returns that page's view. */
    protected static View page(Activity host, int page) {
        Fragment tabs = ((AppCompatActivity) host).getSupportFragmentManager().findFragmentById(R.id.containerView);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(page);
        idleFor(100);
        return tabs.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
    }

    /**
     * In the PlanActivity the host opened with View Plan: shows the tab at page, taps the row-th
     * plan of that tab and hands the result back to the host as Android would. Returns the plans
     * screen.
     */
    protected Activity pickPlan(Activity host, int page, int row) {
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        Activity plans = follow(host);
        RecyclerView list = page(plans, page).findViewById(R.id.plansRecyclerView);
        waitFor("plans", () -> list.getAdapter().getItemCount() > row);
        idleFor(100);
        tapRow(list, row);
        assertTrue("plans screen closed", plans.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return plans;
    }

    /** Waits for the history list to show rows and returns the text of the first row's number. */
    protected static String firstRowNumber(RecyclerView list) {
        waitFor("history rows", () -> rows(list) > 0);
        return text(row(list, 0), R.id.paymentmode);
    }
}
