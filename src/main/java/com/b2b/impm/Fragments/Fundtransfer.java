/*
 * Lets the logged-in user add funds to, or reverse funds from, the users listed under them, and
 * shows recent fund entries for the chosen user. onCreateView wires the views and checks
 * connectivity on a worker thread; when online it posts getUserList back to the UI thread, and
 * that request's response fills parallel lists behind the searchable spinner built in setSpinner.
 * Picking a user loads that user's recent funds and sets up the submit button. After a
 * confirmation dialog, submit calls checkBalance, whose success calls doFundTransfer, whose
 * success refreshes the wallet balance and the recent-fund table. The chosen operation in type and
 * the chosen user in choosedUserId are shared by these callbacks, and every request is a form POST
 * queued on the AppController Volley queue.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Adapters.LedgerAdapter;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.Model.ComonModel;
import com.b2b.impm.Model.LedgerReportModel;
import com.b2b.impm.Model.UserDetails;
import com.b2b.impm.Model.UsersListModel;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.Comon;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fundtransfer extends Fragment
{
    private static String TAG;
    PrefManager prefManager;
    UserDetails userDetails;
    RadioButton reverse;
    RadioButton add;
    /**
     * Current fund operation: "select" until the segmented group reports a choice, then "addRG" or
     * "reverseRG"; the submit handler maps it to the numeric type sent to the server.
     */
    String type = "select";
    private View rootView;
    TextView balanceTextView,uidTextView,amountTextView,errorMessageTextView;
    TextInputLayout amountInputLayout;
    ProgressDialog progressDialog;
    SearchableSpinner userSpinner;
    ArrayList<UsersListModel> users;
    ThemePref themePref;
    RecyclerView ledgerRecyclerView;
    /**
     * getUserList fills userID, usersLists and phLists together, so index i in each describes the
     * same user; usersLists backs the spinner, so a spinner position indexes straight into the
     * other two.
     */
    ArrayList<String> userID, usersLists, uidLists, phLists;
    UsersListModel list;
    Button submit,recentFund;
    Spinner spinner2;
    ComonModel comonModel;
    Comon comon;
    TextView balanceText;
    String userType;
    String username;
    /**
     * User id picked in the spinner and sent as child_id by getRecentFundDetail; it stays empty
     * until a user is selected, so a Recent click before that asks for an empty child_id.
     */
    String choosedUserId = "";
    /**
     * Given to LedgerAdapter at creation; getRecentFundDetail clears and refills this same
     * instance and then calls notifyDataSetChanged, so the field is never reassigned.
     */
    private List<LedgerReportModel> reportModelList;
    private LedgerAdapter adapter;
    SQLiteHandler sqLiteHandler;
    NavigationView navigationView;
    TextView remarks_text;
    SegmentedGroup rg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_fundtransfer, container, false);
        // Looked up on the host activity rather than in this fragment's layout, so updateBalance
        // writes its result to a label the activity owns.
        balanceText = (TextView) requireActivity().findViewById(R.id.rechargeBalanceTextView);
        comonModel=new ComonModel();
        comon=new Comon();
        prefManager=new PrefManager(requireActivity());
        themePref=new ThemePref(requireActivity().getApplicationContext());
        userType = prefManager.getUsertype();
        // A single dialog is shared by all requests on this screen; showDialog and hideDialog
        // check isShowing, so overlapping requests never show it twice or dismiss it twice.
        progressDialog=new ProgressDialog(requireActivity());
        amountInputLayout=(TextInputLayout) requireActivity().findViewById(R.id.amountInputLayout);
        submit=rootView.findViewById(R.id.submitFund);
        recentFund=rootView.findViewById(R.id.recentFund);
        errorMessageTextView = (TextView) rootView.findViewById(R.id.errorMessage);
        ledgerRecyclerView = (RecyclerView) rootView.findViewById(R.id.recentFundRecycler);
        reportModelList = new ArrayList<>();
        adapter = new LedgerAdapter(this, reportModelList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        ledgerRecyclerView.setLayoutManager(mLayoutManager);
        ledgerRecyclerView.setAdapter(adapter);
        remarks_text = (TextView) rootView.findViewById(R.id.remarksText);



        // Reloads recent funds for whatever choosedUserId holds at the moment of the click.
        recentFund.setOnClickListener(view -> {
            getRecentFundDetail();
        });
        rg=rootView.findViewById(R.id.radiobtnrecharge);
        add=rootView.findViewById(R.id.addRG);
        reverse=rootView.findViewById(R.id.reverseRG);
        // Default accent with white text; checkTheme may replace the accent when a saved theme
        // applies.
        rg.setTintColor(Color.parseColor("#A62828"),Color.parseColor("#FFFFFF"));
        navigationView=(NavigationView) requireActivity().findViewById(R.id.navigation);
        // Header view 0 of the activity's navigation drawer holds the balance label that
        // updateBalance refreshes after a successful transfer.
        View headerLayout=navigationView.getHeaderView(0);
        balanceTextView=(TextView)headerLayout.findViewById(R.id.rechargebalance);
        sqLiteHandler=new SQLiteHandler(requireActivity());

        uidLists = new ArrayList<String>();
        phLists = new ArrayList<String>();
        usersLists = new ArrayList<String>();
        users = new ArrayList<UsersListModel>();
        userID = new ArrayList<String>();

        uidTextView = (TextView)requireActivity().findViewById(R.id.userIDText);
        Log.d("Reading Name", " from Database");
        username = prefManager.S_USERNAME();
        // Check connectivity off the UI thread before loading the user list
        Thread t = new Thread(
                new Runnable() {
                    public void run() {
                        // The check is dropped if the fragment is detached by the time this
                        // thread runs.
                        FragmentActivity activity = getActivity();
                        if (activity == null) return;
                        boolean online = Utility.isConnected(activity);
                        int code=Utility.getCode(activity);
                        // The user list is requested only when Utility.isConnected is true and
                        // Utility.getCode returns 200; any other result ends in the toast from
                        // updateErrNetwork and the spinner stays empty.
                        if (online && code==200) {
                            // Both helpers switch back to the UI thread themselves, because this
                            // code runs on the worker thread started below.
                            updateUI();
                        }
                        else {
                            updateErrNetwork();
                        }
                    }
                });
        t.start();

        // Distributors only see Add, so for them type can only become addRG.
        if ("distributor".equals(userType))
        {
            reverse.setVisibility(View.GONE);
        }
        // Registered before add.setChecked below, so the initial check already passes through this
        // listener and sets type.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves type unchanged.
                switch (checkedId)
                {
                    case R.id.addRG:
                        type="addRG";
                        break;
                    case R.id.reverseRG:
                        type="reverseRG";
                        break;

                }
            }
        });

        // Makes Add the default; without this, type would stay "select" and submit would answer
        // with the choose-type toast.
        add.setChecked(true);
        // Runs last because it tints rg and submit, which are only assigned above.
        checkTheme();
        return rootView;
    }

    /**
     * Called from the worker thread, so the toast is posted to the UI thread; when the fragment is
     * already detached, getActivity is null and nothing is shown.
     */
    private void updateErrNetwork() {
        if(getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(requireActivity(), "Check your Internet connection", Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Same hop to the UI thread for getUserList, which touches the dialog and views; the null
     * check skips it once the fragment is detached.
     */
    private void updateUI() {

        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getUserList(username);
                }
            });
        }}

    //This method is to get all users list under the given user
    private void getUserList(final String username){

        // The dialog is not cancelable, so the screen stays blocked until a status branch or the
        // error listener hides it.
        progressDialog.setMessage("Retrieving Datas...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Get","Userlists");

        // POST to the users-list endpoint, with the form fields built in getParams below.
        StringRequest strReq = new StringRequest(Request.Method.POST,new URLS().usersList ,

                response -> {
                    Log.d("Response",response);

                    try {
                        JSONObject jObj = new JSONObject(response);
                        String respCode = jObj.getString("status");
                        // On "success", message holds a JSON array of user objects, each read for
                        // uid, type, name, agency_name and username.
                        if(respCode.equals("success")){
                            hideDialog();
                            JSONArray jsonArray=(JSONArray)jObj.get("message");
                            for(int i=0;i<jsonArray.length();i++) {
                                JSONObject user = jsonArray.getJSONObject(i);
                                String uid = user.getString("uid");
                                // Reading type and name keeps those keys required: getString
                                // throws JSONException when a key is absent, which leaves the loop
                                // before setSpinner runs.
                                user.getString("type");
                                user.getString("name");
                                String agencyName = user.getString("agency_name");
                                String phone = user.getString("username");
                                list=new UsersListModel();
                                list.setAgencyName(agencyName);
                                list.setUID(uid);
                                // The four appends happen together for each user, which keeps the
                                // lists index-aligned for setSpinner.
                                users.add(list);
                                usersLists.add(agencyName);
                                userID.add(uid);
                                phLists.add(phone);

                                if(usersLists.isEmpty()){

                                    hideDialog();
                                    usersLists.add("No User Loaded");
                                    userID.add("0");
                                }
                                else {
                                    hideDialog();
                                }
                            }//For loop end
                            // Called once, after all rows are added, to bind usersLists to the
                            // spinner; an empty array gives an empty spinner.
                            setSpinner();

                        }
                        else
                        {
                            // Any status other than "success" carries a message string, shown as a
                            // long toast.
                            String errorMsg = jObj.getString("message");
                            hideDialog();
                            Toast.makeText(requireActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                },
                error -> hideDialog()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // username was read from prefManager in onCreateView, before the worker thread
                // started.
                params.put("user_name", username);
                // token, version_code, app_token and user_mob are sent with every request this
                // screen makes.
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_user_list");

    }

    /**
     * amountTextView is assigned in setSpinner, so this depends on setSpinner having run; it is
     * only reached from the submit handler that setSpinner installs.
     */
    private void clearFund() {
        amountTextView.setText("");
        remarks_text.setText("");

    }

    /**
     * Fetches recent fund entries for choosedUserId and shows them in the RecyclerView, or shows
     * the server's message when the status is "failed".
     */
    private void getRecentFundDetail() {

        progressDialog.setMessage("Getting recent fund details...");
        progressDialog.setCancelable(false);
        showDialog();
        Log.d("Ledger", "Report");
        StringRequest strReq = new StringRequest(Request.Method.POST,new URLS().RECENT_FUND ,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so all three status branches and a parse failure
                        // leave the dialog closed.
                        hideDialog();
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String respCode = jObj.getString("status");
                            // Three outcomes: "success" refills the table, "failed" empties it and
                            // shows the server message, and anything else only shows a generic
                            // toast, leaving the table as it was.
                            if (("success").equals(respCode))
                            {
                                errorMessageTextView.setVisibility(View.GONE);
                                // Cleared before refilling so repeated loads, one per spinner
                                // selection and one per Recent click, do not stack rows.
                                reportModelList.clear();
                                JSONArray jsonArray=(JSONArray)jObj.get("message");
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject user = jsonArray.getJSONObject(i);
                                    String id = user.getString("id");
                                    // This local shadows the type field; it is the ledger row's
                                    // type and does not affect the selected operation.
                                    String type = user.getString("type");
                                    String comment = user.getString("comment");
                                    String debit = user.getString("debit");
                                    String credit = user.getString("credit");
                                    String date = user.getString("date");
                                    String balance = user.getString("balance");
                                    // The constructor takes id, date, type, balance, comment,
                                    // credit, debit in that order, which differs from the order
                                    // the keys are read above.
                                    LedgerReportModel ledgerReportModel = new LedgerReportModel(id, date, type, balance, comment, credit, debit);
                                    reportModelList.add(ledgerReportModel);

                                }
                                adapter.notifyDataSetChanged();

                            } else if (("failed").equals(respCode)) {
                                String errorMsg=jObj.getString("message");
                                reportModelList.clear();
                                adapter.notifyDataSetChanged();
                                errorMessageTextView.setText(errorMsg);
                                errorMessageTextView.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(requireActivity(), "Connection Problem / Server Problem", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        VolleyLog.d("volleyErr", String.valueOf(error));

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", prefManager.S_USERNAME());
                // from and to are sent empty; no date range is chosen on this screen.
                params.put("from", "");
                params.put("to", "");
                // Read when Volley builds the request, so it carries the id chosen at the moment
                // the request is sent.
                params.put("child_id", choosedUserId);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                Log.d(TAG, "getParams: child_id="+choosedUserId);
                return params;
            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "request_recent");
    }

    private void setSpinner()
    {
        // Resolved from this fragment's layout, replacing the activity lookup done in
        // onCreateView; doFundTransfer anchors its Snackbars on this view.
        uidTextView = (TextView)rootView.findViewById(R.id.userIDText);
        amountTextView = (TextView)rootView.findViewById(R.id.amountFund);
        userSpinner = (SearchableSpinner)rootView.findViewById(R.id.spinner1);
        FragmentActivity activity = requireActivity();
        if (activity != null)
        {
            // Set your adapter here
            ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item, usersLists);
            // Specify the adapter layout
            dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            // The adapter is built on usersLists, so spinner position i matches index i in userID
            // and phLists.
            userSpinner.setAdapter(dataAdapter);
        }
        String[] fundTypes={"Add","Reverse"};

        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                       long l) {
                Log.d(TAG, "onItemSelected: ");

                // Spinner positions follow usersLists order, so position i gives the matching uid
                // from userID.
                String saveid = userID.get(i);

                choosedUserId=saveid;

                // Each selection reloads recent funds for the newly chosen user.
                getRecentFundDetail();

                // A new click listener replaces the previous one on every selection, so the button
                // acts on the position i captured by the latest selection.
                submit.setOnClickListener(view1 -> {
                    //stopping keyboard on button click
                    Utility.hideKeyboard(requireActivity());
                    // The spinner item text is the agency name, used only in the confirmation
                    // message.
                    String userName = userSpinner.getSelectedItem().toString();
                    String usersPh = phLists.get(i);
                    String user_id = userID.get(i);
                    String remarksText = remarks_text.getText().toString();


                    choosedUserId=user_id;
                    String selectedItem=type;
                    String amt = amountTextView.getText().toString();
                    // 3 means no operation is chosen; addRG sends type 1 and reverseRG sends 22.
                    // For example, with Reverse checked typeId becomes 22, and the reverse
                    // confirmation dialog is shown.
                    int typeId = 3;
                    if(selectedItem.equals("addRG")){
                        typeId=1;
                    }
                    else if(selectedItem.equals("reverseRG")){
                        typeId=22;
                    }

                    // Blank remarks are replaced by a default text; anything typed is sent
                    // unchanged.
                    String remarks = remarksText.equals("") ? "App Fund Transfer" : remarksText;

                    // Only an empty amount is rejected here; any other text goes to the server as
                    // typed.
                    if (amt.equals(""))
                    {
                        Toast.makeText(requireActivity(), "Enter the Amount", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (typeId==22){
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setTitle("Confirm?");
                            builder.setMessage("Are you sure want to Reverse Amount From "+userName +" ("+ usersPh +")");
                            // The lambda needs an effectively final copy, because typeId is
                            // reassigned above.
                            int finalTypeId1 = typeId;
                            builder.setPositiveButton("Reverse", (dialogInterface, i1) ->
                            {
                                // username is the logged-in user, sent as user_name, and user_id
                                // is the chosen user, sent as child_id. clearFund runs right after
                                // the request is queued; amt and remarks are already captured as
                                // strings, so clearing the fields does not change what is sent.
                                checkBalance(username, finalTypeId1,amt, user_id,remarks);
                                clearFund();
                            });
                            builder.setNegativeButton("Cancel", (dialogInterface, i12) -> {
                                //Do Nothing
                            });
                            // create and show the alert dialog
                            builder.show();

                        }
                        else if (typeId==3)
                        {
                            Toast.makeText(requireActivity(), "Choose Fund Transaction Type", Toast.LENGTH_SHORT).show();
                        }else {
                            // Same confirm-then-checkBalance flow as the reverse branch, here for
                            // type 1.
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                            builder.setTitle("Confirm?");
                            builder.setMessage("Are you sure for Fund Transfer to " + userName + " (" + usersPh + ")");
                            int finalTypeId1 = typeId;
                            builder.setPositiveButton("Transfer", (dialogInterface, i1) ->
                            {
                                checkBalance(username, finalTypeId1,amt, user_id,remarks);
                                clearFund();
                            });
                            builder.setNegativeButton("Cancel", (dialogInterface, i12) -> {
                                //Do Nothing
                            });
                            // create and show the alert dialog
                            builder.show();
                        }
                    }


                });


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void doFundTransfer(String uname,int typeid,String amt,String uid,String remarks)
    {
        Log.d("Fund","Transfer");
        // Only the dialog text depends on the type; the request itself is the same for add and
        // reverse.
        if (typeid==22)
        {
            progressDialog.setMessage("Fund Reversing...");
            progressDialog.setCancelable(false);
            showDialog();
        }
        else
        {
            progressDialog.setMessage("Fund Transferring...");
            progressDialog.setCancelable(false);
            showDialog();
        }



        // Spaces in the configured URL are encoded as %20 before the request is built.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                new URLS().fundTransferLink.replaceAll(" ", "%20"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Fund","Response");

                        Log.d(TAG, "doFundTransfer: "+ response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String respCode = jObj.getString("status");
                            // On any status the message may contain HTML; Html.fromHtml turns it
                            // into plain text for the Snackbar.
                            if (respCode.equals("success"))
                            {
                                hideDialog();
                                String errorMsg = jObj.getString("message");
                                Spanned spanned = Html.fromHtml(errorMsg);
                                String s = spanned.toString();
                                // A successful transfer refreshes the wallet balance and reloads
                                // the recent-fund table for choosedUserId.
                                updateBalance(prefManager.S_USERNAME());
                                // The Snackbar stays until "Okay" is tapped, so the server's
                                // result message is not missed.
                                Snackbar.make(uidTextView,s,Snackbar.LENGTH_INDEFINITE).setAction("Okay",v->{}).show();
                                getRecentFundDetail();
                            } else {
                                hideDialog();
                                String errorMsg = jObj.getString("message");
                                Spanned spanned = Html.fromHtml(errorMsg);
                                String s = spanned.toString();
                                Snackbar.make(uidTextView,s,Snackbar.LENGTH_INDEFINITE).setAction("Okay",v->{}).show();
                            }

                        }
                        catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            // A response that fails to parse leaves the outcome unknown, so the
                            // toast sends the user to the history instead of suggesting a retry.
                            hideDialog();
                            Toast.makeText(requireActivity(), "Transfer status unknown. Please check your transaction history before trying again.", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "doFundTransfer: "+error.getMessage());
                        Toast.makeText(requireActivity(), "Error in Network", Toast.LENGTH_LONG).show();
                        hideDialog();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", uname);
                // Sent as a decimal string, "1" for add or "22" for reverse.
                params.put("type", String.valueOf(typeid) );
                params.put("amount", amt);
                params.put("child_id", uid);
                params.put("remarks", remarks);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // 20-second timeout with zero retries, so Volley never resends a transfer on its own and a
        // slow reply cannot post it twice; the backoff multiplier has no effect with no retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_fund");

    }


    //This method refreshes the wallet balance of the given user
    private void updateBalance(final String uname)
    {
        Log.d("Get","balance");

        StringRequest strReq = new StringRequest(Request.Method.POST,new URLS().userWalletBalLink,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response",response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String respCode = jObj.getString("status");
                            Log.d("Status :", respCode);
                            // On "success", message is the balance string; it is stored in
                            // prefManager and shown with a ₹ prefix in both the drawer header and
                            // the activity label. Other statuses and errors change nothing on
                            // screen.
                            if (respCode.equals("success"))
                            {
                                String balance=jObj.getString("message");
                                Log.d("Balance :", balance);
                                prefManager.setBalance(balance);
                                balanceTextView.setText("Wallet Balance: ₹"+balance);
                                balanceText.setText("₹"+balance);

                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("volleyErr", error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", uname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());

                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }

    /**
     * Fetches the logged-in user's wallet balance and, only when the status is "success", stores
     * it and queues doFundTransfer with the same arguments; every other outcome hides the dialog
     * and stops.
     */
    private void checkBalance(String uname,int typeid,String amt,String uid,String remarks)
    {
        Log.d("Get","balance");
        progressDialog.setMessage("Checking Balance");
        progressDialog.setCancelable(false);
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,new URLS().userWalletBalLink,

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response",response);

                        try {
                            JSONObject jObj = new JSONObject(response);
                            String respCode = jObj.getString("status");
                            Log.d("Status :", respCode);
                            if (respCode.equals("success"))
                            {
                                hideDialog();
                                String balance=jObj.getString("message");
                                Log.d("Balance :", balance);
                                prefManager.setBalance(balance);
                                // The dialog was hidden just above; doFundTransfer shows it again
                                // with its own text.
                                doFundTransfer(uname,typeid,amt,uid,remarks);

                            } else {
                                // A non-success status and a parse failure both end in the same
                                // toast, and no transfer is sent.
                                hideDialog();
                                Toast.makeText(requireActivity(), "Problem in Authentication or Server Maintenance", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            hideDialog();
                            Toast.makeText(requireActivity(), "Problem in Authentication or Server Maintenance", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideDialog();
                        VolleyLog.d("volleyErr", error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_name", uname);
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob",prefManager.S_USERNAME_NEW());
                return params;
            }

        };
        // Same 20-second, no-retry policy as the transfer, so a slow balance check does not start
        // a second transfer chain.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_balance");

    }


    /**
     * Shows the shared dialog only when it is not already visible.
     */
    private void showDialog() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Dismisses only when visible, so the several branches that call this can run in any order.
     */
    private void hideDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Applies the saved theme accent to the segmented group and the submit button; the defaults
     * set in onCreateView stay when no theme applies.
     */
    private void checkTheme(){

        String isThemeChanged=themePref.getIsThemeChanged();
        String themeColor=themePref.getThemeName();

        TypedArray colors;
        // Only the exact string "true" enables theming; any other value, including null, keeps the
        // defaults.
        if ("true".equals(isThemeChanged)) {
            // Lower-casing makes theme names match regardless of case.
            switch (themeColor.toLowerCase()) {

                case "blue": {
                    colors = getResources().obtainTypedArray(
                            R.array.blue);
                    break;

                }


                case "brown": {
                    colors = getResources().obtainTypedArray(
                            R.array.brown);
                    break;

                }

                case "dark": {
                    colors = getResources().obtainTypedArray(
                            R.array.dark);
                    break;
                }
                case "grey": {
                    colors = getResources().obtainTypedArray(
                            R.array.grey);
                    break;
                }
                case "green": {
                    colors = getResources().obtainTypedArray(
                            R.array.green);
                    break;
                }
                case "lime": {
                    colors = getResources().obtainTypedArray(
                            R.array.lime);
                    break;
                }
                case "red": {
                    colors = getResources().obtainTypedArray(
                            R.array.red);
                    break;
                }
                case "pink": {
                    colors = getResources().obtainTypedArray(
                            R.array.pink);
                    break;
                }
                case "purple": {
                    colors = getResources().obtainTypedArray(
                            R.array.purple);
                    break;
                }
                case "orange": {
                    colors = getResources().obtainTypedArray(
                            R.array.orange);
                    break;
                }
                case "light": {
                    colors = getResources().obtainTypedArray(
                            R.array.light);
                    break;
                }

                // An unknown theme name leaves colors null, and the defaults stay.
                default:
                    colors = null;

            }
            if (colors != null) {
                // The first entry of the chosen array is parsed with Color.parseColor, so it must
                // be a #RRGGBB or #AARRGGBB string or a color name that parseColor accepts.
                String colorVal = colors.getString(0);
                int colorInt=Color.parseColor(colorVal);
                // The one-argument setTintColor replaces only the accent; the checked text color
                // set in onCreateView is not passed here.
                rg.setTintColor(colorInt);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorVal));
                rg.setTintColor(colorInt);
                submit.setBackgroundColor(colorInt);


                // Recycled right after its one string is read; the TypedArray must not be read
                // after this.
                colors.recycle();

                ColorStateList myColorList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(colorVal),
                        });
            }
        }

    }
}
