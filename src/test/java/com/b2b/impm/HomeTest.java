/*
 * Logs in as the retailer or the distributor and checks what each home screen pulls from the
 * in-test server: balances, the notice ticker, banners, operators and fund banks, some of which
 * are kept in local tables. Tests change the server state while holding its lock, trigger a
 * refresh, then wait for the screen or the tables to catch up. Other tests cover the
 * session-ending reply that logs out, notice dialogs from the ticker and from a push message, and
 * the rate-us link and prompt. The retailer lands on the grid home unless the drawer home is
 * chosen in PrefManager before login.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.Activities.HomeActivity;
import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.Activities.SuHomeActivity;
import com.b2b.impm.Firebase.service.MyFirebaseMessagingService;
import com.b2b.impm.helper.FundBanksSQL;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.ServiceProvidersSQL;
import com.b2b.impm.standin.HomeEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Refreshing home data, reading notices and rating the app on the three home screens. */
public class HomeTest extends AppTest {

    /**
     * Returns the home-endpoint data held in the server state. Tests edit it to change what the
     * next refresh returns.
     */
    private HomeEndpoints.Data homeData() {
        return server.state().area(HomeEndpoints.Data.class, HomeEndpoints.Data::new);
    }

    @Test
    public void gridHomeRefreshesBalanceNoticesAndFundBanks() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        assertTrue(home instanceof HomeScreenActivity);
        waitFor("balance", () -> text(home, R.id.rechargeBalanceTextView).equals("₹1500.00"));
        assertEquals("AEPS ₹250.00", text(home, R.id.aepsBalanceTextView));
        waitFor("ticker", () -> text(home, R.id.notify_text).equals("Fund requests are processed within 30 minutes"));

        synchronized (server.state()) {
            // The <br> tag does not appear on the ticker, which later reads "New offers today".
            homeData().notices.add("New <br>offers today");
            homeData().fundBanks.add(new String[]{"3", "Axis Bank"});
        }
        // Crediting 500 to the main wallet takes the retailer from 1500 to 2000, the balance the
        // refresh must then show.
        server.state().credit(user(State.RETAILER_MOBILE), State.WALLET_MAIN, new BigDecimal("500"),
                "fund_transfer", "", "", "success", "From distributor");
        home.findViewById(R.id.refreshIcon).performClick();

