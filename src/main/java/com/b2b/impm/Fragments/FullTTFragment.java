/*
 * onCreateView wires an empty plan list to the adapter, reads the operator and circle from the
 * host activity's intent and starts one POST. The response listener appends matching plans to that
 * same list and refreshes the adapter, and a tap reads the amount back from it. Subclasses change
 * the filter and the request tag together by overriding planName().
 */
package com.b2b.impm.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

/**
 * The "Full TT" tab of PlansFragment: plans for the operator and circle passed in the host activity's
 * intent. Tapping a plan returns its amount to the caller and finishes the activity. The 3G and 2G
 * tabs are this with their own plan name.
 */
public class FullTTFragment extends Fragment {
    RecyclerView recyclerView;
    private List<PlanModel> planModels;
    private PrefManager prefManager;
    String circleID;
    private PlanAdapter adapter;
    /**
     * Stays 0 when the intent carries no "opMasterID" int.
     */
    int operatorID;

    /** The "name" of the ALL_RECHARGE_PLANS entries this tab lists. */
    protected String planName() {
        // Also used as the request's queue tag, so each tab's pending request can be cancelled by
        // its own name.
        return "Full TT";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plans, container, false);
        recyclerView = view.findViewById(R.id.plansRecyclerView);
        prefManager = new PrefManager(getContext());
        planModels = new ArrayList<>();
        // The adapter receives this exact list object, so rows added later in the response show up
        // after notifyDataSetChanged; assigning a new list here would detach it from the adapter.
        adapter = new PlanAdapter(this, planModels);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new TopupPlanFragment.RecyclerTouchListener(requireActivity(), recyclerView, new TopupPlanFragment.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes planModels, which only the response fills; until it arrives
                // the list is empty and there is no row to tap.
                String aMount = planModels.get(position).getAmount();

                Intent intent = new Intent();
                intent.putExtra("amount", aMount);
                // Result code 5 with an "amount" extra is what MobileRechargeFragment reads.
                requireActivity().setResult(5, intent);
                requireActivity().finish();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Values come from the activity intent, as in TopupPlanFragment.
        Bundle bundle = requireActivity().getIntent().getExtras();
        // With no extras, operatorID stays 0 and circleID stays null, and the request is still
        // sent.
        if (bundle != null) {

            operatorID = bundle.getInt("opMasterID");
            circleID = bundle.getString("circleMasterID");

        }
        // Runs on every onCreateView with a fresh list, so a recreated view fetches the plans
        // again.
        preparePlans(operatorID, circleID);

        return view;
    }

    /**
     * Posts a view_plans request and keeps the entries of ALL_RECHARGE_PLANS whose "name" is
     * exactly planName().
     */
    private void preparePlans(final int oPID, final String cirID) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().operatorCheckLinkReal, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Plan List Response", response);
                try {
                    JSONObject mainObject = new JSONObject(response);

                    // A missing key throws JSONException, caught below, and the list stays empty.
                    JSONArray jsonArray = (JSONArray) mainObject.get("ALL_RECHARGE_PLANS");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The match is exact and case-sensitive: an entry named "full tt" is
                        // skipped by this tab.
                        if ((jsonObject.getString("name")).equals(planName())) {
                            // All five keys are required; a missing one throws, ends the loop and
                            // keeps the plans already added.
                            String talktime = jsonObject.getString("talktime");
                            String status = jsonObject.getString("status");
                            String amount = jsonObject.getString("amount");
                            String validity = jsonObject.getString("validity");
                            String desc = jsonObject.getString("description");
                            // Arguments follow PlanModel's order (amount, validity, description,
                            // talktime), not the order they were read in.
                            PlanModel planModel = new PlanModel(amount, validity, desc, talktime);

                            planModels.add(planModel);
                            adapter.notifyDataSetChanged();
                        }

                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; the screen keeps whatever rows were added
                    // before the error.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, so the user sees an empty list with no message.
                VolleyLog.d("Error", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these when it builds the form body, so the values are read at
                // that moment, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("req_type", "view_plans");
                // Sent as decimal text, e.g. operator 12 becomes "12".
                params.put("operator_id", String.valueOf(oPID));
                params.put("circle", cirID);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, planName());

    }
}
