/*
 * Lets the signed-in user move money-transfer wallet funds to a downline user, or take funds back,
 * after picking that user from a searchable list. When the view is created, a background thread
 * checks connectivity. getUserList then posts to the user-list endpoint and fills three parallel
 * lists that setSpinner hands to the spinner. Picking a user wires the submit button. After input
 * checks and a confirm dialog, checkBalance fetches the caller's current balance and only then
 * calls doFundTransfer, which calls updateBalance when the server reports success. One
 * ProgressDialog is shared by every request through showDialog and hideDialog, and the type field
 * set by the segmented control picks the transaction code.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ComonModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.Model.UsersListModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.Comon;
import com.b2b.impm.helper.SQLiteHandler;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "ConstantConditions", "unused"})
public class FragmentMoneyFundtransfer extends Fragment {
    private static String TAG;

    TextInputLayout amountInputLayout;

    TextView amountTextView,uidTextView,balanceTextView,balanceText,dmrBalance;
    // usersLists, userID and phLists are parallel: index i in each holds the agency name, uid and
    // username of the same server row, and the spinner position is used as that index.
    ArrayList<String> usersLists, uidLists,phLists,userID;
    Spinner spinner2;
    SearchableSpinner userSpinner;
    UserDetails userDetails;
    Button submit;
    ComonModel comonModel;
    ArrayList<UsersListModel> users;
    Comon comon;
    RadioButton add,reverse;
    // type starts as "select" and is changed only by the segmented control, so a submit before any
    // choice maps to code 3, which is rejected with a toast.
    String type="select",username,userType;
    NavigationView navigationView;
    UsersListModel list;
    ProgressDialog progressDialog;
    PrefManager prefManager;
    SegmentedGroup mg;
    SQLiteHandler sqLiteHandler;

    public FragmentMoneyFundtransfer() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Several widgets (balance text, amount field, user spinner, uid text) are looked up on
        // the hosting activity rather than on this inflated view, so that layout must contain
        // those ids.
        View view= inflater.inflate(R.layout.fragment_money_fundtransfer,container,false);
        balanceText = (TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        comonModel = new ComonModel();
        comon = new Comon();
        navigationView =requireActivity().findViewById(R.id.navigation);
        View view1 = navigationView.getHeaderView(0);
        balanceTextView = view1.findViewById(R.id.rechargebalance);
        prefManager = new PrefManager(requireActivity());
        // userType is read once here; only the exact string "distributor" changes behaviour below.
        userType = prefManager.getUsertype();
        progressDialog = new ProgressDialog(requireActivity());;
        amountInputLayout = (TextInputLayout) requireActivity().findViewById(R.id.amountInputLayout);
        submit = (Button) view.findViewById(R.id.submitFund);
        mg = (SegmentedGroup) view.findViewById(R.id.radiobtnmoney);
        add = (RadioButton) view.findViewById(R.id.addMoney);
        reverse = (RadioButton) view.findViewById(R.id.reverseMoney);
        mg.setTintColor(Color.parseColor("#391856"), Color.parseColor("#FFFFFF"));
        sqLiteHandler = new SQLiteHandler(requireActivity());
        // The lists are recreated on every view creation, so a reload starts empty instead of
        // appending duplicate users to earlier entries.
        uidLists = new ArrayList<>();
        phLists = new ArrayList<>();
        usersLists = new ArrayList<>();
        users = new ArrayList<>();
        userID = new ArrayList<>();
        uidTextView = requireActivity().findViewById(R.id.userIDText);
        Log.d("Reading Name"," from Database");
        username = prefManager.S_USERNAME();
        // check connectivity off the main thread, then load the user list
        new Thread(new Runnable() {
            // Utility.getCode may do network I/O, which is why this check runs on a plain Thread;
            // results go back to the UI through runOnUiThread in updateUI or updateErrNetwork.
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // The fragment may already be detached when the thread starts; a null activity
                // ends the thread quietly.
                if (activity == null) return;
                boolean connection = Utility.isConnected(activity);
                int code = Utility.getCode(activity);
                // The list is loaded only when the device reports a connection and the probe
                // returns HTTP 200; any other code counts as a network error.
                if (connection && code==200) {
                    updateUI();
                } else {
                    updateErrNetwork();
                }
            }
        }).start();


        // Distributors see only the add option, so for them type can only become "addMoney" or
        // stay "select".
        if("distributor".equals(userType)){ reverse.setVisibility(View.GONE); }
        // Only the two known button ids change type; any other id leaves the previous value.
        mg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.addMoney:
                        type = "addMoney";
                        break;
                    case R.id.reverseMoney:
                        type = "reverseMoney";
                        break;
                }
            }
        });

        return view;
    }

    // Toasts must be shown on the main thread, so the message is posted with runOnUiThread and
    // skipped if the fragment has lost its activity.
    private void updateErrNetwork() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Switches back to the main thread before getUserList, because that method touches the
    // ProgressDialog and the request callbacks update widgets.
    private void updateUI() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserList(username);
                }
            });
        }
    }


    // Sends one POST with the caller's credentials. The success branch fills the parallel lists
    // and builds the spinner, a non-success status shows the server message, and a Volley error
    // only hides the dialog.
    private void getUserList(final String username){

        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Get","Money Userlists");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().MT_UserList, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                try {

                    // A body that is not JSON, or lacks "status", throws JSONException and lands
                    // in the catch below.
                    JSONObject jsonRootObject = new JSONObject(response);
                    String status = jsonRootObject.getString("status");
                    if(status.equals("success")) {
                        // With an empty "message" array the loop never runs. The dialog is already
                        // hidden here, and an empty list gets a placeholder row after the loop.
                        hideDialog();
                        JSONArray jsonArray = (JSONArray) jsonRootObject.get("message");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String uid = jsonObject.getString("uid");
                            // These two values are read but not kept; getString still throws if
                            // either key is missing, so such a row aborts the whole load into the
                            // catch.
                            jsonObject.getString("type");
                            jsonObject.getString("name");
                            String agencyName = jsonObject.getString("agency_name");
                            String username = jsonObject.getString("username");

                            // Each row is stored in users and in the three parallel lists in the
                            // same order, which keeps their indexes aligned.
                            list = new UsersListModel();
                            list.setAgencyName(agencyName);
                            list.setUID(uid);
                            users.add(list);
                            usersLists.add(agencyName);
                            userID.add(uid);
                            phLists.add(username);
                        }

                        // The placeholder row keeps the spinner non-empty and keeps the three
                        // lists the same length; it carries uid "0" and an empty phone.
                        if(usersLists.isEmpty()){
                            hideDialog();
                            usersLists.add("No User Loaded");
                            userID.add("0");
                            phLists.add("");
                            setSpinner();
                        }else {
                            hideDialog();
                            setSpinner();
                        }
                    }else {
                        // On failure the server's "message" is shown as-is, and no spinner is
                        // built, so the submit button stays without a listener.
                        String error_msg =jsonRootObject.getString("message");
                        hideDialog();
                        Toast.makeText(requireActivity(),error_msg,Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(requireActivity(),"Unable to load users",Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure hides the dialog with no message, leaving the spinner empty.
                hideDialog();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when the request body is built, so requireActivity and
                // getResources here need the fragment to still be attached at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name",username);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;

            }


        };

        AppController.getInstance().addToRequestQueue(strReq, "req_user_list");
    }



    // Relies on amountTextView, which is assigned only in setSpinner; it is called only from
    // dialogs opened after setSpinner ran.
    private void clearFund()  {
        amountTextView.setText("");
    }

    // Builds the adapter over usersLists and attaches a selection listener that decides what the
    // submit button does.
    private void setSpinner(){
        uidTextView = requireActivity().findViewById(R.id.userIDText);
        amountTextView = requireActivity().findViewById(R.id.amountFund);
        userSpinner = requireActivity().findViewById(R.id.spinner1);
        // The adapter holds the usersLists object itself, so its rows follow that list's contents
        // in order.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, usersLists);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        userSpinner.setAdapter(dataAdapter);
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                // position indexes all parallel lists, e.g. position 2 gives the uid, phone and
                // name from the third server row.
                final String userid = userID.get(position);

                // Each selection replaces the previous click listener, so submit always acts on
                // the most recently selected position captured here.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The name is taken from the spinner's current item for the dialog text,
                        // while uid and phone come from the captured position.
                        String selectedName = userSpinner.getSelectedItem().toString();
                        String ph = phLists.get(position);
                        final String childid  = userID.get(position);
                        String fund  = type;
                        final String amt = amountTextView.getText().toString();
                        // Maps the chosen type to the code the server receives: "addMoney" gives 1
                        // and "reverseMoney" gives 22. Anything else gives 3, which is only used
                        // to show the hint below.
                        int typeid;
                        if(fund.equals("addMoney")){
                            typeid = 1;
                        } else if (fund.equals("reverseMoney")) {
                            typeid = 22;
                        }else {
                            typeid = 3;
                        }
                        // Every request sends this fixed remark.
                        final String remarks  = "Hello";

                        // Only an empty field is caught here; text that is not a number passes and
                        // fails later in checkBalance's parseFloat.
                        if(amt.equals("")){
                            Toast.makeText(requireActivity(),"Enter the Amount",Toast.LENGTH_SHORT).show();
                        }else {

                            // Reversals and additions both go through a confirm dialog naming the
                            // user and phone; only the title text of the positive button and the
                            // message differ.
                            if(typeid == 22){
                                // confirm before reversing
                                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                                alert.setTitle("Confirm?");
                                alert.setMessage("Are you sure want to Reverse Amount From "+selectedName+" ("+ph+")");
                                final int finalTypeid = typeid;
                                alert.setPositiveButton("Reverse", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //checking balance
                                        checkBalance(username,finalTypeid,amt,childid,remarks);
                                        // The amount field is cleared as soon as the user
                                        // confirms, before any reply; amt already holds the
                                        // captured text, so the pending requests are unaffected.
                                        clearFund();
                                    }
                                });

                                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                                alert.show();

                            }else if (typeid==3){
                                Toast.makeText(requireActivity(),"Choose Money Transaction Type",Toast.LENGTH_SHORT).show();
                            }else {


                                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
                                alert.setTitle("Confirm?");
                                alert.setMessage("Are you sure want to Fund Transfer to "+selectedName+" ("+ph+")");
                                final int finalTypeid1 = typeid;
                                alert.setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        //checking balance
                                        checkBalance(username,finalTypeid1,amt,childid,remarks);
                                        clearFund();
                                    }
                                });

                                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                                alert.show();
                            }





                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    // Runs only after checkBalance accepted the amount. The dialog text depends on typeid, and the
    // server's HTML message is shown in an indefinite Snackbar either way.
    private void doFundTransfer(final String username,final int typeid, final String amt, final String childid,final String remarks) {
        Log.d("Fund","Transfer");
        // Code 22 is the reversal code chosen in the submit handler; every other code reaching
        // here is 1.
        if(typeid==22){
            progressDialog.setMessage("Fund Reversing...");
            progressDialog.setCancelable(false);

            showDialog();
        }else {
            progressDialog.setMessage("Fund Transferring...");
            progressDialog.setCancelable(false);

            showDialog();
        }

        // Spaces in the endpoint string are percent-encoded before the request is built.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().MT_Fundtransfer.replaceAll(" ", "%20"), new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("Money Fund",  "Response");
                try {

                    JSONObject jsonRootObject = new JSONObject(response);
                    String status = jsonRootObject.getString("status");
                    // Only a status of exactly "success" refreshes the balance; any other status
                    // shows the server message with no refresh.
                    if (status.equals("success")) {
                        hideDialog();

                        // Html.fromHtml strips markup, so tags in the server message appear as
                        // plain text in the Snackbar.
                        String transferMsg = Html.fromHtml(jsonRootObject.getString("message")).toString();
                        // Balance is refreshed from the server for the stored username, not from a
                        // local sum, so it reflects whatever the server applied.
                        updateBalance(prefManager.S_USERNAME());
                        Snackbar.make(uidTextView, transferMsg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .show();

                    } else {
                        hideDialog();

                        String msg = Html.fromHtml(jsonRootObject.getString("message")).toString();
                        Snackbar.make(uidTextView, msg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Okay", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                })
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    // A reply that cannot be parsed does not tell whether the transfer went
                    // through, so the user is pointed to their history instead of being told it
                    // failed.
                    Toast.makeText(requireActivity(), "Transfer status unknown. Please check your transaction history before trying again.", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // error.getMessage() can be null for some Volley errors, in which case the toast
                // shows no useful text.
                Toast.makeText(requireActivity(),error.getMessage(),Toast.LENGTH_LONG).show();

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // type is sent as the numeric code in decimal, e.g. "1" or "22", and amount as the
                // raw text the user typed.
                Map<String, String> params = new HashMap<>();
                params.put("user_name", username);
                params.put("type", String.valueOf(typeid));
                params.put("amount", amt);
                params.put("child_id", childid);
                params.put("remarks", remarks);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;

            }



        };

        // A 20000 ms timeout with zero retries means Volley sends this POST only once; a timeout
        // reaches the error listener instead of resending the transfer.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_fund");

    }


    // Fetches the caller's money balance and writes it to the preferences and the activity's
    // balance text. Failures are only logged and the shown balance is left unchanged.
    private void updateBalance(final String sUsername) {

        Log.d("Get","balance");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().MT_balance, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                try {

                    JSONObject jsonRootObject = new JSONObject(response);
                    String status = jsonRootObject.getString("status");
                    Log.d("Status :",status);
                    if(status.equals("success")) {
                        String m_balance = jsonRootObject.getString("message");
                        Log.d("Moneybal:",m_balance);
                        // Storing the balance keeps the preferences in step with the screen for
                        // code that reads getMoneyBalance.
                        prefManager.setMoneyBalance(m_balance);
                        if (dmrBalance != null) {
                            dmrBalance.setText("DMR Balance : ₹"+m_balance);
                        }
                        // The balance string is shown after a rupee sign exactly as the server
                        // sent it, without number formatting.
                        balanceText.setText("₹"+m_balance);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("volleyErr", error.getMessage());

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", sUsername);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;

            }


        };

        AppController.getInstance().addToRequestQueue(strReq, "req_balance");
    }



    // Gate before every transfer: gets the current balance, stores it, and calls doFundTransfer
    // only if the typed amount passes the comparison below. Otherwise it shows an
    // insufficient-balance Snackbar.
    private void checkBalance(final String username,final int typeid, final String amt, final String childid,final String remarks){
        Log.d("Get","Money balance");
        progressDialog.setMessage("Checking Money Transfer Balance");
        progressDialog.setCancelable(false);
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().MT_balance, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                try {

                    JSONObject jsonRootObject = new JSONObject(response);
                    String status = jsonRootObject.getString("status");
                    Log.d("Status :",status);
                    // The dialog is hidden before doFundTransfer shows it again with its own
                    // message.
                    if(status.equals("success")) {
                        hideDialog();
                        String m_balance = jsonRootObject.getString("message");
                        Log.d("Money Balance :",m_balance);
                        prefManager.setMoneyBalance(m_balance);
                        // The balance is read back from preferences, so the comparison uses the
                        // stored value.
                        String mBalance = prefManager.getMoneyBalance();
                        // Equal strings skip parsing and go straight to the transfer, e.g. amt
                        // "500" with balance "500". amt "500.0" with balance "500" differ as
                        // strings and then fail the strict less-than test.
                        if (!amt.equals(mBalance)) {
                            // Both values are parsed as float; the amount must be strictly below
                            // the balance, e.g. 499 against 500 passes, 600 against 500 is
                            // refused.
                            if (Float.parseFloat(amt) < Float.parseFloat(mBalance)) {
                                doFundTransfer(username,typeid,amt,childid,remarks);
                            }else {
                                Snackbar.make(uidTextView, "Insufficient Balance in your Wallet", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Okay", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        })
                                        .show();
                            }
                        }else {
                            doFundTransfer(username,typeid,amt,childid,remarks);
                        }
                    }else{
                        hideDialog();
                        Toast.makeText(requireActivity(),"Problem in Authentification or Server Maintainance",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    // Reached when the amount or the balance is not a parsable number, e.g. amt
                    // "12a"; no request is sent.
                    Toast.makeText(requireActivity(),"Enter a valid Amount",Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Toast.makeText(requireActivity(),"Problem in Authentification or Server Maintainance",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                VolleyLog.d("volleyErr", error.getMessage());

            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", username);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code",Utility.getVersionCode(requireActivity()));
                params.put("app_token",getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;

            }


        };

        AppController.getInstance().addToRequestQueue(strReq, "req_money_balance");
    }




    // Checking isShowing lets several requests call this in any order without showing the shared
    // dialog twice.
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    // Safe to call on any path, including error paths where the dialog may already be gone,
    // because it dismisses only a showing dialog.
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
