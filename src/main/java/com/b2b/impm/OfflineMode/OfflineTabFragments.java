/*
 * Builds a two-page ViewPager with a TabLayout header, whose pages the private MyAdapter creates
 * through the child fragment manager. After inflating, it installs the adapter and then posts the
 * tab-to-pager link, so the link runs once the view has been laid out. onDestroyView clears the
 * shared static references only while they still point at this instance's views.
 */
package com.b2b.impm.OfflineMode;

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

/**
 * Two tabs for OfflineActivity, "Recharge" with OfflineRecharge and "Services" with
 * OfflineServices. The static tab and pager fields refer to the most recently created instance.
 */
public class OfflineTabFragments extends Fragment {

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count used by getCount and by the offscreen limit. getItem and getPageTitle handle only
     * positions 0 and 1, so a larger count needs matching cases there.
     */
    public static int int_items = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x = inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        // The child fragment manager makes the two pages belong to this fragment, so they go with
        // it.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(int_items);

        // Attach the tabs to the pager once the layout has been posted.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Reads the static fields when the post runs, so it links the newest instance's
                // tabs and pager, and does nothing if onDestroyView cleared them first.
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
        // Compares against this view's own tabs, so if a newer instance has since set the statics,
        // they are left alone.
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

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new OfflineRecharge();
                case 1:
                    return new OfflineServices();
            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Recharge";
                case 1:
                    return "Services";
            }
            return null;
        }
    }
}
