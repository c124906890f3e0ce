/*
 * Builds a home screen of five tile grids and an image carousel, and routes each tile tap to an
 * activity, an alert or an outside app. Each grid pairs a label array with an icon array of the
 * same length, shown through an ArrayAdapter. Its click listener matches the tapped label against
 * fixed strings to pick an Intent and its extras. Two POST requests go through the app's shared
 * request queue. One fills the email and WhatsApp fields that the support tiles read later. The
 * other yields carousel image and link URLs, which flow from loadCaroImages to Glide() and then to
 * setImageListnerNow, in that order.
 */
package com.b2b.impm.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.AddWalletActivity;
import com.b2b.impm.Activities.AddWalletupiActivity;
import com.b2b.impm.Activities.BankActivity;
import com.b2b.impm.Activities.ComplaintsActivity;
import com.b2b.impm.Activities.EBActivity;
import com.b2b.impm.Activities.MoneyActivity;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.helper.SQLiteHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridHomeScreenFragment extends Fragment {

    GridView gridView;
    GridView gridView2;
    GridView gridView3;
    GridView gridView4;
    GridView gridView5;
    PrefManager prefManager;
    SQLiteHandler sqLiteHandler;
    CarouselView carouselView;
    /**
     * Labels double as routing keys: the click listener compares them with exact string cases, so
     * renaming a label here also requires changing its case below, or the tap falls through to the
     * default branch.
     */
    String[] items = new String[]{"Recharge", "Money Transfer 1", "Money Transfer 2", "AEPS", "AEPS Payout", "Mini ATM", "MPos","Register KYC"};
    /**
     * Parallel to items by index, 8 entries each; getView reads logo[position] for
     * items[position], so this array must never be shorter than the label array.
     */
    Integer[] logo = {R.drawable.mobile_grid, R.drawable.money_grid,R.drawable.money_grid, R.drawable.aeps_grid,R.drawable.money_grid, R.drawable.mini_atm_grid, R.drawable.mpos_grid,R.drawable.money_grid};
    /**
     * Routed by the gridView2 listener; entry i uses logo2[i], and both arrays hold 5 entries.
     */
    String[] items2 = new String[]{"Add Wallet (UPI)", "bank details", "request for fund", "AEPS Payout", "AEPS Payout Banks"};
    Integer[] logo2 = {R.drawable.add_money_upi_grid, R.drawable.bank_grid, R.drawable.fund_req_grid,R.drawable.aeps_grid,R.drawable.aeps_grid};
    /**
     * Every label here leads to the same KYC alert in the gridView4 listener; icons in logo4 line
     * up index by index.
     */
    String[] items4 = new String[]{"Flight", "IRCTC", "Bus", "Hotel", "Ola", "Uber"};
    Integer[] logo4 = {R.drawable.flight_grid, R.drawable.train_ticket_grid, R.drawable.bus_grid, R.drawable.hotel_grid, R.drawable.ola_grid, R.drawable.uber_grid};
    /**
     * Shown in gridView5, and the email and whatsapp tiles depend on fields that getBankDetails
     * fills asynchronously.
     */
    String[] items5 = new String[]{"customer care", "whatsapp", "Complaints", "email","Recharge history","Commissions"};
    Integer[] logo5 = {R.drawable.contactus_grid, R.drawable.whatsapp_grid, R.drawable.complaint_logo_grid, R.drawable.mail_grid,R.drawable.recharge_report_grid,R.drawable.commission_grid};
    /**
     * Slot i holds the drawable Glide loaded for imagesUrl[i]; a slot stays null when its load
     * failed, and the carousel then shows no image on that page.
     */
    private Drawable[] mImagesNew;
    private String[] imagesUrl;
    /**
     * Tap targets for carousel pages, sized to caroCount; slots beyond the server's access_url
     * list stay null, so a tap on that page is ignored.
     */
    private String[] accessUrl;
    /**
     * Page count reported by the server, which sizes all three carousel arrays.
     */
    private int caroCount = 0;
    /**
     * Counts finished loads, whether they succeeded or failed; it is reset in Glide() and compared
     * with caroCount to tell when the last callback has arrived.
     */
    private int caroLoaded = 0;
    ConstraintLayout constraintLayout;
    /**
     * Start empty and are replaced only by a successful getBankDetails response; until then, the
     * email tile builds "mailto:" with no address.
     */
    String email = "", contact = "", whatsapp_num = "";
    /**
     * Utility bill tiles; TNEB and LIC get special routing in the gridView3 listener, and every
     * other label is passed through as the op_type extra.
     */
    String[] items3 = new String[]{"TNEB", "Electricity","FASTag","LPG Gas Cylinder","Piped Gas", "LIC","Insurance Premium", "Municipal Taxes","Broadband","Landline", "Water", "Loan Repayment", "Education Fees", "Clubs and Associations", "Credit Card","Hospital","Subscription","Housing Society"};
    /**
     * Must stay index-aligned with items3, 18 entries each; TNEB and Electricity use two different
     * drawables.
     */
    Integer[] logo3 = {R.drawable.tneb_grid,R.drawable.tneb_grid_old, R.drawable.fastag_grid,R.drawable.gas_grid,R.drawable.piped_gas_grid, R.drawable.insurance_grid,R.drawable.insurance_grid, R.drawable.municipal_taxes_grid,R.drawable.broadband_grid,R.drawable.landline_grid, R.drawable.water_grid, R.drawable.loan_grid, R.drawable.education_grid, R.drawable.clubs_associates_grid, R.drawable.credit_card_grid,R.drawable.hospital_bill_grid,R.drawable.subscription_grid,R.drawable.housing_society_grid};

    public GridHomeScreenFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Passing false lets the fragment manager attach the view; the container is still used to
        // resolve the root's layout params.
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // Looked up in the host activity's hierarchy rather than in the inflated view, so it
        // depends on the activity layout holding that id.
        constraintLayout = requireActivity().findViewById(R.id.topConstraint);
        carouselView = view.findViewById(R.id.corosal);
        prefManager = new PrefManager(requireActivity());
        sqLiteHandler = new SQLiteHandler(requireActivity());

        gridView = view.findViewById(R.id.gridView);
        gridView2 = view.findViewById(R.id.gridView2);
        gridView3 = view.findViewById(R.id.gridView3);
        // Forced visible in code, whatever initial visibility the layout gives it.
        gridView3.setVisibility(View.VISIBLE);
        gridView4 = view.findViewById(R.id.gridView4);
        gridView5 = view.findViewById(R.id.gridView5);

        CustomAdapter customAdapter = new CustomAdapter(requireActivity(), items, logo);
        gridView.setAdapter(customAdapter);
        SecondAdapter secondAdapter = new SecondAdapter(requireActivity(), items2, logo2);
        gridView2.setAdapter(secondAdapter);
        ThirdAdapter thirdAdapter = new ThirdAdapter(requireActivity(), items3, logo3);
        gridView3.setAdapter(thirdAdapter);
        FourthAdapter fourthAdapter = new FourthAdapter(requireActivity(), items4, logo4);
        gridView4.setAdapter(fourthAdapter);
        // The fifth grid reuses FourthAdapter; its rendering is the same as every other adapter's
        // apart from the arrays passed in.
        FourthAdapter fifthAdapter = new FourthAdapter(requireActivity(), items5, logo5);
        gridView5.setAdapter(fifthAdapter);
        // Started early so the contact fields are more likely to be filled before the user taps
        // email or whatsapp; the response arrives asynchronously and is not awaited.
        getBankDetails();

        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // The value comes from the array handed to the adapter's super constructor, which is
            // the same array used for the labels, so it can be compared directly with the case
            // strings.
            String items = (String) gridView.getItemAtPosition(position);
            switch (items) {
                case "Recharge":
                    Intent intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "prepaid");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
                case "Money Transfer 1":
                    intent = new Intent(requireActivity(), MoneyActivity.class);
                    // open_type selects the transfer flow inside MoneyActivity; entries 1 and 2
                    // differ only in this value and in the title.
                    intent.putExtra("open_type", "dmr1");
                    intent.putExtra("money_title", "Money Transfer");
                    startActivity(intent);
                    break;
                case "Money Transfer 2":
                    intent = new Intent(requireActivity(), MoneyActivity.class);
                    intent.putExtra("open_type", "dmr2");
                    intent.putExtra("money_title", items);
                    startActivity(intent);
                    break;
                // This tile sends "dmr3" to MoneyActivity, whereas the tile with the same label in
                // gridView2 opens AccountDetails with request_type aeps_payout.
                case "AEPS Payout":
                    intent = new Intent(requireActivity(), MoneyActivity.class);
                    intent.putExtra("open_type", "dmr3");
                    intent.putExtra("money_title", items);
                    startActivity(intent);
                    break;
                case "AEPS":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "aeps_init");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
                case "Indo nepal DMT":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "aeps_init");
                    intent.putExtra("title", "AEPS");
                    startActivity(intent);
                    break;
                case "AEPS 2":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "aeps_tab");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
                // Reuses the dmr1 flow of Money Transfer 1 and changes only the title.
                case "Register KYC":
                    intent = new Intent(requireActivity(), MoneyActivity.class);
                    intent.putExtra("open_type", "dmr1");
                    intent.putExtra("money_title", "Register KYC | Money Transfer");
                    startActivity(intent);
                    break;
                // Both labels share this branch and show an alert instead of starting an activity.
                case "MPos":
                case "Mini ATM":
                    String KYC = "Dear Customer ,You Need to Submit Your KYC to Use this Feature for more details call our customer service.";
                    Utility.doAlert(requireActivity(), "KYC", KYC);
                    break;
                default:
                    break;
            }
        });

        gridView2.setOnItemClickListener((parent, view1, position, id) -> {
            // The local variable shadows the items field inside the lambda; only the label string
            // is used here.
            String items = (String) gridView2.getItemAtPosition(position);
            Intent intent;
            switch (items) {
                case "bank details":
                    intent = new Intent(requireActivity(), BankActivity.class);
                    // Opens BankActivity with the same extras that Recharge history sends to
                    // AccountDetails.
                    intent.putExtra("request_type", "reports");
                    intent.putExtra("title", "Reports");
                    startActivity(intent);
                    break;
                case "request for fund":
                    intent = new Intent(requireActivity(), ComplaintsActivity.class);
                    // ComplaintsActivity reads activity_type rather than request_type to choose
                    // its mode.
                    intent.putExtra("activity_type", "fund_req_ret");
                    startActivity(intent);
                    break;
                case "Add Wallet (UPI)":
                    startActivity(new Intent(requireActivity(), AddWalletupiActivity.class));
                    break;
                case "Payment Gateway":
                    startActivity(new Intent(requireActivity(), AddWalletActivity.class));
                    break;
                case "AEPS Payout Banks":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "aeps_payout_banks");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
                case "AEPS Payout":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "aeps_payout");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
            }
        });

        gridView3.setOnItemClickListener((parent, view1, position, id) -> {
            Intent intent;
            String items = (String) gridView3.getItemAtPosition(position);
            // Filled in each branch below and always sent as the op_type extra, so every tile
            // passes a category to the next screen.
            String op_type ="";
            // Example: TNEB opens EBActivity with a fixed operator name and op_type Electricity,
            // while the Electricity tile falls to the else branch and gets op_type Electricity but
            // no operator extra.
            if ("TNEB".equals(items)) {
                intent = new Intent(requireActivity(), EBActivity.class);
                intent.putExtra("operator", "Tamil Nadu Electricity Board (TNEB)");
                op_type = "Electricity";
            } else if ("LIC".equals(items)) {
                intent = new Intent(requireActivity(), AccountDetails.class);
                intent.putExtra("operator", "Life Insurance Corporation Of India");
                intent.putExtra("request_type", "open_bbps");
                op_type = "Insurance Premium";
                // The title is replaced by the full name, so the next screen shows "Life Insurance
                // Corporation Of India" rather than the tile's "LIC".
                items = "Life Insurance Corporation Of India";
            } else {
                intent = new Intent(requireActivity(), AccountDetails.class);
                intent.putExtra("request_type", "open_bbps");
                // Example: tapping Water sends request_type open_bbps, op_type "Water" and title
                // "Water".
                op_type = items;
            }
            intent.putExtra("op_type",op_type);
            // Set after the branches so that LIC's replaced title is the one sent.
            intent.putExtra("title", items);
            startActivity(intent);
        });

        gridView4.setOnItemClickListener((parent, view1, position, id) -> {
            String items = (String) gridView4.getItemAtPosition(position);
            // All six labels are gated behind the KYC alert; no booking screen opens from this
            // grid.
            switch (items) {
                case "Hotel":
                case "IRCTC":
                case "Flight":
                case "Bus":
                case "Ola":
                case "Uber":
                    String KYC = "Dear Customer ,You Need to Submit Your KYC to Use this Feature for more details call our customer service.";
                    Utility.doAlert(requireActivity(), "KYC", KYC);
                    break;
            }
        });

        gridView5.setOnItemClickListener((parent, view1, position, id) -> {
            // Whole-string match, so the case strings must keep the exact lowercase of items5.
            String items = (String) gridView5.getItemAtPosition(position);
            Intent intent;
            switch (items) {
                case "customer care":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "contact_us");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
                case "Complaints":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "register_complaint");
                    intent.putExtra("title", "Complaints");
                    startActivity(intent);
                    break;
                case "email":
                    try {
                        String subject = "";
                        // Read at tap time, so it holds whatever getBankDetails has stored by
                        // then.
                        String emailid = email;
                        // ACTION_VIEW on a mailto URI opens a mail client; if none is installed,
                        // ActivityNotFoundException is caught and the tap does nothing.
                        Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + emailid));
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(email);
                    } catch (android.content.ActivityNotFoundException ex) {
                    }
                    break;
                case "whatsapp":
                    try {
                        String text = "";
                        PackageManager packageManager = requireActivity().getPackageManager();
                        Intent sendAction = new Intent(Intent.ACTION_VIEW);
                        // With empty text, URLEncoder yields an empty string, so the URL ends in
                        // "&text=". The checked UnsupportedEncodingException is caught by the
                        // generic catch below.
                        String url = "https://api.whatsapp.com/send?phone=" + whatsapp_num + "&text=" + URLEncoder.encode(text, "UTF-8");
                        // Pinning the package limits resolution to that app. When it is absent,
                        // resolveActivity returns null and nothing starts, so no exception is
                        // thrown.
                        sendAction.setPackage("com.whatsapp");
                        sendAction.setData(Uri.parse(url));
                        if (sendAction.resolveActivity(packageManager) != null) {
                            requireActivity().startActivity(sendAction);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "Commissions":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    intent.putExtra("request_type", "commissions");
                    intent.putExtra("title", items);
                    startActivity(intent);
                    break;
                case "Recharge history":
                    intent = new Intent(requireActivity(), AccountDetails.class);
                    // Same extras as the bank details tile in gridView2, but the target is
                    // AccountDetails.
                    intent.putExtra("request_type", "reports");
                    intent.putExtra("title", "Reports");
                    startActivity(intent);
                    break;
            }
        });
        // Runs after all listeners are attached; the carousel gets its pages only later, from the
        // network callback chain.
        loadCaroImages();
        return view;
    }

    private void loadCaroImages() {
        // Volley delivers this listener on the main thread, so the carousel arrays and views can
        // be touched directly here.
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().caroImages, (Response.Listener<String>) response -> {
            Log.d("FirebaseRemoteConfig", "onResponse: caro : " + response);
            try {

                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when status is missing. That exception is caught
                // below, so the carousel is neither hidden nor filled.
                String status = jsonObject.getString("status");
                if (status.equals("success")) {
                    JSONArray array = ((JSONArray) jsonObject.get("url"));
                    // optInt gives 0 when count is absent; the arrays are then empty and Glide()
                    // starts no loads.
                    caroCount = jsonObject.optInt("count");
                    // Sized by count, not by the url array's length; the loop below writes one
                    // slot per url entry.
                    imagesUrl = new String[caroCount];
                    mImagesNew = new Drawable[caroCount];
                    for (int f = 0; f < array.length(); f++) {
                        String url = (String) array.get(f);
                        imagesUrl[f] = url;
                        Log.d("FirebaseRemoteConfig", "onResponse: url : " + url);
                    }

                    JSONArray array1 = ((JSONArray) jsonObject.get("access_url"));
                    // Shares caroCount with imagesUrl so that each page index reaches both its
                    // image and its link.
                    accessUrl = new String[caroCount];
                    for (int f = 0; f < array1.length(); f++) {
                        String url = (String) array1.get(f);
                        accessUrl[f] = url;
                    }
                    // Runs only once both URL arrays are filled, because the Glide callbacks end
                    // in setImageListnerNow, which reads accessUrl.
                    Glide();
                } else {
                    // A non-success status hides the carousel entirely instead of leaving an empty
                    // pager.
                    carouselView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (Response.ErrorListener) error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as form fields in the POST body; Volley calls getParams when it builds the
                // request body, not when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("username", prefManager.S_USERNAME());
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries, so one slow or failed attempt ends the load; the
        // empty error listener then leaves the carousel without pages.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "load_caro" names this request in the shared queue, separate from the "cus" tag
        // used by getBankDetails.
        AppController.getInstance().addToRequestQueue(request, "load_caro");
    }

    private void setImageListnerNow() {
        // Called for each page index; reads the drawable cached in mImagesNew, so no network work
        // happens while swiping.
        ImageListener imageListener = new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageDrawable(mImagesNew[position]);
            }
        };
        // Set before the page count so that the pages created for that count have a listener to
        // take their images from.
        carouselView.setImageListener(imageListener);
        carouselView.setPageCount(caroCount);

        carouselView.setImageClickListener(position -> {
            // Covers pages whose link was never filled, for example page 2 when count is 3 but
            // access_url holds only 2 entries.
            if (accessUrl[position] == null) {
                return;
            }
            Uri uri = Uri.parse(accessUrl[position]); // missing 'http://' leaves the tap without effect
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            try {
                // Custom Tabs open the link inside the app's task; if no browser can handle it,
                // the exception is caught and logged.
                customTabsIntent.launchUrl(requireActivity(), uri);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

    }

    private void getBankDetails() {
        StringRequest request = new StringRequest(Request.Method.POST, new URLS().BANK_DETAILS, (Response.Listener<String>) response -> {
            Log.d("FirebaseRemoteConfig", "getBankDetails onResponse: " + response);
            try {

                JSONObject jsonObject = new JSONObject(response);
                // optString returns an empty string when the key is missing, so a malformed reply
                // simply fails the success check and throws nothing.
                String status = jsonObject.optString("status");
                if ("success".equals(status)) {
                    JSONArray array = ((JSONArray) jsonObject.get("message"));
                    // getString throws on a missing name or bankaccountdetails, which jumps to the
                    // catch and skips the contact assignments after the loop.
                    for (int f = 0; f < array.length(); f++) {
                        JSONObject jsonObject1 = array.getJSONObject(f);
                        String bank_name = jsonObject1.getString("name");
                        String account = jsonObject1.getString("bankaccountdetails");
                    }

                    // These are top-level keys, read only after the loop has finished, and
                    // optString stores an empty string for any that is absent.
                    email = jsonObject.optString("email");
                    contact = jsonObject.optString("contact");
                    whatsapp_num = jsonObject.optString("whatsapp");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, (Response.ErrorListener) error -> {
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retry count apply.
        AppController.getInstance().addToRequestQueue(request, "cus");
    }


    /**
     * Starts one Glide load per slide, each writing its Drawable into mImagesNew at its own index.
     * setImageListnerNow runs once every load has either finished or failed. With caroCount 0, no
     * load starts and the carousel is never configured.
     */
    private void Glide() {
        // Reset before any load starts, so that callbacks from this batch count from zero.
        caroLoaded = 0;
        for (int i = 0; i < caroCount; i++) {
            Log.d("FirebaseRemoteConfig", "setImageForPosition: " + imagesUrl[i]);
            // Captured as an effectively final copy so that each callback writes to its own slot
            // even though the loop variable keeps changing.
            int finalI = i;
            Glide.with(carouselView).asDrawable().load(imagesUrl[i]).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mImagesNew[finalI] = resource;
                    // Example: with caroCount 3, the third callback to arrive (success or failure)
                    // brings the count from 2 to 3 and configures the carousel exactly once.
                    if (++caroLoaded == caroCount) {
                        setImageListnerNow();
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failure counts toward completion as well; without it, one broken URL would
                    // stop the carousel from ever being configured.
                    if (++caroLoaded == caroCount) {
                        setImageListnerNow();
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

        }
    }

    /**
     * Renders the first grid. A new view is inflated on every call and convertView is never
     * recycled, so cost grows with each scroll-driven getView.
     */
    public class CustomAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items;
        private final Integer[] logo;

        public CustomAdapter(Context context, String[] items, Integer[] logo) {
            // The array passed here backs getItem and getCount, which is why the click listeners'
            // getItemAtPosition returns these labels.
            super(context, R.layout.custom_layout, items);
            this.context = context;
            this.items = items;
            this.logo = logo;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root means the attach flag has no effect and the layout's own root layout
            // params are dropped; the GridView supplies its defaults instead.
            View convertViewNew = layoutInflater.inflate(R.layout.custom_layout, null, true);
            TextView textView = convertViewNew.findViewById(R.id.text);
            ImageView imageView = convertViewNew.findViewById(R.id.image);
            // Label and icon are read at the same position, so the two arrays must match in
            // length.
            textView.setText(Utility.Ucwords(items[position]));
            imageView.setImageResource(logo[position]);
            return convertViewNew;
        }
    }

    /**
     * Same rendering as CustomAdapter; it passes R.layout.test to super, but getView always
     * inflates custom_layout, so only custom_layout determines what appears.
     */
    public class SecondAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items2;
        private final Integer[] logo2;

        public SecondAdapter(Context context, String[] items2, Integer[] logo2) {
            super(context, R.layout.test, items2);
            this.context = context;
            this.items2 = items2;
            this.logo2 = logo2;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertViewNew = layoutInflater.inflate(R.layout.custom_layout, null, true);
            TextView textView = convertViewNew.findViewById(R.id.text);
            ImageView imageView = convertViewNew.findViewById(R.id.image);
            textView.setText(Utility.Ucwords(items2[position]));
            imageView.setImageResource(logo2[position]);
            return convertViewNew;
        }
    }

    /**
     * Backs the 18 bill tiles; here too, position indexes items3 and logo3 together.
     */
    public class ThirdAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items3;
        private final Integer[] logo3;

        public ThirdAdapter(Context context, String[] items3, Integer[] logo3) {
            super(context, R.layout.custom_layout, items3);
            this.context = context;
            this.items3 = items3;
            this.logo3 = logo3;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertViewNew = layoutInflater.inflate(R.layout.custom_layout, null, true);
            TextView textView = convertViewNew.findViewById(R.id.text);
            ImageView imageView = convertViewNew.findViewById(R.id.image);
            textView.setText(Utility.Ucwords(items3[position]));
            imageView.setImageResource(logo3[position]);
            return convertViewNew;
        }
    }

    /**
     * Shared by gridView4 and gridView5, each instance holding its own pair of arrays.
     */
    public class FourthAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items4;
        private final Integer[] logo4;

        public FourthAdapter(Context context, String[] items4, Integer[] logo4) {
            super(context, R.layout.custom_layout, items4);
            this.context = context;
            this.items4 = items4;
            this.logo4 = logo4;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertViewNew = layoutInflater.inflate(R.layout.custom_layout, null, true);
            TextView textView = convertViewNew.findViewById(R.id.text);
            ImageView imageView = convertViewNew.findViewById(R.id.image);
            textView.setText(Utility.Ucwords(items4[position]));
            imageView.setImageResource(logo4[position]);
            return convertViewNew;
        }
    }

    /**
     * Same pattern as the other adapters, storing its label and icon arrays at construction and
     * reading both by position in getView.
     */
    public class FifthAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items5;
        private final Integer[] logo5;

        public FifthAdapter(Context context, String[] items5, Integer[] logo5) {
            super(context, R.layout.custom_layout, items5);
            this.context = context;
            this.items5 = items5;
            this.logo5 = logo5;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertViewNew = layoutInflater.inflate(R.layout.custom_layout, null, true);
            TextView textView = convertViewNew.findViewById(R.id.text);
            ImageView imageView = convertViewNew.findViewById(R.id.image);
            textView.setText(Utility.Ucwords(items5[position]));
            imageView.setImageResource(logo5[position]);
            return convertViewNew;
        }
    }

    /**
     * A GridView that asks for an unbounded-looking height, so that inside a scrolling parent it
     * lays out all rows instead of scrolling on its own.
     */
    public class MyGridView extends GridView {

        public MyGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyGridView(Context context) {
            super(context);
        }

        public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        // Measure with the largest possible height so every row is shown
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A MeasureSpec keeps its mode in the top two bits. Shifting right by 2 gives
            // 536870911, which fits in the size bits, and AT_MOST lets the grid take its full
            // content height up to that limit.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }

    }

    /**
     * Upper-cases only the first character and leaves the rest as given, so "bank details" becomes
     * "Bank details".
     */
    private String Ucwords(String str) {
        StringBuilder builder = new StringBuilder();
        // Needs at least one character, because substring(0, 1) on an empty string throws
        // StringIndexOutOfBoundsException.
        builder.append(str.substring(0, 1).toUpperCase()).append(str.substring(1));
        return builder.toString();
    }
}
