package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.standin.State;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;

/** Steps shared by the wallet, fund request and bank screens' tests. */
abstract class FundScreensTest extends AppTest {

    /** Taps a home grid tile by its label and returns the screen it opens. */
    protected Activity tile(Activity home, int gridId, String label) {
        GridView grid = home.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                return follow(home);
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Lets the pager's page change animation run to its end, as frames would on a device. */
    protected static void settle(ViewPager pager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The root view of the page of the given class in the activity's tab host. */
    protected static View page(Activity a, Class<? extends Fragment> type) {
        Fragment tabs = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.containerView);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** A pull-to-refresh gesture's outcome: the layout's refresh listener runs. */
    protected static void pull(SwipeRefreshLayout swipe) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static AlertDialog alert(String what) {
        waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static EditText edit(View v, int index) {
        int[] left = {index};
        EditText e = findEdit(v, left);
        if (e == null) throw new AssertionError("no text field " + index);
        return e;
    }

    private static EditText findEdit(View v, int[] left) {
        if (v instanceof EditText && left[0]-- == 0) return (EditText) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i), left);
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Rows the list shows once laid out on a phone-sized screen. */
    protected static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getItemCount() == 0 ? 0 : list.getChildCount();
    }

    protected static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The snackbar's text, or null while none shows. */
    protected static String snackbar(Activity a) {
        TextView t = a.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    protected BigDecimal balance(String mobile) {
        State st = server.state();
        return st.balance(st.userByMobile(mobile), State.WALLET_MAIN);
    }

    protected static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(new BigDecimal(expected).setScale(2), actual);
    }
}
