package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.Model.ServiceProviderModel;
import com.b2b.impm.standin.ReportEndpoints;
import com.b2b.impm.standin.StandInServer;
import com.b2b.impm.standin.State;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against the stand-in server on the port of the app's base_url,
 * with the steps every test takes on screen: taps, lists, dialogs and snackbars as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    private HttpServer broken;
    /** Requests queued and not yet finished (a finished one's reply has been handled). */
    private static final Set<Request<?>> unfinished = ConcurrentHashMap.newKeySet();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // -Dstandin.external=true: use the stand-in server already started by the README's command
        if (!Boolean.getBoolean("standin.external")) server = StandInServer.start(Uri.parse(base).getPort());
    }

    @Before
    public void trackRequests() {
        unfinished.clear();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unfinished.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unfinished.remove(request);
        });
    }

    @Before
    public void resetSnackbars() throws Exception {
        // Snackbars queue in a static SnackbarManager that outlives the test: an indefinite
        // snackbar left by an earlier test would hold back every later one. The snackbars an
        // earlier test kept from the garbage collector (ShadowBaseTransientBottomBar) go too.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
        ShadowBaseTransientBottomBar.SHOWN.clear();
    }

    @After
    public void stopServer() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // A reply still on its way would land in the next test, on screens already gone.
        AppController.getInstance().getRequestQueue().cancelAll(request -> true);
        AppController.getInstance().getRequestQueue().stop();
        if (server != null) server.stop();
        if (broken != null) broken.stop(0);
        AppController.APP_VALUE = null;
        FirebaseApp.clearInstancesForTest();
    }

    // ---- time ----

    /**
     * Waits for the condition, letting the main looper's clock run meanwhile (Volley answers on
     * its own threads; frames, animations and delayed posts run on the clock).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < deadline) {
            idleFor(10);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Lets the main looper's clock run (posted delays, frames, layout). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // ---- screens ----

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    // The three below take the screen through its lifecycle without letting the main looper run,
    // so replies already waiting there are handled only after the step.

    /** The user leaves the screen: it pauses, stops and is destroyed, and its fragments detach. */
    protected static void leave(Activity a) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
    }

    /** The user sends the app to the background: the screen pauses, saves its state and stops. */
    protected static void background(Activity a) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnSaveInstanceState(a, new Bundle());
        i.callActivityOnStop(a);
    }

    /** The user comes back to the screen sent to the background. */
    protected static void foreground(Activity a) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnRestart(a);
        i.callActivityOnStart(a);
        i.callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the step, then waits until the server has answered each request the step sent. The
     * app has not handled the replies yet: they wait on the main looper for the next idle. Replies
     * to earlier requests are handled first, so none of them is left for that idle. A step whose
     * request a worker thread posts back is helped on one main-looper task at a time, up to the
     * task that queues it.
     */
    protected static void answeredNotHandled(Runnable step) {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        Set<Request<?>> open = ConcurrentHashMap.newKeySet();
        java.util.concurrent.atomic.AtomicBoolean queued = new java.util.concurrent.atomic.AtomicBoolean();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
                queued.set(true);
            }
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) open.remove(request);
        };
        waitFor("the earlier requests' replies", unfinished::isEmpty);
        queue.addRequestEventListener(listener);
        try {
            step.run();
            runTasksUntil("the step's request", queued::get);
            long deadline = System.currentTimeMillis() + 30_000;
            while (!open.isEmpty()) {
                assertTrue("timed out waiting for the server's answers", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            queue.removeRequestEventListener(listener);
        }
    }

    /** Takes the step and leaves the screen once the server has answered; the replies are handled after, with no screen left to show them on. */
    protected static void leaveBeforeTheReplies(Activity screen, Runnable step) {
        answeredNotHandled(step);
        leave(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper one task at a time, as worker threads post them, until the condition holds. */
    protected static void runTasksUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server goes down: requests fail as on a lost connection, until serverUp. */
    protected void serverDown() {
        server.stop();
    }

    /** Until serverUp, every request is answered with this body, as by a broken server. */
    protected void serverAnswers(String body) {
        serverHolds(200, body).countDown();
    }

    /** Until serverUp, every request waits for the latch, then gets the status code and the body (none when empty). */
    protected CountDownLatch serverHolds(int code, String body) {
        CountDownLatch release = new CountDownLatch(1);
        serverDown();
        try {
            broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort()), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        broken.createContext("/", ex -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        broken.start();
        return release;
    }

    /** Lets the main looper run until every reply (or error) on its way has been handled. */
    protected static void handleReplies() {
        waitFor("the replies", unfinished::isEmpty);
    }

    /** A page in place of JSON, then JSON with a status the app does not know: each load that gets one ends its refresh. */
    protected void assertBrokenAnswersEndTheRefresh(SwipeRefreshLayout swipe, Runnable load) {
        for (String answer : new String[]{"<html><body>Service unavailable</body></html>", "{\"status\":\"pending\"}"}) {
            serverAnswers(answer);
            load.run();
            waitFor("the refresh to end on " + answer, () -> !swipe.isRefreshing());
            serverUp();
        }
    }

    /** The server comes back with the state it had. */
    protected void serverUp() {
        if (broken != null) broken.stop(0);
        broken = null;
        server = StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort(),
                server.state());
    }

    /** Starts the activity the previous one started, as Android would. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, next != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through SignIn as a user would and returns the home screen it opens. */
    protected Activity logIn(String mobile, String password) {
        SignIn signIn = start(SignIn.class, null);
        type(signIn, R.id.mobilenumber, mobile);
        type(signIn, R.id.password, password);
        click(signIn, R.id.loginBtn);
        waitFor("login", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        return follow(signIn);
    }

    /** Logs the retailer in and opens the Settings tab of the grid home. */
    protected Activity retailerSettings() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        home.findViewById(R.id.navigation_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps a home grid tile by its label. */
    protected static void tapTile(Activity home, int gridId, String label) {
        GridView grid = home.findViewById(gridId);
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idleFor(50);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Taps a home grid tile by its label and returns the screen it opens. */
    protected Activity openTile(Activity home, int gridId, String label) {
        tapTile(home, gridId, label);
        return follow(home);
    }

    /** Selects a drawer item as a tap on it would. */
    protected static void drawer(Activity a, int itemId) {
        NavigationView nav = a.findViewById(R.id.navigation);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idleFor(50);
    }

    protected static void selectTab(Activity a, int position) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        waitFor("the tabs", () -> tabs.getTabCount() > position);
        tabs.getTabAt(position).select();
        idleFor(50);
    }

    /** Lets the pager's page change animation run to its end, as frames would on a device. */
    protected static void settle(ViewPager pager) {
        idleFor(1000);
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first fragment of that type anywhere in the activity (tab pages too), once it has its view. */
    protected static <T extends Fragment> T fragment(Activity a, Class<T> type) {
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
        waitFor(type.getSimpleName(), () -> findFragment(fm, type) != null);
        return findFragment(fm, type);
    }

    private static <T extends Fragment> T findFragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = f.isAdded() ? findFragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    // ---- views ----

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** True when the view is there and shows (it and all its parents visible). */
    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** True when a shown TextView of the activity's window (a Snackbar's too) holds exactly this text. */
    protected static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The first view of that type in the tree (the text field of a search box, say). */
    protected static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = findView(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The last view with that id in the tree (the newest of several snackbars, say), or null. */
    private static View last(View v, int id) {
        View found = v.getId() == id ? v : null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View inner = last(g.getChildAt(i), id);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** Taps a date field and picks the day in the date picker it opens. */
    protected static void pickDate(View field, LocalDate day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    // ---- lists ----

    /** The rows the list holds once it has laid them out (0 before). */
    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null || list.getChildCount() == 0 ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at that position, scrolled into view (read it before the list scrolls again). */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(50);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", h);
        return h.itemView;
    }

    /** Scrolls to the last row, as a user reading down the list. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(50);
    }

    /**
     * The next page is asked for while the server is down: its footer goes, and once the server is
     * back the user scrolls up and down to the end again, which asks for the page again.
     */
    protected void loseTheNextPageThenScrollAgain(RecyclerView list, View footer) {
        serverDown();
        answeredNotHandled(() -> scrollToEnd(list));
        idleFor(50);
        assertFalse(footer.isShown());
        serverUp();
        list.scrollToPosition(0);
        idleFor(50);
        scrollToEnd(list);
    }

    /** The user scrolls what is on screen after the list was emptied: no old row is left to show. */
    protected static void assertNoRowsLeftToScroll(RecyclerView list) {
        idleFor(50);
        list.scrollBy(0, 2000);
        idleFor(50);
        assertEquals(0, list.getChildCount());
    }

    /** A pull-to-refresh gesture's outcome: the layout shows it refreshes and its listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        pull(swipe);
        idleFor(50);
    }

    /** The gesture alone, with nothing run after it on the main looper. */
    protected static void pull(SwipeRefreshLayout swipe) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- spinners ----

    /**
     * Picks the spinner row whose text is label, after a moment's look at the list as a user takes
     * (replies still on their way, such as a second load of the same list, land first).
     */
    protected static void select(Spinner spinner, String label) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idleFor(100);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(label(spinner, i))) {
                spinner.setSelection(i);
                idleFor(100);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    protected static String selected(Spinner spinner) {
        return label(spinner, spinner.getSelectedItemPosition());
    }

    /** The text a spinner row shows: an operator's name, a string, or the row's R.id.txt (saved records). */
    private static String label(Spinner spinner, int position) {
        Object item = spinner.getItemAtPosition(position);
        if (item instanceof ServiceProviderModel) return ((ServiceProviderModel) item).getName();
        if (item instanceof CharSequence) return item.toString();
        return text(spinner.getAdapter().getView(position, null, spinner), R.id.txt);
    }

    /**
     * Robolectric calls a spinner's OnItemSelectedListener inside setSelection, before the spinner
     * has laid out its selected view; on a device the call comes after layout, and the settings
     * screen's listener reads that view. The tests that open settings ask for the device's order.
     */
    protected static void realSpinnerSelection(boolean on) {
        if (on) {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        } else {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    // ---- dialogs ----

    /** The newest alert dialog still on screen (progress dialogs aside), or null. */
    protected static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Waits for an alert dialog on top of the others (no progress dialog over it: an older alert,
     * such as a home screen's notice, does not count while a request is out) and returns it.
     */
    protected static AlertDialog waitForAlert(String what) {
        waitFor(what, () -> top() instanceof AlertDialog);
        return (AlertDialog) top();
    }

    /** The newest dialog still on screen, or null. */
    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** Waits for an alert dialog on screen whose message contains the text and returns it. */
    protected static AlertDialog waitForAlertSaying(String text) {
        waitFor("an alert saying " + text, () -> alert() != null && message(alert()).contains(text));
        return alert();
    }

    protected static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The message of a dialog (empty when it has none). */
    protected static String message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog and lets its listener run (it runs from a posted message). */
    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void confirm(AlertDialog d) {
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    /** The message of the progress dialog on screen (a request is out), or null while none shows. */
    protected static String progressMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof ProgressDialog && d.isShowing()) return String.valueOf(shadowOf((ProgressDialog) d).getMessage());
        }
        return null;
    }

    // ---- snackbars ----

    /** The text of the newest snackbar shown in the activity, or null while none shows. */
    protected static String snackbar(Activity a) {
        View v = last(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Waits until a snackbar shows and its text passes the check (one shows only after the one before it has animated out). */
    protected static void waitForSnackbar(Activity a, Predicate<String> check) {
        waitFor("the snackbar", () -> snackbar(a) != null && check.test(snackbar(a)));
    }

    /** Taps the action of the newest snackbar. */
    protected static void clickSnackbarAction(Activity a) {
        last(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the stand-in's state ----

    protected State.User user(String mobile) {
        return server.state().userByMobile(mobile);
    }

    protected State.User retailer() {
        return user(State.RETAILER_MOBILE);
    }

    /** The retailer's main wallet. */
    protected BigDecimal balance() {
        return balance(State.RETAILER_MOBILE);
    }

    protected BigDecimal balance(String mobile) {
        return server.state().balance(user(mobile), State.WALLET_MAIN);
    }

    /** The retailer's last transaction, or null. */
    protected State.Txn lastTxn() {
        List<State.Txn> txns = server.state().txns(retailer());
        return txns.isEmpty() ? null : txns.get(txns.size() - 1);
    }

    protected List<ReportEndpoints.Complaint> complaints() {
        State st = server.state();
        synchronized (st) {
            return new ArrayList<>(st.area(ReportEndpoints.Data.class, ReportEndpoints.Data::new).complaints);
        }
    }

    protected static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(new BigDecimal(expected).setScale(2), actual);
    }
}
