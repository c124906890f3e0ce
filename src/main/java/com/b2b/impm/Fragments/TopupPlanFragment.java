/*
 * Lists recharge plans for an operator and circle that arrive in the host activity's intent, and
 * hands back the amount of a tapped plan. onCreateView reads the IDs and posts a view_plans
 * request. The response handler keeps only entries named "Topup" and adds them as PlanModel rows
 * to the list PlanAdapter holds. RecyclerTouchListener uses a GestureDetector to turn taps into
 * ClickListener calls with the child's position. A tap sets result code 5 with an "amount" extra
 * and finishes the activity.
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

public class TopupPlanFragment extends Fragment{
    RecyclerView recyclerView;
    private List<PlanModel> planModels;
    private PrefManager prefManager;
    /**
     * Stays null when the intent has no extras or no circleMasterID; getParams then omits the
     * circle parameter.
     */
    String circleID;
    private PlanAdapter adapter;
    /**
     * Defaults to 0 when there are no extras, and Bundle.getInt also returns 0 for a missing
     * opMasterID key.
     */
    int operatorID;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plans, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.plansRecyclerView);
        prefManager = new PrefManager(getContext());
        planModels = new ArrayList<>();
        adapter = new PlanAdapter(this,planModels);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(requireActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The tap position indexes planModels directly, which matches the list order
                // because the adapter shows this same list.
                String aMount=planModels.get(position).getAmount();

                Intent intent = new Intent();
                intent.putExtra("amount", aMount);
                // The launching activity gets result code 5 and reads the plan amount as a String
                // from the "amount" extra.
                requireActivity().setResult(5, intent);
                requireActivity().finish();


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        Bundle bundle = requireActivity().getIntent().getExtras();
        if (bundle != null) {

            operatorID = bundle.getInt("opMasterID");
            circleID=bundle.getString("circleMasterID");

        }
        // The request is sent even without extras; then operator_id is "0" and no circle is sent.
        prepareTopup(operatorID,circleID);

        return view;
    }

    private void prepareTopup(final int oPID, final String cirID) {


        URLS url=new URLS();


        String operatorCheckLink=url.operatorCheckLinkReal;


        StringRequest strReq = new StringRequest(Request.Method.POST,
                operatorCheckLink, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Plan List Response1",response);
                JSONObject mainObject = null;
                try {
                    mainObject = new JSONObject(response);

                        // ALL_RECHARGE_PLANS must be a JSON array. A missing key, or any entry
                        // lacking a field read below, raises JSONException and stops the loop,
                        // keeping the plans added so far.
                        JSONArray jsonArray = (JSONArray) mainObject.get("ALL_RECHARGE_PLANS");
                        for (int i=0;i<jsonArray.length();i++){
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Exact, case-sensitive match, so entries with any other name are
                            // skipped without error.
                            if((jsonObject.getString("name")).equals("Topup")){
                                // The "talktime" value goes into the local named description and
                                // "description" into desc. PlanModel receives amount, validity,
                                // desc and then talktime.
                                String description=jsonObject.getString("talktime");
                                String status=jsonObject.getString("status");
                                String amount=jsonObject.getString("amount");
                                String validity=jsonObject.getString("validity");
                                String desc=jsonObject.getString("description");
                                PlanModel planModel = new PlanModel(amount,validity,desc,description);

                                planModels.add(planModel);
                                adapter.notifyDataSetChanged();
                            }

                        }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Request errors are logged and reported to the user, and the list stays empty.
                VolleyLog.d("Error", error.getMessage());
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Unable to load plans", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            /**
             * POST parameters of the plan request
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("req_type", "view_plans");
                params.put("operator_id", String.valueOf(oPID));
                // circle is added only when circleMasterID was present.
                if (cirID != null) {
                    params.put("circle", cirID);
                }
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());

                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "topup");


    }
    /**
     * Reports taps and long presses on RecyclerView children without consuming any touch events.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returning true makes onTouchEvent return true on the release of a tap,
            // which is the signal onInterceptTouchEvent acts on. Scrolls and flings return false
            // and are not reported.
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press is resolved to the child under the press point. Presses on
                    // empty space report nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The child check runs first, so events outside any child are never fed to the
            // detector. A tap is reported with the position of the child it landed on.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Always false, so the RecyclerView still receives every event and scrolls normally.
            return false;

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Callback for RecyclerTouchListener, given the touched child view and its position in the
     * list.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
