/*
 * Builds a two-page tab screen, with a recharge page at position 0 and a recent-transactions page
 * at position 1. onCreateView inflates the layout, gives the pager an adapter backed by the child
 * fragment manager, and links the tab strip to the pager once the strip has been laid out. A page
 * listener shows the host activity's floating button only while the second page is in view, and
 * checkTheme then recolors the tab strip from the stored theme. The tab strip and pager sit in
 * static fields, which onDestroyView clears only while they still belong to this fragment's view.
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

public class UtilityTabFragment extends Fragment {
    private ThemePref themePref;

    /**
     * Static, so other code can reach the live tab strip and pager; onDestroyView nulls both only
     * when they are still this fragment's views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * The page count the adapter reports; getItem and getPageTitle handle only positions 0 and 1,
     * so this value and those switches have to change together.
     */
    public static int int_items = 2;
    FloatingActionButton floatingActionButton;
    boolean isDashboardFront;
    PrefManager prefManager;

    public UtilityTabFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         *Inflate tab_layout and setup Views.
         */
        View x =  inflater.inflate(R.layout.home_tablayout,null);
        themePref = new ThemePref(requireActivity());
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        // The button lives in the host activity's layout, not in this fragment's, so it is looked
        // up through requireActivity and the activity must contain transactionFab.
        floatingActionButton = (FloatingActionButton)requireActivity().findViewById(R.id.transactionFab);
        prefManager = new PrefManager(requireActivity().getApplicationContext());
        isDashboardFront = prefManager.getDashboardFront();
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        /**
         *Set an Apater for the View Pager
         *after set to with tab layout.
         */
        viewPager.setOffscreenPageLimit(4);
        // The child fragment manager makes the page fragments belong to this fragment, so they go
        // away together with it.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Posting waits until the tab strip is attached and processing messages; the null check
        // covers onDestroyView having cleared the static field before the runnable runs.
        tabLayout.post(new Runnable()
        {
            public void run()
            {

                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The search button is only shown on the transaction list page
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

        checkTheme();
        return x;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The identity check stops this instance from nulling fields that a newer instance has
        // already set to its own views.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment yet for the position,
            // so each page gets a new instance just once while the adapter keeps it.
            switch (position){
                case 0 : return new UtilityRechargeFragment();
                case 1 : return new UtilityTransactionFragment();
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


            switch (position){
                case 0 :
                    return "Utility Bill Pay";
                case 1 :
                    return "Recent Bill Pay List";
            }
            return null;
        }
    }
    /**
     * Acts only when the stored flag is exactly "true"; the name is lowercased, so "Blue" picks
     * R.array.blue, and a name that matches no case leaves typedArray null, so nothing changes.
     */
    private void checkTheme(){
        String stringThemeChanged = themePref.getIsThemeChanged();
        String stringThemeName = themePref.getThemeName();

        if ("true".equals(stringThemeChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            switch (stringThemeName.toLowerCase()) {
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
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
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
            }
            if (typedArray != null) {
                // The first entry of the theme array is read as a color string; Color.parseColor
                // throws IllegalArgumentException if it is not in #RRGGBB or #AARRGGBB form.
                String colorCash = typedArray.getString(0);
                int int_colorCash = Color.parseColor(colorCash);
                ColorStateList colorPrim = ColorStateList.valueOf(Color.parseColor(colorCash));
                tabLayout.setBackgroundColor(int_colorCash);
                // The color string has already been read out, so the array can be recycled here
                // before anything else uses the color.
                typedArray.recycle();
                ColorStateList csl = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked}  // checked
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(colorCash)
                        }
                );


            }
        }
    }
}
