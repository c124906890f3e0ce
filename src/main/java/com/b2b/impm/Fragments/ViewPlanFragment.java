/*
 * Shows a list of mobile plans fetched from the server and hands the chosen plan's amount back to
 * the host activity. onCreateView creates a fresh planModels list and a PlanAdapter over that same
 * list. It reads the operator and number from the activity's intent, then starts preparePlans. The
 * Volley reply appends to planModels and notifies the adapter, so the click handler finds each row
 * at the same index in that list. reqType() is the one value subclasses change; it is sent as
 * "req_type" and also used as the request's queue tag.
 */
package com.b2b.impm.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
 * The "Plans" tab of PlansApiFragment: mobile plans when the operator lookup named no
 * "freecharge" plan source.
 * The operator ("op_name", the service provider id) and the mobile number ("mobile") come from
 * the host activity's intent. Tapping a plan returns its amount to the caller and finishes the
 * activity.
 */
public class ViewPlanFragment extends Fragment {

    /** What this tab asks operatorCheckLinkReal for; the DTH tabs ask for their own lists. */
    protected String reqType() {
        return "mobile_plans";
    }
    RecyclerView recyclerView;
    /**
     * Filled only by the server reply and read by index in the click handler; the adapter shows
     * this same list object, so rows and entries stay in step.
     */
    private List<PlanModel> planModels;
    private PrefManager prefManager;
    private PlanAdapter adapter;
    String operatorID, mobile;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plans, container, false);
        recyclerView = view.findViewById(R.id.plansRecyclerView);
        prefManager = new PrefManager(getContext());
        planModels = new ArrayList<>();
        // The adapter receives the list itself, not a copy made here, which is why adding to
        // planModels and calling notifyDataSetChanged is enough to show new rows.
        adapter = new PlanAdapter(this, planModels);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Only single taps act; the long-press callback is empty.
        recyclerView.addOnItemTouchListener(new TopupPlanFragment.RecyclerTouchListener(requireActivity(), recyclerView, new TopupPlanFragment.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // position is the adapter row, which is also the index into planModels because the
                // adapter displays this list.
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

        // With no extras, operatorID and mobile stay null and are still passed to preparePlans.
        Bundle bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {

            operatorID = bundle.getString("op_name");
            mobile = bundle.getString("mobile");

        }
        // A new request is sent each time the view is created. planModels was recreated above, so
        // rows from an earlier view are not kept.
        preparePlans(operatorID, mobile);

        return view;
    }

    /**
     * Posts a reqType() request. On "success", "message" is the array of plans; otherwise it is the
     * text shown in the toast.
     */
    private void preparePlans(final String opID, final String number) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().operatorCheckLinkReal, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Plan List Response", response);
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                try {
                    JSONObject mainObject = new JSONObject(response);

                    // getString throws JSONException when "status" is absent; the catch below
                    // handles it, and no toast is shown.
                    if ("success".equals(mainObject.getString("status"))) {
                        JSONArray jsonArray = (JSONArray) mainObject.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A plan missing any of the four keys throws here. The loop stops, and
                            // plans added before it stay in the list.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String amount = jsonObject.getString("amount");
                            String validity = jsonObject.getString("validity");
                            String desc = jsonObject.getString("description");
                            String talktime = jsonObject.getString("talktime");
                            PlanModel planModel = new PlanModel(amount, validity, desc, talktime);

                            planModels.add(planModel);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // requireActivity is usable here because the getActivity check above
                        // returned early when the fragment was detached.
                        Toast.makeText(requireActivity(), mainObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged, and the list keeps whatever was added
                    // before the failure.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are only logged; the list stays empty and the user
                // sees no message.
                VolleyLog.d("Error", error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley builds the form body from this map when it sends the request, so
                // requireActivity and getResources need the fragment to be attached at that point.
                Map<String, String> params = new HashMap<>();
                // The same value tags the request in the queue at the end of preparePlans.
                params.put("req_type", reqType());
                params.put("operator_id", opID);
                params.put("mobile", number);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };

        // The request is queued under the reqType() tag, so this tab's requests are grouped by the
        // plan type it asks for.
        AppController.getInstance().addToRequestQueue(strReq, reqType());

    }
}
