/*
 * Hosts a two-page ViewPager, with "Plans" showing ViewDthPlanFragment and "Addon" showing
 * ViewAddonFragment, and binds a TabLayout to it. The tab strip and pager are kept in static
 * fields shared by every instance. onDestroyView clears them only while they still belong to this
 * instance's view. The posted tab binding skips its work when they have been cleared by then.
 */
package com.b2b.impm.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.b2b.impm.R;
import com.google.android.material.tabs.TabLayout;

public class PlansDthFragment extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Serves as both MyAdapter's page count and the offscreen limit; getItem only knows positions
     * 0 and 1, so values above 2 yield null pages.
     */
    public static int int_items = 2 ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         *Inflate tab_layout and setup Views.
         */

        View x =  inflater.inflate(R.layout.home_tablayout,null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // With int_items at 2, both pages stay alive while either one is shown.
        viewPager.setOffscreenPageLimit(int_items);

        // Attach the tabs to the pager once the layout has been posted.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed, and the static field cleared, before this posted
                // Runnable runs; binding is skipped then.
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

        return x;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Identity check: if another instance has replaced the static views, they belong to it and
        // are left alone.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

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
                case 0 : return new ViewDthPlanFragment();
                case 1 : return new ViewAddonFragment();
            }
            // Reached for any position other than 0 or 1.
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
                    return "Plans";
                case 1 :
                    return "Addon";
            }
            // Positions outside 0 and 1 get no title.
            return null;
        }
    }
}
