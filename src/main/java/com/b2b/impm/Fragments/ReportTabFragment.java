/*
 * Shows a two-page report screen, latest recharges and transaction status, in the shared tab
 * layout. As with the other tab fragments, the newest instance's TabLayout and ViewPager sit in
 * static fields that are cleared on destroy only if still its own. A scroll listener shows the
 * host activity's floating action button only on the status page. checkTheme then recolors the tab
 * strip from the stored theme once the pager is wired.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class ReportTabFragment extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Read by getCount; getItem and getPageTitle have cases for positions 0 and 1 only.
     */
    public static int int_items = 2;
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout file
        View tab1 = inflater.inflate(R.layout.home_tablayout, null);
        // Created before checkTheme, which reads from it at the end of this method.
        themePref = new ThemePref(requireActivity().getApplicationContext());

        tabLayout = (TabLayout) tab1.findViewById(R.id.tabs);
        viewPager = (ViewPager) tab1.findViewById(R.id.viewpager);
        // With only two pages, a limit of 1 already keeps both alive.
        viewPager.setOffscreenPageLimit(1);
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

        // Looked up in the activity's layout. The listener below calls it unchecked, so the host
        // activity must contain R.id.transactionFab.
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
                // i is the left page of those visible, so the button shows only when page 1 is
                // fully in view. Dragging from 1 toward 0 reports 0 and hides it immediately.
                if (i != 1) {
                    floatingActionButton.hide();
                } else {
                    floatingActionButton.show();
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Must follow the tabLayout assignment, because checkTheme sets its background.
        checkTheme();
        return tab1;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Clears the shared fields only if they still hold this instance's views, so a newer
        // instance is not affected.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int i) {

            // Returns a new page for 0 or 1, and null for any other position.
            switch (i) {
                case 0:
                    return new LatestRechargeFragment();
                case 1:
                    return new TransactionStatusFragment();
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
                    return "Latest Recharge";
                case 1:
                    return "Transaction status";
            }
            return null;
        }


    }

    /**
     * Acts only when the flag equals "true". It lowercases the stored name and matches it against
     * eleven names. Any other name leaves the array null, so nothing is recolored. themeName must
     * be non-null when the flag is set.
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
                case "pink":
                    arr_colorPrimary = res.obtainTypedArray(R.array.pink);
                    break;
            }

            // Item 0 of the chosen array is parsed with Color.parseColor and must be in a form it
            // accepts, such as "#RRGGBB". The same color then becomes the tab strip background.
            if (arr_colorPrimary != null) {
                String colorPrimary = arr_colorPrimary.getString(0);
                int color = Color.parseColor(colorPrimary);
                ColorStateList csl = ColorStateList.valueOf(Color.parseColor(colorPrimary));
                tabLayout.setBackgroundColor(color);

                // The color string was already read, so recycling here does not affect the later
                // parse.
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
}
