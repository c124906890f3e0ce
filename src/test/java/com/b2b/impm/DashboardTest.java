package com.b2b.impm;

import static com.b2b.impm.Screens.pullToRefresh;
import static com.b2b.impm.Screens.shown;
import static com.b2b.impm.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.Fragments.DashBoardFragment;
import com.b2b.impm.standin.State;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDate;

/** Job 45: the dashboard's figures, computed by the server from the day's transactions. */
public class DashboardTest extends AppTest {

    private void sale(String mobile, String amount) {
        State st = server.state();
        st.debit(st.userByMobile(mobile), State.WALLET_MAIN, new BigDecimal(amount), "prepaid", "9876543210",
                "Airtel", "success", "Recharge");
    }

    @Test
    public void retailerSeesTheDaysRechargesAndTheOverallReport() {
        sale(State.RETAILER_MOBILE, "100");
        sale(State.RETAILER_MOBILE, "50");
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);

        home.findViewById(R.id.navigation_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(home.findViewById(R.id.swipeRefresh));

        waitFor("recharge card", () -> shown(home, R.id.rechargeCardView));
        assertEquals("2", text(home, R.id.rechargeTodayCount));
        assertEquals("150.00", text(home, R.id.salesTodayCount));
        assertEquals("0", text(home, R.id.yesterdayCount));
        assertEquals("2", text(home, R.id.lastMonthCount));
        assertFalse("registrations are for distributors", shown(home, R.id.usersCardView));
        // the overall report opens on yesterday, before the sales
        waitFor("report", () -> shown(home, R.id.commission_card));
        assertEquals("₹1500.00", text(home, R.id.opening_bal));
        assertEquals("₹0.00", text(home, R.id.sales_amt));

        home.findViewById(R.id.date_card).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("today's report", () -> text(home, R.id.sales_amt).equals("₹150.00"));
        assertEquals("₹1500.00", text(home, R.id.opening_bal));
        assertEquals("₹1350.00", text(home, R.id.closing_bal));
        assertEquals("₹0.00", text(home, R.id.diff_amt));
    }

    /** The Dashboard page among the distributor home's tabs (the other pages have their own lists). */
    private static View dashboardPage(AppCompatActivity home) {
        for (Fragment tabs : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                if (page instanceof DashBoardFragment) return page.getView();
            }
        }
        throw new AssertionError("no dashboard tab");
    }

    @Test
    public void distributorAlsoSeesTheRegistrations() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(1); // the Dashboard tab
        shadowOf(Looper.getMainLooper()).idle();
        View dashboard = dashboardPage((AppCompatActivity) home);

        pullToRefresh(dashboard.findViewById(R.id.swipeRefresh));

        waitFor("registrations", () -> dashboard.findViewById(R.id.usersCardView).isShown());
        assertEquals("1", text(dashboard, R.id.registeredUsersCountTotal)); // the seeded retailer
        assertEquals("1", text(dashboard, R.id.registeredUsersTodayCount));
        assertTrue(dashboard.findViewById(R.id.rechargeCardView).isShown());
    }
}
