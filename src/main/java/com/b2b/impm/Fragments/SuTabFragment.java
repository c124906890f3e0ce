/*
 * Builds a six-page tabbed screen where the first two positions swap between a user balance list
 * and a dashboard according to a saved preference. onCreateView reads that preference once into
 * isDashboardFront before attaching the adapter, stores the tab strip and pager in static fields,
 * links them on a posted runnable, installs a scroll listener that toggles two activity-level
 * floating action buttons, and applies the saved theme color. The adapter reads isDashboardFront
 * for both titles and fragments, so the two agree for the life of the view. onDestroyView releases
 * the static references.
 */
package com.b2b.impm.Fragments;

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

public class SuTabFragment extends Fragment {
    /**
     * Static, so shared by every instance and overwritten by the latest onCreateView;
     * onDestroyView clears them only while they still hold this instance's views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count the adapter reports; being static, a change applies to every adapter of this
     * class, and titles and items exist only for positions 0 to 5.
     */
    static public int int_items = 6;
    boolean isDashboardFront;
    FloatingActionButton floatingActionButton;
    FloatingActionButton moneyfloatingActionButton;
    TransactionStatusFragment transactionStatusFragment;
    private ThemePref themePref;
    PrefManager prefManager;

    public SuTabFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x = inflater.inflate(R.layout.home_tablayout, null);
        themePref= new ThemePref(requireActivity().getApplicationContext());

        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        prefManager= new PrefManager(requireActivity().getApplicationContext());

        // Read once per view creation, before the adapter exists, so getPageTitle and getItem see
        // the same value; a later change to the preference shows only after the view is rebuilt.
        isDashboardFront = prefManager.getDashboardFront();

        // With six pages a limit of three does not cover every page: on page 0, pages 4 and 5 are
        // more than three away and lose their views, while FragmentPagerAdapter keeps their
        // fragments in the child manager.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(new SuTabFragment.MyAdapter(getChildFragmentManager()));

        transactionStatusFragment = new TransactionStatusFragment();


        // Both buttons come from the activity's view tree; the scroll listener calls methods on
        // them, so neither may be null.
        floatingActionButton=requireActivity().findViewById(R.id.transactionFab);
        moneyfloatingActionButton=requireActivity().findViewById(R.id.moneytransactionFab);



        // Runs after onCreateView returns; onDestroyView may have nulled the static fields by
        // then, hence the check inside.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

               // i is the first visible page: page 4 (Recharge Transaction) shows transactionFab,
               // page 5 (Money Transaction) shows moneytransactionFab, and every other page hides
               // both. Mid-swipe from 4 to 5 the buttons follow page 4 until page 5 fills the
               // screen.
               if(i==4){
                   floatingActionButton.show();
                   moneyfloatingActionButton.hide();
               }else if(i==5){
                   floatingActionButton.hide();
                   moneyfloatingActionButton.show();

               }
               else{
                   floatingActionButton.hide();
                   moneyfloatingActionButton.hide();


               }

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        checkTheme();
        return x;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Identity comparison with this view's own tab strip, so statics already replaced by a
        // newer instance are left intact.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    /**
     * Acts only when the stored flag is exactly "true"; the theme name must then be non-null since
     * it is lowercased directly, and an unmatched name leaves ta null and the default colors in
     * place.
     */
    private void checkTheme() {
        String Switch = themePref.getIsThemeChanged();
        String selectedTheme = themePref.getThemeName();
        if ("true".equals((Switch))) {
            Resources r = getResources();
            TypedArray ta = null;
            switch (selectedTheme.toLowerCase()) {
                case "orange":
                    ta = r.obtainTypedArray(R.array.orange);
                    break;
                case "red":
                    ta = r.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    ta = r.obtainTypedArray(R.array.green);
                    break;
                case "blue":
                    ta = r.obtainTypedArray(R.array.blue);
                    break;
                case "purple":
                    ta = r.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    ta = r.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = r.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    ta = r.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    ta = r.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    ta = r.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    ta = r.obtainTypedArray(R.array.light);
                    break;
            }
            if (ta != null) {
                // Entry 0 must be a color string Color.parseColor accepts, such as "#RRGGBB", or
                // the call throws.
                String primary = ta.getString(0);
                int color = Color.parseColor(primary);
                ColorStateList colorStateList1 = ColorStateList.valueOf(Color.parseColor(primary));
                // Only the tab strip background is recolored here; the pager and its pages are
                // untouched.
                tabLayout.setBackgroundColor(color);

                // Recycled after the last read, since a TypedArray must not be used once recycled.
                ta.recycle();


                // The first matching state set wins in a ColorStateList, so states and colors pair
                // by index.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked} // checked
                };

                int[] colors = new int[]{
                        Color.parseColor("#cccccc"), // Unchecked icon color
                        Color.parseColor(primary), // Checked icon color
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);

            }
        }
    }


        /**
         * Maps each position to a title and a page fragment; positions 0 and 1 hold the balance
         * list and the dashboard in an order set by isDashboardFront.
         */
        private class MyAdapter extends FragmentPagerAdapter {
            public MyAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        // With isDashboardFront false, position 0 is "User Balance List" and
                        // position 1 "Dashboard"; with true the two swap. Case 1 uses the opposite
                        // test, so each title appears exactly once.
                        if(!isDashboardFront)
                            return "User Balance List";
                        else
                            return "Dashboard";
                    case 1:
                        if(isDashboardFront)
                            return "User Balance List";
                        else
                            return "Dashboard";
                    case 2:
                        return "Fund Transfer";
                    case 3:
                        return "Ledger Reports";
                    case 4:
                        return "Recharge Transaction";
                    case 5:
                            return "Money Transaction";

                }
                // Reached only for positions outside 0 to 5, which getCount keeps the pager from
                // requesting.
                return null;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Mirrors the swap in getPageTitle so each title matches its fragment;
                        // both must change together if the order changes.
                        if(!isDashboardFront)
                            return new Userbalancelist();
                        else
                            return new DashBoardFragment();
                    case 1:
                        if(isDashboardFront)
                            return new Userbalancelist();
                        else
                            return new DashBoardFragment();
                    case 2:
                        return new com.b2b.impm.Fragments.Fundtransfer();
                    case 3:
                        return new LedgerFragment();
                    case 4:
                        return new TransactionStatusFragment();
                    case 5:
                        return new FragmentMoneyLastTransactions();
                }
                return null;
            }

            @Override
            public int getCount() {
                // Uses the static count, so every instance reports six pages.
                return int_items;
            }
        }
    }
