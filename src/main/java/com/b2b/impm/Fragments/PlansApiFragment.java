/*
 * Hosts a one-page ViewPager titled "Plans" that shows ViewPlanFragment, with a TabLayout bound to
 * it. The tab strip and pager are kept in static fields shared by every instance, and
 * onDestroyView clears them only while they still belong to this instance's view. The posted
 * binding uses local copies, so it binds this instance's views even if the statics change before
 * it runs.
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

public class PlansApiFragment extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Serves as both MyAdapter's page count and the offscreen limit; getItem only knows position
     * 0, so larger values yield null pages.
     */
    public static int int_items = 1 ;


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
        // With int_items at 1, the one neighbour of the current page stays alive; with a single
        // page, nothing else is retained.
        viewPager.setOffscreenPageLimit(int_items);

        // Attach the tabs to the pager once the layout has been posted.
        final TabLayout tabs = tabLayout;
        final ViewPager pager = viewPager;
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabs.setupWithViewPager(pager);
            }
        });

        return x;

    }

    @Override
    public void onDestroyView() {
        View v = getView();
        // Identity check: if another instance has replaced the static views, they are left alone.
        if (v != null && tabLayout == v.findViewById(R.id.tabs)) {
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
                case 0 : return new ViewPlanFragment();

            }
            // Reached for any position other than 0.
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

            }
            // Positions other than 0 get no title.
            return null;
        }
    }
}
