/*
 * Lists the recharge plans whose "name" is "Other" for an operator and circle taken from the
 * launching Intent, and returns the amount of a tapped plan to the calling activity. onCreateView
 * wires a PlanAdapter to the planModels list, registers a RecyclerTouchListener that turns taps
 * into ClickListener calls, and then starts prepareTopup. That POST request fills the same list
 * asynchronously and notifies the adapter, so the list shows empty until the reply is parsed. A
 * tap sets result code 5 with an "amount" extra and finishes the activity.
 */
package com.b2b.impm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.PlanAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.PlanModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPlanFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Shared with the adapter: items the response handler adds here appear after
     * notifyDataSetChanged.
     */
    private List<PlanModel> planModels;
    private PlanAdapter adapter;
    int operatorID;
    String circleID;
    private PrefManager prefManager;

    public OtherPlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_plans, container, false);
        recyclerView = view.findViewById(R.id.plansRecyclerView);
        prefManager = new PrefManager(getContext());
        // Replaced each time the view is created, so a recreated view starts empty instead of
        // appending to earlier results.
        planModels = new ArrayList<>();
        adapter = new PlanAdapter(this,planModels);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(requireActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // position comes from getChildPosition of the tapped row and indexes the same list
                // the adapter shows.
                String amount = planModels.get(position).getAmount();

                Intent data = new Intent();
                data.putExtra("amount",amount);
                // Callers find the chosen amount in the "amount" extra when the result code is 5.
                requireActivity().setResult(5,data);
                requireActivity().finish();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Without extras, operatorID stays 0 and circleID stays null, and prepareTopup sends those
        // values.
        Bundle b = requireActivity().getIntent().getExtras();
        if (b != null) {
            operatorID = b.getInt("opMasterID");
            circleID = b.getString("circleMasterID");
        }

        prepareTopup(operatorID,circleID);

        return view;
    }


    /**
     * Detects taps and long presses on rows without consuming touch events, so scrolling and the
     * rows' own handling continue as normal.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private OtherPlanFragment.ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OtherPlanFragment.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    // Returning true makes gestureDetector.onTouchEvent report a single-tap
                    // release as handled, and that report is what triggers onClick in
                    // onInterceptTouchEvent.
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                    // Long presses come from the detector's own callback rather than from
                    // onInterceptTouchEvent, using the row under the press point.
                    View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // The click fires only when a row lies under the touch, a listener exists and the
            // detector reports the event handled, as it does on the release of a single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, recyclerView.getChildPosition(child));
            }
            // Always false, so the RecyclerView keeps handling the gesture itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Queues a "view_plans" POST tagged "topup"; the reply arrives later in the listener below,
     * after onCreateView has returned.
     */
    private void prepareTopup(final int opMasterId, final String circle) {

        String otherParam = new URLS().operatorCheckLinkReal;
        final String DUMMY_API_CALL = "topup";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                otherParam, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONArray msgArray;
                JSONObject jObj;
                Log.d("Plan List Response",response);
                try {
                    jObj = new JSONObject(response);
                   // A missing or non-array "ALL_RECHARGE_PLANS" throws JSONException, which is
                   // caught below and leaves the list unchanged.
                   msgArray = (JSONArray) jObj.get("ALL_RECHARGE_PLANS");
                   for (int i = 0; i < msgArray.length(); i++) {
                       JSONObject mesge = msgArray.getJSONObject(i);

                       // The match is exact and case-sensitive, so only entries named "Other" are
                       // kept.
                       if(mesge.getString("name").equals("Other")) {

                           String amount = mesge.getString("talktime");
                           String status = mesge.getString("status");
                           String rs = mesge.getString("amount");
                           String validity = mesge.getString("validity");
                           String description = mesge.getString("description");

                           // The reply's "amount" goes in as the first constructor argument and
                           // "talktime" as the fourth.
                           PlanModel planModel = new PlanModel(rs, validity, description, amount);

                           planModels.add(planModel);
                           // Notified after each plan is added, so if a later entry lacks a field,
                           // the plans already added stay shown.
                           adapter.notifyDataSetChanged();
                       }
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors are only logged, and the list stays as it was.
                VolleyLog.d("Error", error.getMessage());
            }
        }) {

            // Volley calls this while building the request body, so the fragment must still be
            // attached then for requireActivity and getResources to work.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("req_type", "view_plans");
                params.put("operator_id", String.valueOf(opMasterId));
                params.put("circle", circle);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, DUMMY_API_CALL);

    }
}
