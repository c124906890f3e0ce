/*
 * Hosts a ViewPager with tabs whose pages depend on the activity_type extra of the hosting
 * activity's intent: complaint pages, three fund pages, or two fund pages. The tab and pager views
 * are kept in public static fields shared by every instance. onDestroyView clears them only while
 * they still belong to this instance's view. The tabs are linked to the pager in a posted runnable
 * after the adapter is set, and the saved theme colour is applied to the tab strip last.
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

public class ComplaintTabFragment extends Fragment {

    /**
     * Every instance writes these same fields, so a newer instance overwrites an older one's
     * views; this is why onDestroyView compares before clearing.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count that MyAdapter returns.
     */
    public static int int_items = 2;
    String actType;
    Intent intent;
    Bundle extras;
    private ThemePref themePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container  , Bundle savedInstanceState ) {

        View x =  inflater.inflate(R.layout.home_tablayout,null);

        themePref = new ThemePref(requireActivity().getApplicationContext());

        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        // The adapter set last here, FundAdapterRet, stays in place when activity_type matches
        // none of the branches below, including when the intent has no extras.
        viewPager.setAdapter(new FundAdapter(getChildFragmentManager()));
        viewPager.setAdapter(new FundAdapterRet(getChildFragmentManager()));


         extras= requireActivity().getIntent().getExtras();

         intent=new Intent();
         intent.putExtra("buttonstatus","hide");

        ViewFundReq fragment = new ViewFundReq();
        Bundle bundle = new Bundle();

        bundle.putString("buttonstaus", extras != null ? extras.getString("Kiran") : null);
        fragment.setArguments(bundle);



        // actType stays null when there are no extras. The comparisons below put the constant
        // first, so a null actType matches none of them without throwing.
        if (extras != null) {

            actType=extras.getString("activity_type");

        }
             // comp_req gives 2 pages with limit 2, fund_req gives 3 pages with limit 3, and
             // fund_req_ret gives 2 pages with limit 2, so every page of the chosen adapter stays
             // created while swiping.
             if("comp_req".equals(actType)){

                 viewPager.setOffscreenPageLimit(2);
                 viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
                 // Posting defers setupWithViewPager until the tab layout's message queue runs.
                 // The null check is needed because onDestroyView may clear the static field
                 // before then.
                 tabLayout.post(new Runnable() {

                     @Override
                     public void run() {

                         if (tabLayout != null) {
                             tabLayout.setupWithViewPager(viewPager);
                         }
                     }
                 });

             }
            else if("fund_req".equals(actType)){

                 viewPager.setOffscreenPageLimit(3);
                 viewPager.setAdapter(new FundAdapter(getChildFragmentManager()));
                 tabLayout.post(new Runnable() {

                     @Override
                     public void run() {

                         if (tabLayout != null) {
                             tabLayout.setupWithViewPager(viewPager);
                         }
                     }
                 });

             }
             else if ("fund_req_ret".equals(actType)){
                 viewPager.setOffscreenPageLimit(2);
                 viewPager.setAdapter(new FundAdapterRet(getChildFragmentManager()));
                 tabLayout.post(new Runnable() {

                     @Override
                     public void run() {

                         if (tabLayout != null) {
                             tabLayout.setupWithViewPager(viewPager);
                         }
                     }
                 });
             }



        checkTheme();

        return x;
    }

    @Override
    public void onDestroyView() {
        // Compares against the view being destroyed so this instance does not null fields that a
        // newer instance has already reassigned.
        View view = getView();
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }
    /**
     * Two complaint pages: register at 0 and the list at 1. Positions are bounded by getCount, so
     * the null returns are reached only for positions beyond it.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0 : return new ComplaintRegisterFragment();
                case 1 : return new ViewComplaintFragment();

            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;

        }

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
     * Three fund pages: request at 0, received requests at 1 and the user's own requests at 2;
     * getCount fixes the total at 3.
     */
    private class FundAdapter extends FragmentPagerAdapter {
        public FundAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0 : return new FundRequest();
                case 1 : return new ViewFundReq();
                case 2: return new FragmentVIewOwnFundReq();

            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 :
                    return "Request fund";
                case 1 :
                    return "Received Fund Request";
                case 2:
                    return "My Fund Request";

            }
            return null;
        }

    }
    /**
     * Two fund pages, request and own requests, leaving out the received-requests page that
     * FundAdapter has.
     */
    private class FundAdapterRet extends FragmentPagerAdapter {
        public FundAdapterRet(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0 : return new FundRequest();
                case 1 : return new FragmentVIewOwnFundReq();

            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;

        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0 :
                    return "Request fund";
                case 1 :
                    return "My Fund Request";

            }
            return null;
        }

    }
    /**
     * Uses the same theme lookup as ComplaintRegisterFragment.checkTheme, but here the colour
     * fills the tab strip background. It must therefore run after tabLayout is assigned in
     * onCreateView.
     */
    private void checkTheme() {

        String isThemeChanged = themePref.getIsThemeChanged();
        String color = themePref.getThemeName();

        TypedArray Typearr = null;
        Resources resources;

        if ("true".equals(isThemeChanged)) {

            switch (color.toLowerCase()) {
                case "orange": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.orange);
                    break;
                }
                case "blue": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.blue);
                    break;
                }
                case "grey": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.grey);
                    break;
                }
                case "dark": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.dark);
                    break;
                }
                case "pink": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.pink);
                    break;
                }
                case "light": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.light);
                    break;
                }
                case "brown": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.brown);
                    break;
                }
                case "red": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.red);
                    break;
                }
                case "green": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.green);
                    break;
                }
                case "purple": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.purple);
                    break;
                }
                case "lime": {
                    resources = getResources();
                    Typearr = resources.obtainTypedArray(R.array.lime);
                    break;
                }
                default:
                    break;
            }

            if (Typearr != null) {
                // Only index 0 of the chosen array is read and parsed into an int colour.
                String selectedColor = Typearr.getString(0);
                int selectedColorInt = Color.parseColor(selectedColor);

                int[][] states = new int[][]
                        {
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked} // checked
                        };

                int[] colors = new int[]
                        {
                                Color.parseColor("#cccccc"),
                                Color.parseColor(selectedColor),

                        };

                ColorStateList csl = new ColorStateList(states, colors);


                ColorStateList tabLayoutColor = ColorStateList.valueOf(Color.parseColor(selectedColor));
                tabLayout.setBackgroundColor(selectedColorInt);


                // Released after the colour string has been read.
                Typearr.recycle();
            }
        }
    }

}
