/*
 * Shows a three-page recharge screen in the shared tab layout: new recharge, latest recharges and
 * transaction status. The newest instance's TabLayout and ViewPager live in static fields and are
 * nulled on destroy only if still its own. While the pager scrolls, a floating action button from
 * the host activity is shown only on the status page. After the pager is wired, checkTheme reads
 * the saved theme and, when the change flag is "true", paints the tab strip with the first color
 * of the matching array.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class RechargeTabFragment extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Read by getCount; getItem and getPageTitle have cases for positions 0 to 2 only.
     */
    public static int int_items = 3;

    /**
     * Found in the activity's layout, not this fragment's. The scroll listener calls it without a
     * null check, so every host activity must contain R.id.transactionFab.
     */
    FloatingActionButton floatingActionButton;
    boolean isDashboardFront;
    public PrefManager prefManager;
    private ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout file
        View tab1 = inflater.inflate(R.layout.home_tablayout, null);
        // Must be set before checkTheme runs at the end of onCreateView, since checkTheme reads
        // from it.
        themePref = new ThemePref(requireActivity());

        tabLayout = (TabLayout) tab1.findViewById(R.id.tabs);
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);
        prefManager = new PrefManager(requireActivity().getApplicationContext());
        isDashboardFront = prefManager.getDashboardFront();
        viewPager = (ViewPager) tab1.findViewById(R.id.viewpager);
        // A limit of 3 exceeds the two non-current pages, so all three stay alive.
        viewPager.setOffscreenPageLimit(3);
        //set the adapter for viewpager
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        //prepare tablayout with viewpager
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }

        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the left page of the pair on screen. For example, swiping
                // from 1 to 2 reports position 1 until the swipe settles, so the button stays
                // hidden until page 2 is fully shown. Dragging back from 2 reports 1 and hides it
                // at once.
                if (position != 2) {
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
        // Runs after tabLayout is assigned, because checkTheme paints it directly.
        checkTheme();

        return tab1;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The ownership check leaves the static fields alone if a newer instance has replaced
        // them.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }


    /**
     * Does nothing unless the stored flag is exactly "true". The name is then lowercased and
     * matched against twelve names, each choosing a color array whose item 0 holds the primary
     * color string. themeName is dereferenced unchecked, so it must be non-null when the flag is
     * set.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            TypedArray arr_colorPrimary = null;
            Resources res = getResources();

            switch (themeName.toLowerCase()) {
                case "red":
                    arr_colorPrimary = res.obtainTypedArray(R.array.red);
                    break;
                case "dark":
                    arr_colorPrimary = res.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    arr_colorPrimary = res.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    arr_colorPrimary = res.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    arr_colorPrimary = res.obtainTypedArray(R.array.lime);
                    break;
                case "blue":
                    arr_colorPrimary = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    arr_colorPrimary = res.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    arr_colorPrimary = res.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    arr_colorPrimary = res.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    arr_colorPrimary = res.obtainTypedArray(R.array.brown);
                    break;
                case "skyblue":
                    arr_colorPrimary = res.obtainTypedArray(R.array.skyblue);
                    break;
                case "pink":
                    arr_colorPrimary = res.obtainTypedArray(R.array.pink);
                    break;
            }

            // An unmatched name leaves the array null, and the tab strip keeps its layout color.
            // Item 0 goes through Color.parseColor, so it must be a form that method accepts, such
            // as "#RRGGBB", or an IllegalArgumentException is thrown.
            if (arr_colorPrimary != null) {
                String colorPrimary = arr_colorPrimary.getString(0);
                int color = Color.parseColor(colorPrimary);
                ColorStateList csl = ColorStateList.valueOf(Color.parseColor(colorPrimary));
                tabLayout.setBackgroundColor(color);

                // colorPrimary was already copied out as a String, so it stays usable after the
                // TypedArray is returned to the resource system.
                arr_colorPrimary.recycle();

                ColorStateList colorStates = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(colorPrimary)
                        }
                );
            }
        }
    }


    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int i) {

            switch (i) {
                case 0:
                    MobileRechargeFragment rechargeFragment = new MobileRechargeFragment();
                    return rechargeFragment;
                case 1:
                    LatestRechargeFragment latestRecharge = new LatestRechargeFragment();
                    return latestRecharge;
                case 2:
                    TransactionStatusFragment statusFragment = new TransactionStatusFragment();
                    return statusFragment;

            }

            return null;
        }

        @Override
        public int getCount() {

            return int_items;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Recharge";

                case 1:
                    return "Latest Recharge";

                case 2:
                    return "Transaction Status";

            }
            return null;
        }

        /**
         * Reads the dashboard-front preference fresh through a new PrefManager on the given
         * context. It selects tab 1 when that preference is set and tab 0 otherwise, and does
         * nothing when no tab strip is attached.
         */
        public void tab_move(Context ctx) {
            PrefManager tPrefManager = new PrefManager(ctx);
            if (tabLayout != null) {
                if (tPrefManager.getDashboardFront()) {
                    tabLayout.getTabAt(1).select();
                } else {
                    tabLayout.getTabAt(0).select();
                }
            }
        }

    }


}
