/*
 * Hosts a two-page tab screen: page 0 is FragmentAddWallet and page 1 is
 * FragmentAddWalletTransaction, with titles supplied by MyAdapter. onCreateView stores the
 * TabLayout and ViewPager in static fields so that the static tab_move can switch to page 1, and
 * onDestroyView clears them only when they still belong to this view. A page listener shows the
 * activity's transactionFab on page 1 and hides it on page 0. checkTheme tints the tab bar from
 * the saved theme.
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

public class AddWalletTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root element are
        // not applied.
        View x =  inflater.inflate(R.layout.home_tablayout, null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager)x.findViewById(R.id.viewpager);
        themePref=new ThemePref(requireActivity().getApplicationContext());
        // With only two pages, a limit of 1 keeps both page fragments created while either one is
        // showing.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // setupWithViewPager is deferred until the tab layout's message queue runs this. The null
        // check covers the case where onDestroyView cleared the static field before then.
        tabLayout.post(() -> {
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // Looked up in the host activity's layout, not in this fragment's view.
        floatingActionButton=(FloatingActionButton)requireActivity().findViewById(R.id.transactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The position is the left-hand page of the scroll. While dragging from page 0 towards
            // page 1 (for example at offset 0.5), position stays 0, so the button stays hidden
            // until page 1 settles.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The search button shows on the report page only.
                if (position == 1) {

                    floatingActionButton.show();
                } else {

                    floatingActionButton.hide();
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
    /**
     * Creates a new page fragment for each position it is asked for; position 0 is the payment
     * page and position 1 is the report page.
     */
    private class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

           switch (position){
                case 0 : return new FragmentAddWallet();
                case 1 : return new FragmentAddWalletTransaction();

            }
            return null;
        }

        @Override
        public int getCount() {
            // int_items must match the cases in getItem and getPageTitle; any position past 1 gets
            // null from both.
            return int_items;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position){
                case 0 :
                    return "Online Payment";
                case 1 :
                    return "Online Paid Report";

            }
            return null;
        }

    }

    /**
     * The static fields may already belong to a newer instance's view. They are cleared only if
     * this view's tabs are the ones still stored, so another live screen keeps its references.
     */
    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && root.findViewById(R.id.tabs) == tabLayout) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private ThemePref themePref;
    FloatingActionButton floatingActionButton;
    /**
     * Called from onCreateView after tabLayout is assigned, so tabLayout is set here. It runs only
     * when the stored flag is "true" and the theme name matches a case, and it sets the tab bar
     * background to entry 0 of that theme's array. That entry must be a string Color.parseColor
     * accepts.
     */
    private void checkTheme() {

        String isChange = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isChange)) {

            Resources theme = getResources();
            TypedArray typedArray = null;

            switch (themeName.toLowerCase()){

                case "red":
                    typedArray = theme.obtainTypedArray(R.array.red);
                    break;

                case "blue":
                    typedArray = theme.obtainTypedArray(R.array.blue);
                    break;

                case "green":
                    typedArray = theme.obtainTypedArray(R.array.green);
                    break;

                case "dark":
                    typedArray = theme.obtainTypedArray(R.array.dark);
                    break;

                case "light":
                    typedArray = theme.obtainTypedArray(R.array.light);
                    break;

                case "orange":
                    typedArray = theme.obtainTypedArray(R.array.orange);
                    break;

                case "grey":
                    typedArray = theme.obtainTypedArray(R.array.grey);
                    break;

                case "purple":
                    typedArray = theme.obtainTypedArray(R.array.purple);
                    break;

                case "skyblue":
                    typedArray = theme.obtainTypedArray(R.array.skyblue);
                    break;

                case "pink":
                    typedArray = theme.obtainTypedArray(R.array.pink);
                    break;

                case "lime":
                    typedArray = theme.obtainTypedArray(R.array.lime);
                    break;

                case "brown":
                    typedArray = theme.obtainTypedArray(R.array.brown);
                    break;
            }

            if (typedArray != null) {

                String colorPrimaryDark = typedArray.getString(0);

                int color_selected_theme = Color.parseColor(colorPrimaryDark);

                ColorStateList state_list_selected_theme = ColorStateList.valueOf(Color.parseColor(colorPrimaryDark));

                tabLayout.setBackgroundColor(color_selected_theme);
                typedArray.recycle();


                // A negated attribute id means "state absent", so the first row matches unchecked
                // items and the second matches checked ones.
                int[][] states = new int[][] {
                        new int[] { -android.R.attr.state_checked }, // unchecked

                        new int[] {  android.R.attr.state_checked }  // checked
                };

                int[] colors = new int[] {
                        Color.parseColor("#cccccc"),
                        Color.parseColor(colorPrimaryDark)
                };

                state_list_selected_theme = new ColorStateList(states, colors);
            }

        }

    }

    /**
     * Static, so one value is shared by every instance; whichever instance ran onCreateView most
     * recently holds these.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 2 ;

    /**
     * Needs a live view and the posted setupWithViewPager to have run already. Before that,
     * tabLayout or getTabAt(1) is null and this throws NullPointerException.
     */
    public static void tab_move(){
        tabLayout.getTabAt(1).select();
    }
}
