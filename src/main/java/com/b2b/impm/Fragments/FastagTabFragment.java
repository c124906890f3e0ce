/*
 * Runs a two-page tab screen for fastag recharge and transaction status. onCreateView inflates the
 * tab layout and gives the pager an adapter that builds one page fragment per position. It links
 * the tabs to the pager in a runnable posted to the tab layout, then applies the saved theme
 * colour. The tab layout and pager live in static fields that later instances overwrite, so
 * onDestroyView clears them only while they still point at this fragment's own views.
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

import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class FastagTabFragment extends Fragment {
    /**
     * Page count returned by getCount; getItem and getPageTitle only handle positions 0 and 1, so
     * raising this without adding cases gives null pages and titles.
     */
    public static int int_items = 2;
    /**
     * Static and shared by every instance; the latest onCreateView overwrites it, which is why
     * onDestroyView checks which view it holds before clearing.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    FloatingActionButton floatingActionButton;
    private ThemePref themePref;

    public FastagTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         *Inflate tab_layout and setup Views.
         */
        View x = inflater.inflate(R.layout.home_tablayout, null);
        // Must be created before checkTheme runs at the end of this method, since checkTheme reads
        // the theme flag and name from it.
        themePref = new ThemePref(requireActivity().getApplicationContext());

        tabLayout = x.findViewById(R.id.tabs);
        viewPager = x.findViewById(R.id.viewpager);

        /**
         *Set an Apater for the View Pager
         */
        viewPager.setOffscreenPageLimit(1);
        // The child fragment manager makes the page fragments children of this fragment, so they
        // are torn down with it rather than with the activity.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        /**
         * The tabs are linked to the pager once the tab layout has been posted.
         */
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after onDestroyView has set the static field to
                // null, and this check stops a NullPointerException in that case.
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

        // Looked up in the activity's hierarchy, not in this fragment's view, so it is null when
        // the activity layout has no view with this id.
        floatingActionButton = requireActivity().findViewById(R.id.ebtransactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after tabLayout is assigned above, because checkTheme paints it directly.
        checkTheme();
        return x;

    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Compares against the tabs view inside this fragment's own root, so a newer instance that
        // has already replaced the static fields keeps its references.
        if (root != null && tabLayout == root.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the recharge form and position 1 the status list; any other
            // position returns null.
            switch (position) {
                case 0:
                    return new FasttagRechargeFragment();
                case 1:
                    return new FastagTransactionStatusFragment();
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

            // Titles line up with the pages in getItem by position; positions outside 0 and 1 get
            // no title.
            switch (position) {
                case 0:
                    return "Fastag Recharge";
                case 1:
                    return "Fastag Transaction";
            }
            return null;
        }
    }

    /**
     * Only acts when the saved flag is exactly "true". The theme name is lower-cased and picks a
     * resource array, so "Blue" selects R.array.blue, while an unknown name leaves ta null and
     * nothing changes. The name must be non-null whenever the flag is "true", or toLowerCase
     * throws.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {

            Resources resources = getResources();

            TypedArray ta = null;

            //noinspection SwitchStatementWithoutDefaultBranch
            switch (theme.toLowerCase()) {
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
            }

            if (ta != null) {

                // The first entry of the theme array is taken as the colour string;
                // Color.parseColor throws IllegalArgumentException if it is not a valid colour.
                String color = ta.getString(0);

                int col = Color.parseColor(color);

                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(color));

                tabLayout.setBackgroundColor(col);

                // The array is released after its value is read; reading ta after recycle is not
                // allowed.
                ta.recycle();

                int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, // unchecked

                        new int[]{android.R.attr.state_checked}  // checked

                };

                int[] colors = new int[]{

                        Color.parseColor("#cccccc"),

                        Color.parseColor(color)

                };

                ColorStateList csl = new ColorStateList(states, colors);

            }

        }

    }
}
