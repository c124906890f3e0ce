/*
 * Hosts a two-page swipeable screen with a UPI payment page and a paid-report page, under a tab
 * strip tinted from the saved theme. onCreateView stores the tab strip and pager in static fields
 * so the static tab_move can switch pages from outside. onDestroyView clears those fields only
 * while they still belong to this instance's view. The private adapter creates each page fragment
 * through the child fragment manager, and a page listener shows the activity's floating button
 * only on the report page.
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

public class AddWalletUpiTabFragment extends Fragment {

    /**
     * Static so tab_move can reach the views without an instance; each onCreateView overwrites
     * them with its newly inflated views, and they are null before the first one and after its
     * view is destroyed.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count returned by the adapter; it must match the positions getPageTitle and getItem
     * handle, since any position past 1 gets a null title and a null fragment.
     */
    public static int int_items = 2;

    private ThemePref themePref;

    FloatingActionButton floatingActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters declared on the layout's root are dropped;
        // the fragment framework adds the returned view to the container itself.
        View x =  inflater.inflate(R.layout.home_tablayout,null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        // With only two pages, a limit of one keeps both page fragments alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Attach the tabs to the pager once the tab layout has been laid out.
        final TabLayout tabs = tabLayout;
        // Local copies let the posted task use this instance's views even if the static fields
        // have been reassigned by another instance or cleared by onDestroyView before it runs.
        final ViewPager pager = viewPager;
        // Deferred through the view's message queue, so it runs after onCreateView returns;
        // setupWithViewPager then builds the tabs from the adapter's page titles.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabs.setupWithViewPager(pager);
            }
        });

        // Looked up in the host activity rather than in this fragment's layout, so the activity's
        // layout must contain a view with this id.
        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the page at the left edge while scrolling, so during a swipe from
                // page 0 to page 1 it stays 0 and the button stays hidden until page 1 settles; a
                // swipe back from 1 hides it at once.
                if (position != 1) {
                    floatingActionButton.hide();
                } else {
                    floatingActionButton.show();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        checkTheme();

        return x;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Compares against this view's own tab strip so that, when a newer instance has already
        // replaced the static fields, its references are left in place.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private void checkTheme() {
        // Both preference values are read as strings; only the exact text "true" enables theming,
        // and any other value leaves the layout's default colors.
        String checkTheme = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(checkTheme)) {
            Resources resources = getResources();
            TypedArray array = null;

            // Names are matched lower-cased, so "Blue" and "BLUE" both load the blue array; a name
            // with no case here leaves array null and nothing is changed.
            switch (themeName.toLowerCase()) {
                case "red":
                    array = resources.obtainTypedArray(R.array.red);
                    break;
                case "orange":
                    array = resources.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    array = resources.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    array = resources.obtainTypedArray(R.array.pink);
                    break;
                case "blue":
                    array = resources.obtainTypedArray(R.array.blue);
                    break;
                case "skyblue":
                    array = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "brown":
                    array = resources.obtainTypedArray(R.array.brown);
                    break;
                case "green":
                    array = resources.obtainTypedArray(R.array.green);
                    break;
                case "lime":
                    array = resources.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    array = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    array = resources.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    array = resources.obtainTypedArray(R.array.grey);
                    break;
            }

            if (array != null) {
                // Only the first entry of the theme's array is used, as a color string that
                // Color.parseColor accepts, such as a #RRGGBB value.
                String backgroundColer = array.getString(0);
                int backgroundColorInt = Color.parseColor(backgroundColer);

                ColorStateList primaryColorStateList = ColorStateList.valueOf(Color.parseColor(backgroundColer));
                tabLayout.setBackgroundColor(backgroundColorInt);

                // Released back to the resources once its value has been read; the array must not
                // be used after this.
                array.recycle();

                ColorStateList textColorsList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},  // Unchecked state
                                new int[]{android.R.attr.state_checked}   // Checked state
                        },
                        new int[]{
                                Color.parseColor("#cccccc"),  // Color for unchecked state
                                Color.parseColor(backgroundColer)   // Color for checked state
                        }
                );

            }

        }
    }

    public static void tab_move()
    {
        // Returns quietly when no view exists, before the first onCreateView or after
        // onDestroyView cleared the field.
        if (tabLayout == null) {
            return;
        }
        // Index 1 is the Online Paid Report tab; it exists only once the posted setupWithViewPager
        // has run.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();
    }

    /**
     * Pager adapter supplying the tab pages
     */
    private class MyAdapter extends FragmentPagerAdapter {



        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Read by setupWithViewPager when it builds the tabs, one call per position below
         * getCount.
         */
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return "UPI Payment";
            } else if (position == 1) {
                return "Online Paid Report";
            }
            return null;
        }


        @Override
        public Fragment getItem(int position) {

            if (position == 0){
                FragmentAddWalletUpiGateway addWalletUpiGateway = new FragmentAddWalletUpiGateway();
                return addWalletUpiGateway;
            }else if (position == 1){
                FragmentAddWalletTransaction addWalletTransaction = new FragmentAddWalletTransaction();
                return addWalletTransaction;
            }
            return null;
        }


        @Override
        public int getCount() {
            return int_items;
        }
    }

}