        waitFor("new balance", () -> text(home, R.id.rechargeBalanceTextView).equals("₹2000.00"));
        waitFor("new notice", () -> text(home, R.id.notify_text).equals("New offers today"));
        // Two banks from the server plus the row added above make three.
        waitFor("fund banks", () -> new FundBanksSQL(home).getAllBanks().size() == 3);
        assertEquals(3, new NotificationsSQL(home).getAllNotificationDetails().size());
        // The same refresh also fills the bundle preferences with JSON data.
        waitFor("engine data", () -> new BundlePrefManager(home).getJsonData() != null);
    }

    @Test
    public void gridHomeShowsTheServersBannersAndATapOpensItsPage() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        CarouselView carousel = home.findViewById(R.id.corosal);
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        // The carousel's first child is its ViewPager, whose adapter holds the two banners once
        // they have loaded.
        waitFor("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);

        pager.getChildAt(0).performClick();
        // Tapping the first banner starts a view intent for that banner's page. The intent is read
        // back from the shadow, so no browser is launched.
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/offers/recharge", page.getDataString());
    }

    @Test
    public void drawerHomeRefreshStoresOperatorsBanksAndNotices() {
        new PrefManager(RuntimeEnvironment.getApplication()).setGridShow(false); // the retailer chose the drawer home
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        assertTrue(home instanceof HomeActivity);
        waitFor("balance", () -> text(home, R.id.rechargeBalanceTextView).equals("₹1500.00"));
        ServiceProvidersSQL providers = new ServiceProvidersSQL(home);
        // the three "Select ... Operator" rows the app adds, then the server's list
        int operators = 3 + homeData().providers.size();
        waitFor("the recharge tab's own operator fetch", () -> providers.getRowsCount() == operators);   // the user refreshes once it is stored

        // Refreshing from the menu first cuts the table back to the three placeholder rows, then
        // refills it when the operator list arrives.
        shadowOf(home).clickMenuItem(R.id.refreshBtn);

        assertEquals(3, providers.getRowsCount());   // emptied for the refresh's list
        waitFor("operators", () -> providers.getRowsCount() == operators);
        waitFor("fund banks", () -> new FundBanksSQL(home).getAllBanks().size() == 2);
        waitFor("ticker", () -> text(home, R.id.notifyID).equals("Fund requests are processed within 30 minutes"));
        View header = ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0);
        // The drawer header shows the same main balance as the home field.
        assertEquals("Wallet Balance: ₹1500.00", text(header, R.id.rechargebalance));
    }

    @Test
    public void distributorHomeRefreshShowsBalanceAndNotices() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        assertTrue(home instanceof SuHomeActivity);
        waitFor("balance", () -> text(home, R.id.rechargeBalanceTextView).equals("₹10000.00"));

        synchronized (server.state()) {
            homeData().notices.add("Distributor meet on Monday");
        }
        // On the distributor home, refresh is a menu item rather than the grid's refresh icon.
        shadowOf(home).clickMenuItem(R.id.refreshBtn);

        waitFor("ticker", () -> text(home, R.id.notifyID).equals("Distributor meet on Monday"));
        waitFor("fund banks", () -> new FundBanksSQL(home).getAllBanks().size() == 2);
    }

    @Test
    public void aBalanceReplyThatIsNotASuccessLogsOut() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        waitFor("balance", () -> text(home, R.id.rechargeBalanceTextView).equals("₹1500.00"));
        // the notices of the login are stored before the session ends, so none arrives after the logout
        waitFor("notices", () -> !new NotificationsSQL(home).getAllNotificationDetails().isEmpty());
        synchronized (server.state()) {
            // With the tokens gone, the next balance reply is not a success, and that triggers the
            // logout.
            user(State.RETAILER_MOBILE).tokens.clear(); // the server ends the session
        }

        home.findViewById(R.id.refreshIcon).performClick();

        // One task at a time, so the table is read as the logout left it: the notices reload of the
        // same tap may be answered right after the balance and store them again.
        long deadline = System.currentTimeMillis() + 30_000;
        // The deadline bounds the loop, so a logout that never happens fails the assertion below
        // instead of hanging the test.
        while (!home.isFinishing() && System.currentTimeMillis() < deadline) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("logout", home.isFinishing());
        // The logout finishes home, starts SignIn, clears the stored username and the remember-me
        // flag, and empties the notices table.
        assertEquals(SignIn.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        PrefManager prefs = new PrefManager(home);
        assertEquals("", prefs.S_USERNAME_NEW());
        assertFalse(prefs.isRememberMe());
        assertTrue(new NotificationsSQL(home).getAllNotificationDetails().isEmpty());
    }

    @Test
    public void tappingTheTickerShowsTheLastNotice() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        waitFor("ticker", () -> text(home, R.id.notify_text).equals("Fund requests are processed within 30 minutes"));

        home.findViewById(R.id.notify_text).performClick();

        AlertDialog dialog = alert();
        assertEquals("Notifications", title(dialog));
        assertEquals("Fund requests are processed within 30 minutes", message(dialog));
    }

    @Test
    public void aPushedNoticeShowsItsDialogOnTheOpenHome() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);

        // the push service hands the message to the app's messaging service
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Server maintenance").addData("message", "Recharges pause at 2 AM").build());
        // Running the main looper's pending tasks lets the dialog appear before alert() looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = alert();
        assertEquals("Server maintenance", title(dialog));
        assertEquals("Recharges pause at 2 AM", message(dialog));
        dialog.onBackPressed();
        assertTrue("only Okay closes it", dialog.isShowing());
        confirm(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateUsOpensTheStorePage() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);

        drawer(home, R.id.rateUsMenu);

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a market: URI built from the package name.
        assertEquals("market://details?id=com.b2b.impm", store.getDataString());
    }

    @Test
    public void theFifthVisitToTheDistributorHomeAsksForARating() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        // The login counts as the first visit. Each pass reopens SignIn, which forwards the still
        // logged-in user to the home again, so the loop ends on the fifth visit.
        for (int visit = 2; visit <= 5; visit++) {
            // Before each reopen, any alert that is showing must not be the rating prompt.
            assertFalse("no prompt before the fifth visit", alert() != null && "Rate us".equals(title(alert())));
            home = follow(start(SignIn.class, null)); // the app opened again, still logged in
        }

        AlertDialog prompt = alert();
        assertEquals("Rate us", title(prompt));
        // Confirming the prompt opens the store page and records the rating preference.
        confirm(prompt);

        assertEquals("market://details?id=com.b2b.impm", shadowOf(home).getNextStartedActivity().getDataString());
        assertEquals("2", new PrefManager(home).getRating()); // rated: no more prompts
    }
}
