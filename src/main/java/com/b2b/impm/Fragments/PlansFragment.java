/*
 * Builds a five-page tab screen of plan lists inside the shared tab layout. onCreateView stores
 * the layout's TabLayout and ViewPager in static fields and gives the pager an adapter that
 * creates one child fragment per position and titles each tab. It links tabs to pager after
 * layout. All instances share the static fields, so onDestroyView clears them only when they still
 * point at this instance's views.
 */
package com.b2b.impm.Fragments;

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
import com.google.android.material.tabs.TabLayout;

public class PlansFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count read by getCount and the offscreen limit; getItem and getPageTitle have cases for
     * positions 0 to 4 only, so raising it needs matching cases.
     */
    public static int int_items = 5;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout file
        View tab1 = inflater.inflate(R.layout.home_tablayout, null);

        tabLayout = (TabLayout) tab1.findViewById(R.id.tabs);
        viewPager = (ViewPager) tab1.findViewById(R.id.viewpager);
        //set the adapter for viewpager
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // With five pages, a limit of 5 keeps all four non-current pages alive, so no plan
        // fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(int_items);
        //prepare tablayout with viewpager
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

        return tab1;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Comparing with this view's own tab strip keeps an older instance from nulling fields
        // that a newer instance has already overwritten.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }


    /**
     * FragmentPagerAdapter looks up existing pages by tag in the child fragment manager before
     * calling getItem, so each position's fragment is normally created once and then reused.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int i) {

            switch (i) {
                case 0:
                    TopupPlanFragment statusFragment = new TopupPlanFragment();
                    return statusFragment;
                case 1:
                    FullTTFragment latestRecharge = new FullTTFragment();
                    return latestRecharge;
                case 2:
                    _3GFragment a_4GFragment = new _3GFragment();
                    return a_4GFragment;
                case 3:
                    _2GFragment a_2GFragment = new _2GFragment();
                    return a_2GFragment;
                case 4:
                    OtherPlanFragment others = new OtherPlanFragment();
                    return others;

                // Not reached while getCount returns 5.
                default:
                    return null;
            }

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
                    return "Top up";
                case 1:
                    return "Full TT";
                case 2:
                    return "3G";
                case 3:
                    return "2G";
                case 4:
                    return "Others";
            }
            return null;
        }
    }
}
