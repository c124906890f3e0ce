package com.b2b.impm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.b2b.impm.standin.ReportEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the report, complaint and support tests share: taps, lists, dialogs as a user meets them. */
public abstract class JobSteps extends AppTest {

    List<ReportEndpoints.Complaint> complaints() {
        State st = server.state();
        synchronized (st) {
            return new ArrayList<>(st.area(ReportEndpoints.Data.class, ReportEndpoints.Data::new).complaints);
        }
    }

    /** Taps the grid tile with that label on the retailer's grid home and returns the screen it opens. */
    Activity tile(Activity home, int gridId, String label) {
        GridView grid = home.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                idle();
                return follow(home);
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Selects a drawer item as a tap on it would. */
    static void drawer(Activity a, int itemId) {
        NavigationView nav = a.findViewById(R.id.navigation);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void selectTab(Activity a, int position) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        until("the tabs", () -> tabs.getTabCount() > position);
        tabs.getTabAt(position).select();
        idle();
    }

    /** The first fragment of that type anywhere in the activity, once it has its view. */
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        until(type.getSimpleName(), () -> find(a.getSupportFragmentManager(), type) != null);
        return find(a.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Pulls the list of a fragment's view down, as a user refreshes it. */
    static void pull(View fragmentView) {
        SwipeRefreshLayout swipe = fragmentView.findViewById(R.id.swipeRefresh);
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Waits for the list to hold that many rows. */
    static void rows(RecyclerView list, int count) {
        until(count + " rows", () -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    }

    /** The row at that position, scrolled into view (read it before the list scrolls again). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", h);
        return h.itemView;
    }

    /** Scrolls to the last row, as a user reading down the list. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    /** As waitFor, letting the main looper's clock run (frames, animations, delayed posts). */
    static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /** Taps a date field and picks the day in the date picker it opens. */
    static void pickDate(View field, LocalDate day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs what is due on the main looper, frames included. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the snackbar showing in the activity, or null. */
    static String snackbarText(Activity a) {
        View v = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : text(v);
    }
}
