/*
 * Hosts the challan screen as two swipeable tabs: the recharge form at position 0 and the
 * transaction list at position 1. onCreateView inflates the layout, stores the tab strip and pager
 * in static fields, attaches a pager adapter built on the child fragment manager, and links the
 * tabs to the pager once the tab strip has been laid out. onDestroyView clears the static fields
 * only when they still point at this instance's views. checkTheme recolors the tab strip from the
 * stored theme.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class ChallonTabFragment extends Fragment {

    private ThemePref themePref;

    /**
     * These static fields hold the views from the most recent onCreateView and are reassigned each
     * time it runs. They are cleared when that view is destroyed.
     */
    public static TabLayout tabLayout;

    public static ViewPager viewPager;
    /**
     * The page count used by getCount; it must match the cases 0 and 1 in getItem and
     * getPageTitle, since other positions return null.
     */
    public static int int_items = 2;

    FloatingActionButton floatingActionButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View x = inflater.inflate(R.layout.home_tablayout, null);

        themePref = new ThemePref(requireActivity().getApplicationContext());

        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);


        // A limit of 1 keeps the pages next to the current one alive, which with two pages keeps
        // both fragments loaded.
        viewPager.setOffscreenPageLimit(1);

        // getChildFragmentManager ties the page fragments to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Tab linking is put off until the tab strip has been laid out. The null check covers the
        // case where onDestroyView cleared the static fields before the runnable ran.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

        floatingActionButton = (FloatingActionButton) requireActivity().findViewById(R.id.ebtransactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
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
        View root = getView();
        // Comparing against this view's tab strip keeps a newer instance, whose views already
        // replaced the static fields, from losing them.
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
         * Positions other than 0 and 1 get a null title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Challon Recharge";
                case 1:
                    return "Challon Transaction";

            }
            return null;
        }


        /**
         * A new fragment is created per position; FragmentPagerAdapter asks for it only when none
         * exists yet for that position.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ChallonRechargeFragment();

                case 1:
                    return new ChallonTransactionStatusFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }

    }

    /**
     * Sets the tab strip's background to the first color of the theme array when the theme-changed
     * flag is "true"; the name is lowercased, and an unmatched name leaves the default background.
     * It uses the static tabLayout, which onCreateView assigned just before calling it.
     */
    private void checkTheme(){

        String isChanged = themePref.getIsThemeChanged();
        String value = themePref.getThemeName();

        if ("true".equals(isChanged)){

            Resources resources = getResources();
            int color;
            TypedArray colorArray =  null;
            switch (value.toLowerCase()){
                case "light": colorArray = resources.obtainTypedArray(R.array.light);  break;
                case "dark": colorArray = resources.obtainTypedArray(R.array.dark);  break;
                case "blue": colorArray = resources.obtainTypedArray(R.array.blue);  break;
                case "red": colorArray = resources.obtainTypedArray(R.array.red);  break;
                case "green": colorArray = resources.obtainTypedArray(R.array.green);  break;
                case "grey": colorArray = resources.obtainTypedArray(R.array.grey);  break;
                case "purple": colorArray = resources.obtainTypedArray(R.array.purple);  break;
                case "brown": colorArray = resources.obtainTypedArray(R.array.brown);  break;
                case "lime": colorArray = resources.obtainTypedArray(R.array.lime);  break;
                case "orange": colorArray = resources.obtainTypedArray(R.array.orange);  break;
                case "pink": colorArray = resources.obtainTypedArray(R.array.pink);  break;

            }

            if (colorArray != null){
                String colorCode = colorArray.getString(0);
                color = Color.parseColor(colorCode);
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(colorCode));
                tabLayout.setBackgroundColor(color);

                colorArray.recycle();

                final int[][] states = new int[][] {
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked} // checked
                };
                final int[] colors = new int[] {
                        Color.parseColor("#cccccc"),
                        Color.parseColor(colorCode)

                };
                ColorStateList colorStates = new ColorStateList(states, colors);

            }
        }
    }
}
