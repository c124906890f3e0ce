/*
 * Shows customer care contacts. On creation it fetches the support email, the phone text and a
 * chat number from the BANK_DETAILS endpoint while a non-cancellable progress dialog is shown. The
 * chat card and the mail card then hand those values to other apps through intents. The fields are
 * filled only by a success reply, so a tap made before that reply uses the initial values: an
 * empty email and a null chat number.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.google.android.material.snackbar.Snackbar;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCustomerCare extends Fragment {

    private CardView whatsapp,call,mail;
    PrefManager prefManager;
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced by the reply's "email" value.
     */
    private String email = "";
    private String contact = "";
    /**
     * Stays null until a success reply stores the reply's "whatsapp" value.
     */
    private String whatsapp_num;
    private TextView phoneText;
    private String TAG= "FragmentCustomerCare";
    public FragmentCustomerCare(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.customer_care_fragment,container,false);
        whatsapp=(CardView)view.findViewById(R.id.whatsapp_message_card);
        prefManager=new PrefManager(requireActivity());
        call=(CardView)view.findViewById(R.id.call_rajancare_card);
        phoneText = view.findViewById(R.id.phoneText);
        mail=(CardView)view.findViewById(R.id.mailus_card);
        progressDialog = new ProgressDialog(requireActivity());
        // Runs before the click listeners are set. The cards read the fields when tapped, so each
        // tap uses whatever the reply has stored by then.
        getBankDetails();

        whatsapp.setOnClickListener((View.OnClickListener) new View.OnClickListener()  {
            public void onClick(View view){
                String toNumber = whatsapp_num;
                PackageManager packageManager = requireActivity().getPackageManager();
                Intent i = new Intent(Intent.ACTION_VIEW);

                try {
                    String message = "";
                    // The message is empty, so the encoded text parameter is empty.
                    // URLEncoder.encode declares UnsupportedEncodingException, which the generic
                    // catch covers.
                    String url = "https://api.whatsapp.com/send?phone="+ toNumber +"&text=" + URLEncoder.encode(message, "UTF-8");
                    // Limiting the intent to the com.whatsapp package makes resolveActivity return
                    // null when that app is absent, and in that case the tap does nothing.
                    i.setPackage("com.whatsapp");
                    i.setData(Uri.parse(url));
                    if (i.resolveActivity(packageManager) != null) {
                        requireActivity().startActivity(i);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mail.setOnClickListener((View.OnClickListener) new View.OnClickListener()  {
            public void onClick(View view){
                try {
                    // Opens a mail app addressed to the stored email. If no app handles mailto,
                    // the ActivityNotFoundException is caught and the tap does nothing.
                    Intent Email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
                    Email.putExtra(Intent.EXTRA_SUBJECT, "");
                    Email.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Email);
                } catch (ActivityNotFoundException ex) {
                    // no mail client installed
                }
            }
        });
        return view;
    }

    /**
     * Shows the dialog and posts the app's token, version code, app_token and user_mob. The dialog
     * is dismissed on a network error and on any reply handled after the activity check. Only a
     * "success" status stores the contact fields.
     */
    private void getBankDetails() {
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().BANK_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getBankDetails onResponse: " + response);
                // A reply that comes after the screen was left has no screen to show it on.
                if (getActivity() == null) return;
                hideDialog();
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.optString("status");
                    if ("success".equals(status)) {
                        JSONArray jsonArray = (JSONArray) obj.get("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String name = jsonObject.getString("name");
                            String b_acc_number = jsonObject.getString("bankaccountdetails");
                        }

                        // optString returns an empty string for an absent key, so a missing
                        // contact value becomes "" instead of throwing.
                        email = obj.optString("email");
                        contact = obj.optString("contact");
                        whatsapp_num = obj.optString("whatsapp");

                        // Html.fromHtml renders markup in the contact text; for example, a <br>
                        // tag puts the rest of the text on a new line.
                        phoneText.setText(Html.fromHtml(contact));

                    } else if ("failed".equals(status)){
                        // An indefinite snackbar stays on screen until the user taps Okay.
                        Snackbar snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),obj.getString("message"), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("Okay", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hideDialog();
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.APP_VALUE);
                String version_code= Utility.getVersionCode(requireActivity());
                params.put("version_code", version_code);
                String app_token=getResources().getString(R.string.def_token);
                params.put("app_token", app_token);
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_bank");

    }

    /**
     * The isShowing guards let show and dismiss be called more than once without harm.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }



}
