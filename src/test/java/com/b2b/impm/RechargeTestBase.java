package com.b2b.impm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.standin.State;

import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

/** Steps the recharge and bill payment tests share: grid tiles, dialogs, spinners, plan rows. */
abstract class RechargeTestBase extends AppTest {

    /** Taps the tile with this label in one of the home grids and opens what it starts. */
    protected Activity openTile(Activity home, int gridId, String label) {
        AdapterView<?> grid = home.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
                return follow(home);
            }
        }
        throw new AssertionError("no tile " + label);
    }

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

    /** Waits for the stand-in's operator lookup to pick the operator (and the pick to be handled). */
    protected static void waitForOperator(Spinner operator) {
        waitFor("operator detected", () -> operator.getSelectedItemPosition() > 0);
        pass(100);
    }

    /** Lets the main looper's clock run (posted delays, layout). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
        pass(1000);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of a showing dialog (empty when it has none). */
    protected static String message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Waits for a showing dialog whose message contains the text and returns it. */
    protected static Dialog waitForDialog(String text) {
        waitFor("dialog saying " + text, () -> {
            Dialog d = latestDialog();
            return d != null && d.isShowing() && message(d).contains(text);
        });
        return latestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of a showing dialog. */
    protected static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void confirm(Dialog d) {
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** The text a spinner row shows (operator rows are ServiceProviderModel). */
    protected static String label(Object item) {
        return item instanceof ServiceProviderModel ? ((ServiceProviderModel) item).getName() : String.valueOf(item);
    }

    protected static String selected(Spinner spinner) {
        return label(spinner.getSelectedItem());
    }

    /**
     * Picks the spinner row whose text is label, after a moment's look at the list as a user takes
     * (replies still on their way, such as a second load of the same list, land first).
     */
    protected static void choose(Spinner spinner, String label) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(label(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                pass(10);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the row at the position, as a finger would (the plan lists listen for touches). */
    protected static void tapRow(RecyclerView list, int position) {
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
        pass(100);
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
        pass(100);
        tapRow(list, row);
        assertTrue("plans screen closed", plans.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return plans;
    }

    /** Waits for the history list to show rows and returns the text of the first row's number. */
    protected static String firstRowNumber(RecyclerView list) {
        waitFor("history rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        pass(100);
        View row = list.getLayoutManager().findViewByPosition(0);
        return ((TextView) row.findViewById(R.id.paymentmode)).getText().toString();
    }

    /** The text of the showing snackbar, or "". */
    protected static String snackbar(Activity a) {
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    protected State.User retailer() {
        return server.state().userByMobile(State.RETAILER_MOBILE);
    }

    protected BigDecimal balance() {
        return server.state().balance(retailer(), State.WALLET_MAIN);
    }

    protected State.Txn lastTxn() {
        List<State.Txn> txns = server.state().txns(retailer());
        return txns.isEmpty() ? null : txns.get(txns.size() - 1);
    }
}
