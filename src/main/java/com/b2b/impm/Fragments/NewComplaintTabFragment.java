/*
 * Hosts a two-page ViewPager of complaint screens, with registration on the first page and the
 * complaint list on the second, and binds a TabLayout to it. onCreateView inflates the layout,
 * stores the tab strip and pager in static fields, installs MyAdapter and then tints the tab strip
 * through checkTheme, which takes its colour from ThemePref. The static fields are shared by every
 * instance. onDestroyView therefore clears them only while they still point at this instance's
 * views, and the posted tab binding checks them for null first.
 */
package com.b2b.impm.Fragments;

import android.content.Intent;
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
import com.google.android.material.tabs.TabLayout;

public class NewComplaintTabFragment extends Fragment {

    /**
     * Static and shared across instances: the most recently created view sets it, and both
     * checkTheme and the posted Runnable read it.
     */
    public static  TabLayout tabLayout;
    private ThemePref themePref;
    public static  ViewPager viewPager;
    /**
     * Page count that MyAdapter reports; getItem only knows positions 0 and 1, so a value above 2
     * yields null pages.
     */
    public static  int int_items = 2 ;
    Intent intent;
    Bundle extras;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         *Inflate tab_layout and setup Views.
         */

        View x =  inflater.inflate(R.layout.home_tablayout,null);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // Reads the extras of the Intent that launched the hosting activity.
        extras = requireActivity().getIntent().getExtras();
        intent = new Intent();
        intent.putExtra("buttonstatus","hide");

        ViewFundReq ls = new ViewFundReq();
        Bundle args = new Bundle();
        args.putString("buttonstaus", requireActivity().getIntent().getExtras().getString("Jegan"));
        ls.setArguments(args);


        /**
         *Set an Apater for the View Pager
         */
        viewPager.setOffscreenPageLimit(2);
        // The child fragment manager makes the pages nested fragments of this one, so they are
        // removed along with it.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Attach the tabs to the pager once the layout has been posted.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed, and the static field cleared, before the posted
                // Runnable runs; binding is skipped in that case.
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });
        // Must run after tabLayout is assigned above, because it paints that view.
        checkTheme();
        return x;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Identity check: if another instance has since replaced the static views, they belong to
        // it and are left alone.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold the
     * page, so each position normally gets one new fragment.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position)
        {
            switch (position){
                case 0 : return new ComplaintRegisterFragment();
                case 1 : return new ViewComplaintFragment();
            }
            // Reached for any position other than 0 or 1.
            return null;
        }

        @Override
        public int getCount() {

            // Read on every call, so changing the static int_items changes the page count of every
            // live adapter.
            return int_items;

        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 :
                    return "Register Complaint";
                case 1 :
                    return "View Complaints";
            }
            return null;
        }
    }

    /**
     * Does nothing unless the stored flag is exactly "true". The theme name is matched after
     * lower-casing, so "Dark" selects R.array.dark, and a name that matches no case leaves ta null
     * and the tab strip unchanged.
     */
    private void checkTheme(){
        String isThemeChanged = themePref.getIsThemeChanged();
        String selectedTheme = themePref.getThemeName();
        int selectedThemeColor;
        ColorStateList colorStateList;
        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            TypedArray ta = null;
            switch (selectedTheme.toLowerCase()) {
                case "dark":
                    ta = resources.obtainTypedArray(R.array.dark);
                    break;
                case "green":
                    ta = resources.obtainTypedArray(R.array.green);
                    break;
                case "pink":
                    ta = resources.obtainTypedArray(R.array.pink);
                    break;
                case "blue":
                    ta = resources.obtainTypedArray(R.array.blue);
                    break;
                case "brown":
                    ta = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    ta = resources.obtainTypedArray(R.array.grey);
                    break;
                case "orange":
                    ta = resources.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    ta = resources.obtainTypedArray(R.array.purple);
                    break;
                case "red":
                    ta = resources.obtainTypedArray(R.array.red);
                    break;
                case "lime":
                    ta = resources.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    ta = resources.obtainTypedArray(R.array.light);
                    break;
            }
            if (ta != null) {
                // Entry 0 of the chosen array is read as a colour string and parsed with
                // Color.parseColor, which accepts forms such as "#RRGGBB".
                String primaryColor = ta.getString(0);
                selectedThemeColor = Color.parseColor(primaryColor);
                colorStateList = ColorStateList.valueOf(Color.parseColor(primaryColor));
                tabLayout.setBackgroundColor(selectedThemeColor);
                // The TypedArray is recycled once its value has been read, returning it to the
                // resources pool.
                ta.recycle();
                // Maps the unchecked state to #cccccc and the checked state to the theme's primary
                // colour.
                ColorStateList tabColorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),
                                Color.parseColor(primaryColor)
                        }
                );
            }

        }
    }
}
