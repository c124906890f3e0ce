/*
 * Shows a two-tab money screen whose first tab depends on a gateway name that the server returns,
 * so no tabs exist until that reply arrives. onCreateView starts check_dmr_api, a Volley POST. A
 * successful reply stores the gateway in dmr_api and calls generateViewPager, which attaches
 * MyAdapter, links the tabs, wires the activity's floating button to the second page and then runs
 * checkTheme to colour the tab strip. tabLayout and viewPager are static so that tab_move can
 * switch to the second tab from other code, and onDestroyView clears them only when they still
 * point at this instance's views.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.b2b.impm.AppController;
import com.b2b.impm.Constants.URLS;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.Utility.Utility;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTabFragment extends Fragment {

    /**
     * Shared by all instances and set on each onCreateView, so they always hold the most recently
     * created view's widgets until that view is destroyed.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Returned by MyAdapter.getCount; getItem and getPageTitle handle only positions 0 and 1, so
     * raising this makes the adapter return null for the extra pages.
     */
    public static int int_items = 2;
    ProgressDialog progressDialog;
    FloatingActionButton floatingActionButton;
    PrefManager prefManager;
    private ThemePref themePref;
    private String shaname;
    /**
     * Stays null until a successful reply; a recognised gateway is stored as the same string, and
     * any other message becomes an empty string, which sends the first tab to FragmentMoneyTrans.
     */
    private String dmr_api;

    public MoneyTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        // With only two pages, a limit of three keeps both pages created once the adapter is set.
        viewPager.setOffscreenPageLimit(3);
        prefManager = new PrefManager(requireActivity());
        shaname = prefManager.S_USERNAME();
        progressDialog = new ProgressDialog(requireActivity());
        // The pager has no adapter until this request answers, so the screen shows empty tabs
        // behind the progress dialog.
        check_dmr_api();
        prefManager.getGridShow();
        return view;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // A newer instance may already have replaced the statics with its own widgets; clearing
        // only on a match keeps that instance reachable through tab_move.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private void showDialog() {
        // Guards against calling show on a dialog that is already visible when requests overlap.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideDialog() {
        // Dismissing only when visible lets both callbacks call this without checking first.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void check_dmr_api() {
        progressDialog.setMessage("Loading");
        // Non-cancelable, so the user cannot work with the empty screen before the pager is built.
        progressDialog.setCancelable(false);
        showDialog();

        // On success the reply builds the pager; on any failure only a toast appears and the tabs
        // stay empty.
        StringRequest strReq = new StringRequest(Request.Method.POST, new URLS().MT_Ret_comm, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    hideDialog();
                    // A reply that comes after the screen was left has no screen to show it on.
                    if (getActivity() == null) return;
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when the key is missing; the catch below only
                    // logs it, and because the dialog is already hidden the screen is left without
                    // tabs.
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        String message = jsonObject.getString("message");
                        // Each recognised message is copied into dmr_api unchanged; for example,
                        // an unrecognised message such as "abc" leaves dmr_api as "" and the first
                        // tab gets the default transfer fragment.
                        if (message.equals("accupay")) {
                            dmr_api = "accupay";
                        } else if (message.equals("yapay")) {
                            dmr_api = "yapay";
                        } else if (message.equals("eko")) {
                            dmr_api = "eko";
                        } else if (message.equals("cyrusdmt")) {
                            dmr_api = "cyrusdmt";
                        } else {
                            dmr_api = "";
                        }
                        Log.d("Moneybal:", message);
                        // The pager is built only on success, because MyAdapter.getItem reads
                        // dmr_api.
                        generateViewPager();
                    } else {
                        Toast.makeText(requireActivity(), "cannot fetch your details", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideDialog();
                // The error path needs the same guard as the success path, since the toast needs a
                // live activity.
                if (getActivity() == null) return;
                Toast.makeText(requireActivity(), "cannot fetch your details", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", shaname);
                params.put("request_type", "gateway");
                params.put("token", AppController.APP_VALUE);
                params.put("version_code", Utility.getVersionCode(requireActivity()));
                params.put("app_token", getResources().getString(R.string.def_token));
                params.put("user_mob", prefManager.S_USERNAME_NEW());
                return params;
            }
        };
        // Adding request to req queue
        AppController.getInstance().addToRequestQueue(strReq, "checking dmr");
        // Allows 60000 ms and up to five retries. With the default backoff multiplier of 1, each
        // retry doubles the timeout: 60 s, 120 s, 240 s and so on.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void generateViewPager() {
        //set viewpager
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Posted so that the tabs are linked after the current layout pass; the null check covers
        // onDestroyView clearing the static field before the runnable runs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });
        // The button belongs to the host activity's layout, not to this fragment's view.
        floatingActionButton = requireActivity().findViewById(R.id.moneytransactionFab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so the button shows only when the second
                // page fills the screen and hides as soon as a drag back toward page 0 begins.
                if (position == 1) {
                    floatingActionButton.show();
                } else {
                    floatingActionButton.hide();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        checkTheme();
    }

    private void checkTheme() {
        // The theme is applied only when the flag is exactly "true"; a name not in the switch
        // leaves typedArray null, and the tab strip keeps its layout colour.
        final String isThemeChanged = themePref.getIsThemeChanged();
        final String themeName = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = this.getResources();
            TypedArray typedArray = null;
            switch (themeName.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (typedArray != null) {
                // Only the first entry of the theme array is used; Color.parseColor throws
                // IllegalArgumentException if that entry is not a colour string.
                String colorString = typedArray.getString(0);
                int color1 = Color.parseColor(colorString);
                ColorStateList colorStateList = ColorStateList.valueOf((Color.parseColor(colorString)));
                tabLayout.setBackgroundColor(color1);
                // The TypedArray is returned to the pool as soon as its one value has been read.
                typedArray.recycle();

                ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked} // checked
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(colorString)
                        }
                );
            }
        }

    }


    /**
     * Built only inside generateViewPager, with the child fragment manager, so the page fragments
     * live and die with this fragment.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Picks the first page's fragment from dmr_api, as set by the gateway reply.
                    return "accupay".equals(dmr_api) ? new FragmentMoneyTransferAccu() : new FragmentMoneyTrans();
                case 1:
                    return new FragmentMoneyLastTransactions();

            }
            return null;
        }


        @Override
        public int getCount() {

            return int_items;

        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    // The titles appear on the tabs through setupWithViewPager.
                    return "Money Transfer";
                case 1:
                    return "Recent Money Transactions";
            }
            return null;
        }
    }

    /**
     * Static so that other screens can jump to the recent-transactions tab. It does nothing when
     * no view exists, and requireNonNull throws if the tabs have not been linked yet, for example
     * before the posted setupWithViewPager has run.
     */
    public static void tab_move() {
        if (tabLayout != null) {
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
        }
    }
}
