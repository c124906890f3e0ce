/*
 * Hosts a six-page report screen (ledger, transaction status, latest recharge, EB report, money
 * transactions and payment report), each a child fragment under a themed tab strip. onCreateView
 * stores the tab strip and pager in static fields, reads the dashboard-front preference, sets up
 * the pager and posts the tab setup. A page listener shows the activity's floating button only on
 * the money-transaction page. tab_move picks the starting tab from the same preference, and
 * onDestroyView clears the static views only while they belong to this instance.
 */
package com.b2b.impm.Fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class AllReportTabFragment extends Fragment {

    /**
     * Static and overwritten by each onCreateView; tab_move and the posted setup read them, and
     * onDestroyView nulls them while they still belong to this instance's view.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Must agree with getPageTitle and getItem, which handle positions 0 to 5.
     */
    public static int int_items = 6;
    public PrefManager prefManager;

    private ThemePref themePref;

    FloatingActionButton floatingActionButton;

    /**
     * Read from the preference in onCreateView; tab_move reads the preference again instead of
     * this field.
     */
    boolean isDashboardFront;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x =  inflater.inflate(R.layout.home_tablayout,null);

        themePref = new ThemePref(requireActivity());
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);

        prefManager = new PrefManager(requireActivity().getApplicationContext());

        isDashboardFront = prefManager.getDashboardFront();

        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // Keeps up to four pages alive on each side of the current one, so on page 0 pages 0 to 4
        // exist and page 5 is created only once the user reaches page 1 or later.
        viewPager.setOffscreenPageLimit(4);

        viewPager.setAdapter(new AllReportTabFragment.MyAdapter(getChildFragmentManager()));

        // Attach the tabs to the pager once the tab layout has been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Guards against onDestroyView having nulled the static field before this posted
                // task runs.
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Index 4 is Money Transaction; the button shows only while that page is at the
                // left edge and hides for every other position, including mid-swipe from 4 to 5.
                if (position != 4) {
                    floatingActionButton.hide();
                } else {
                    floatingActionButton.show();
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

        return x;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Clears the statics only while they still point at this view's tab strip, so a newer
        // instance's references survive.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private void checkTheme() {
        String checkTheme = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        // Theming applies only for the exact string "true"; the name is lower-cased before
        // matching, and an unknown name leaves array null so no color changes.
        if ("true".equals(checkTheme)) {
            Resources resources = getResources();
            TypedArray array = null;

            switch (themeName.toLowerCase()) {
                case "red":
                    array = resources.obtainTypedArray(R.array.red);
                    break;
                case "orange":
                    array = resources.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    array = resources.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    array = resources.obtainTypedArray(R.array.pink);
                    break;
                case "blue":
                    array = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    array = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    array = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    array = resources.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    array = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    array = resources.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    array = resources.obtainTypedArray(R.array.grey);
                    break;
            }

            if (array != null) {
                // The first array entry is the color string used for both the tab background and
                // the selected-tab text.
                String backgroundColer = array.getString(0);
                int backgroundColorInt = Color.parseColor(backgroundColer);

                ColorStateList primaryColorStateList = ColorStateList.valueOf(Color.parseColor(backgroundColer));
                tabLayout.setBackgroundColor(backgroundColorInt);

                array.recycle();

                // Keyed on the selected state rather than checked, and applied to the tab strip
                // below.
                ColorStateList textColorsList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_selected},  // Unselected state
                                new int[]{android.R.attr.state_selected}   // Selected state
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),  // Color for unselected state
                                Color.parseColor(backgroundColer)   // Color for selected state
                        }
                );
                tabLayout.setTabTextColors(textColorsList);

            }

        }
    }

    /**
     * An instance method that still acts on the static tab strip. A fresh PrefManager from the
     * given context reads the dashboard-front flag: true selects tab 1 (Transaction status) and
     * false tab 0 (Ledger Report). Nothing happens while no view exists, and the tabs must already
     * have been built by setupWithViewPager.
     */
    public void tab_move(Context context)
    {

        PrefManager prefManager = new PrefManager(context);
        if (tabLayout != null) {
            if (prefManager.getDashboardFront()) {
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.select();

            } else {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.select();
            }

        }
    }

    /**
     * Pager adapter supplying the tab pages
     */
    private class MyAdapter extends FragmentPagerAdapter {



        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Read by setupWithViewPager when it builds the six tabs; positions outside 0 to 5 get
         * null.
         */
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return "Ledger Report";
            } else if (position == 1) {
                return "Transaction status";
            } else if (position == 2){
                return "Latest Recharge";
            } else if (position == 3) {
                return "EB Report";
            } else if (position == 4) {
                return "Money Transaction";
            } else if (position == 5) {
                return "Payment Report";
            }
            return null;
        }


        @Override
        public Fragment getItem(int position) {

            // Each position maps to one report fragment; FragmentPagerAdapter calls this only when
            // the child fragment manager has no fragment stored for that position.
            if (position == 0){
                LedgerFragment ledgerFragment = new LedgerFragment();
                return ledgerFragment;
            }else if (position == 1){
                TransactionStatusFragment transactionStatusFragment = new TransactionStatusFragment();
                return transactionStatusFragment;
            }else if (position == 2){
                LatestRechargeFragment rechargeFragment = new LatestRechargeFragment();
                return rechargeFragment;
            }else if (position == 3){
                Tneb_Transaction_Fragment tneb_transaction_fragment = new Tneb_Transaction_Fragment();
                return tneb_transaction_fragment;
            }else if (position == 4) {
                // Position 4 is the page on which the page listener shows the floating button.
                FragmentMoneyLastTransactions fragmentReceiptLatestTransactions = new FragmentMoneyLastTransactions();
                return fragmentReceiptLatestTransactions;

            }else if (position == 5) {
                // The payment report uses the same fragment class as the add-wallet screen's
                // second page.
                FragmentAddWalletTransaction fragmentAddWalletTransaction = new FragmentAddWalletTransaction();
                return fragmentAddWalletTransaction;
            }
            return null;
        }


        @Override
        public int getCount() {
            // Six pages, matching the positions handled above.
            return int_items;
        }
    }

}
