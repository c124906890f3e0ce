/*
 * Builds a five-page recharge screen under a tab strip, where positions 0 and 1 hold the recharge
 * form and the dashboard in an order chosen by a saved preference. onCreateView reads that
 * preference into isDashboardFront, stores the tab strip and pager in static fields, attaches the
 * adapter, links tabs to pager on a posted runnable, toggles one activity-level floating action
 * button on scroll, and applies the saved theme color. tab_move jumps the static pager to the
 * recharge page from outside the fragment. The adapter's item ids follow page content rather than
 * position, so a fragment already stored in the child manager is reused at the position its
 * content now occupies.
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

public class TabFragment extends Fragment {
    /**
     * Static, so shared by every instance and overwritten by the latest onCreateView; tab_move
     * relies on them, and onDestroyView clears them only while they still hold this instance's
     * views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count the adapter reports; titles, items and item ids are defined only for positions 0
     * to 4.
     */
    static public int int_items = 5;
    public PrefManager prefManager;
    boolean isDashboardFront;
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;

    public TabFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x = inflater.inflate(R.layout.home_tablayout, null);
        themePref = new ThemePref(requireActivity());

        tabLayout = (TabLayout) x.findViewById(R.id.tabs);

        // Looked up in the activity's view tree; the scroll listener calls methods on it, so it
        // may not be null.
        floatingActionButton=requireActivity().findViewById(R.id.transactionFab);

        prefManager= new PrefManager(requireActivity().getApplicationContext());

        // Read before the adapter is created, so getPageTitle, getItem and getItemId all use one
        // value for this view.
        isDashboardFront = prefManager.getDashboardFront();

        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // With five pages a limit of four covers every page from any position (the farthest
        // distance, 0 to 4, is 4), so all five keep their views.
        viewPager.setOffscreenPageLimit(4);

        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));


        // Captured in final locals, so the posted runnable links this call's views even if
        // onDestroyView or another instance changes the static fields before it runs; no null
        // check is needed.
        final TabLayout tabs = tabLayout;
        final ViewPager pager = viewPager;
        tabs.post(new Runnable() {
            @Override
            public void run() {
                tabs.setupWithViewPager(pager);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // Only page 4, Transaction Status, shows the button. i is the first visible page,
                // so dragging back from 4 toward 3 makes i 3 and hides the button as soon as the
                // drag starts.
                if(i==4){
                    floatingActionButton.show();
                }else
                {
                    floatingActionButton.hide();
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
        View v = getView();
        // Identity comparison with this view's own tab strip, so statics already replaced by a
        // newer instance are left intact.
        if (v != null && tabLayout == v.findViewById(R.id.tabs)) {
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
     * Moves the pager to the recharge page, whichever position it holds. The preference is read
     * anew through the given context rather than from isDashboardFront, so the chosen position is
     * right only while the preference still matches the value the adapter was built with.
     */
    public void tab_move(Context context){

        PrefManager manager = new PrefManager(context);

        // Null until onCreateView has run in some instance. Selecting through the pager works
        // before the posted setup, which then follows the pager's current item.
        if(tabLayout !=null) {

            // With the dashboard in front, recharge sits at position 1, otherwise at 0. The guard
            // tests tabLayout but uses viewPager; onDestroyView clears both together.
            if (manager.getDashboardFront())
                viewPager.setCurrentItem(1);
            else
                viewPager.setCurrentItem(0);
        }
    }

    /**
     * Each created page stays in the child manager. getItem is called only when no fragment exists
     * for a position's item id.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // With isDashboardFront false, position 0 is "Recharge" and position 1
                    // "Dashboard"; with true they swap. Case 1 uses the opposite test, so each
                    // title appears exactly once.
                    if(!isDashboardFront)
                        return "Recharge";
                    else
                        return "Dashboard";
                case 1:
                    if(isDashboardFront)
                            return "Recharge";
                    else
                        return "Dashboard";
                case 2:
                    return "Latest Recharge";
                case 3:
                    return "Ledger Reports";
                case 4:
                    return "Transaction Status";
            }
            // Reached only for positions outside 0 to 4, which getCount keeps the pager from
            // requesting.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Mirrors the swap in getPageTitle and getItemId; all three must change
                    // together if the order changes.
                    if(!isDashboardFront)
                        return new MobileRechargeFragment();
                    else
                        return new DashBoardFragment();
                case 1:
                    if(isDashboardFront)
                        return new MobileRechargeFragment();
                    else
                        return new DashBoardFragment();

                case 2:
                    return new LatestRechargeFragment();
                case 3:
                    return new LedgerFragment();
                case 4:
                    return new TransactionStatusFragment();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Recharge always gets id 0 and the dashboard id 1, while positions 2 to 4 keep their
            // own numbers, so ids stay unique. Example: with isDashboardFront true, position 0
            // returns 1 and position 1 returns 0, so a recharge fragment stored under id 0 is
            // reused at position 1.
            if (position == 0)
                return isDashboardFront ? 1 : 0;
            if (position == 1)
                return isDashboardFront ? 0 : 1;
            return position;
        }

        @Override
        public int getCount() {
            // Uses the static count, so every instance reports five pages.
            return int_items;
        }
    }


}
