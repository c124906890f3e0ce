/*
 * Registers complaints on the form tab of the complaints screen and reads them back. A retailer
 * files one from the grid, and the form stops an empty title or description before any request is
 * sent. A distributor's complaint is then answered on the server and shown with its status on the
 * list tab. A list reply that comes after the screen is left must not crash. typesLoaded waits for
 * the five complaint types from the server before any form is filled.
 */
package com.b2b.impm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.b2b.impm.Fragments.ComplaintRegisterFragment;
import com.b2b.impm.Fragments.ViewComplaintFragment;
import com.b2b.impm.standin.ReportEndpoints;
import com.b2b.impm.standin.State;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;


/** Registering a complaint and viewing the complaints. */
public class ComplaintTest extends AppTest {

    @Test
    public void aRetailerRegistersAComplaintFromTheGrid() {
        Activity home = logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD);
        Activity screen = openTile(home, R.id.gridView5, "Complaints");
        View form = typesLoaded(screen);

        ((Spinner) form.findViewById(R.id.typeSpinner)).setSelection(1);   // Bill payment
        type(form, R.id.complaintTitleText, "EB bill not updated");
        type(form, R.id.complaintDescText, "Paid yesterday, the board still shows it due");
        form.findViewById(R.id.complainRegBtn).performClick();

        waitFor("the server's answer", () -> snackbar(screen) != null);
        // The ticket number is 1 because this is the first complaint stored on the server.
        assertEquals("Complaint registered. Your ticket number is 1", snackbar(screen));
        // The complaint is read from the server's own records, so the type, title and comments are
        // checked exactly as they were sent.
        ReportEndpoints.Complaint k = complaints().get(0);
        assertEquals("Bill payment", k.type);
        assertEquals("EB bill not updated", k.title);
        assertEquals("Paid yesterday, the board still shows it due", k.comments);
    }

    @Test
    public void anEmptyTitleOrCommentIsRefusedByTheForm() {
        Activity screen = openTile(logIn(State.RETAILER_MOBILE, State.RETAILER_PASSWORD),
                R.id.gridView5, "Complaints");
        View form = typesLoaded(screen);
        TextInputLayout title = form.findViewById(R.id.titleLayout);
        TextInputLayout desc = form.findViewById(R.id.descLayout);

        type(form, R.id.complaintDescText, "No title given");
        form.findViewById(R.id.complainRegBtn).performClick();
        // A description without a title is stopped on the title, and its error text is shown on
        // the title's layout.
        assertEquals("Enter the complaint title", String.valueOf(title.getError()));

        type(form, R.id.complaintTitleText, "Title only");
        // A single space counts as an empty description. Now that a title is given, the title's
        // error clears and the description's error is set instead.
        type(form, R.id.complaintDescText, " ");
        form.findViewById(R.id.complainRegBtn).performClick();
        assertNull(title.getError());
        assertEquals("Enter the complaint description", String.valueOf(desc.getError()));

        // Gives any stray request time to reach the server, so the empty complaint list proves
        // that neither click sent one.
        idleFor(50);
        assertTrue(complaints().isEmpty());
        assertNull(snackbar(screen));
    }

    @Test
    public void aDistributorViewsHisComplaintsWithTheirStatus() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.ComplaintsMenu);
        Activity screen = follow(home);
        View form = typesLoaded(screen);
        type(form, R.id.complaintTitleText, "Fund transfer delayed");
        type(form, R.id.complaintDescText, "Transfer to a retailer is pending");
        form.findViewById(R.id.complainRegBtn).performClick();
        waitFor("the server's answer", () -> snackbar(screen) != null);
        // The office answers it.
        ReportEndpoints.Complaint k = complaints().get(0);
        // The reply fields are set under the server state's lock, the same lock the other tests
        // hold when they touch that state.
        synchronized (server.state()) {
            k.status = "solved";
            k.replyDate = "18-12-2026 10:00:00";
            k.remarks = "Transfer completed";
        }

        selectTab(screen, 1);
        ViewComplaintFragment view = fragment(screen, ViewComplaintFragment.class);
        // The list tab loads on a pull, so it picks up the status, reply date and remarks set
        // above.
        pullToRefresh(view.getView().findViewById(R.id.swipeRefresh));
        RecyclerView list = view.getView().findViewById(R.id.usersListRecycler);
        waitFor("the row", () -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("Fund transfer delayed", text(row, R.id.titleText));
        assertEquals("Transfer to a retailer is pending", text(row, R.id.descText));
        assertEquals("solved", text(row, R.id.compStatus));
        assertEquals("Transfer completed", text(row, R.id.compreply));
    }

    @Test
    public void aComplaintListRefusedAfterTheScreenIsLeftIsDroppedWithoutACrash() {
        Activity home = logIn(State.DISTRIBUTOR_MOBILE, State.DISTRIBUTOR_PASSWORD);
        drawer(home, R.id.ComplaintsMenu);
        // The next request is held until release is counted down, and is then answered with status
        // 200 and a failed body.
        java.util.concurrent.CountDownLatch release = serverHolds(200, "{\"status\":\"failed\",\"message\":\"No complaints found\"}");
        Activity screen = follow(home);
        SwipeRefreshLayout swipe = fragment(screen, ViewComplaintFragment.class).getView().findViewById(R.id.swipeRefresh);
        waitFor("the list's request", swipe::isRefreshing);
        // The screen is left while the list request is still held, so the refusal arrives when
        // there is no screen left.
        leave(screen);
        release.countDown();
        handleReplies();   // the refusal, with no screen left to show it on
    }

    /** The complaint form, once the types have come from the server. */
    private static View typesLoaded(Activity screen) {
        View form = fragment(screen, ComplaintRegisterFragment.class).getView();
        waitFor("complaint types", () -> {
            Spinner s = form.findViewById(R.id.typeSpinner);
            // Five is the number of types the server sends, and a smaller count means the spinner
            // is not filled yet.
            return s.getAdapter() != null && s.getAdapter().getCount() == 5;
        });
        return form;
    }
}
