/*
 * Builds a screen of four swipeable money pages under a tab strip, and shows or hides two floating
 * action buttons from the host activity as the pager scrolls. onCreateView inflates the layout,
 * stores the tab strip and pager in static fields, attaches the adapter, links tabs to pager on a
 * posted runnable, installs the scroll listener and then applies the saved theme color. The nested
 * adapter decides which fragment and title sit at each position, and onDestroyView releases the
 * static references. Both buttons must already exist in the activity when this view is created,
 * since they are looked up there and used on every scroll.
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

public class SuMoneyTabFragment extends Fragment {
    /**
     * Static, so every instance shares them and the latest onCreateView overwrites them;
     * onDestroyView clears them only while they still hold this instance's views.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count the adapter reports; being static, a change applies to every adapter of this
     * class, and titles and items exist only for positions 0 through 3.
     */
    static public int int_items = 4;
    FloatingActionButton floatingActionButton;
    FloatingActionButton ebFloatingActionButton;
    private ThemePref themePref;

    public SuMoneyTabFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's XML layout parameters are not applied here; the
        // fragment manager adds the returned view to the container.
        View x = inflater.inflate(R.layout.home_tablayout, null);
        themePref= new ThemePref(requireActivity().getApplicationContext());
        // Looked up in the activity's view tree rather than in x; the scroll listener below calls
        // methods on both buttons, so neither may be null.
        ebFloatingActionButton=requireActivity().findViewById(R.id.ebtransactionFab);

        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        floatingActionButton=requireActivity().findViewById(R.id.transactionFab);

        // With four pages a limit of three covers every page from any position (the farthest
        // distance, 0 to 3, is 3), so all four keep their views while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));


        // Linking runs later from the view's message queue, after onCreateView returns; by then
        // onDestroyView may have nulled the static fields, hence the check inside.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

               // i is the first visible page, so while dragging from page 2 toward 3 the buttons
               // follow page 2 until page 3 fills the screen. Page 2 shows transactionFab alone,
               // page 3 shows ebtransactionFab alone, and pages 0 and 1 hide both.
               if(i==2){
                   ebFloatingActionButton.hide();
                   floatingActionButton.show();
               }else if(i==3){
                   ebFloatingActionButton.show();
                   floatingActionButton.hide();

               }
               else{
                   floatingActionButton.hide();
                   ebFloatingActionButton.hide();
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
        // Compares identity with this view's own tab strip, so if a newer instance has already
        // replaced the statics, its references are left intact.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    /**
     * Acts only when the stored flag is exactly "true"; the theme name must then be non-null
     * because it is lowercased directly, and a name matching no case leaves ta null so the
     * layout's default colors stay.
     */
    private void checkTheme() {
        String Switch = themePref.getIsThemeChanged();
        String selectedTheme = themePref.getThemeName();
        if("true".equals((Switch))) {
            Resources r = getResources();
            TypedArray ta= null;
            switch (selectedTheme.toLowerCase()){
                case "orange":
                    ta = r.obtainTypedArray(R.array.orange);
                    break;
                case "red":
                    ta = r.obtainTypedArray(R.array.red);
                    break;
                case "green":
                    ta = r.obtainTypedArray(R.array.green);
                    break;
                case "blue":
                    ta = r.obtainTypedArray(R.array.blue);
                    break;
                case "purple":
                    ta = r.obtainTypedArray(R.array.purple);
                    break;
                case "pink":
                    ta = r.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    ta = r.obtainTypedArray(R.array.brown);
                    break;
                case "dark":
                    ta = r.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    ta = r.obtainTypedArray(R.array.grey);
                    break;
                case "lime":
                    ta = r.obtainTypedArray(R.array.lime);
                    break;
                case "light":
                    ta = r.obtainTypedArray(R.array.light);
                    break;
            }
            if (ta != null) {
                // Entry 0 of the chosen array is the primary color; it must be a string
                // Color.parseColor accepts, such as "#RRGGBB", or the call throws.
                String primary = ta.getString(0);
                int color = Color.parseColor(primary);
                ColorStateList colorStateList1 = ColorStateList.valueOf(Color.parseColor(primary));
                tabLayout.setBackgroundColor(color);

                // Recycled right after the last read, since a TypedArray must not be used once
                // recycled; primary is already a plain String.
                ta.recycle();

                // In a ColorStateList the first state set that matches wins, so the unchecked and
                // checked entries pair by index with the colors below.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked} // checked
                };

                int[] colors = new int[]{
                        Color.parseColor("#cccccc"), // Unchecked icon color
                        Color.parseColor(primary), // Checked icon color
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);



            }
        }
    }


    /**
     * Creates page fragments on demand; titles and fragments use the same position order, so both
     * switches must change together.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Money Fund Transfer";
                case 1:
                    return "Moneytransfer Ledger Reports";
                case 2:
                    return "Recent Money Transactions";
                case 3:
                    return "TENB Status";

            }
            // Reached only for positions outside 0 to 3, which getCount keeps the pager from
            // requesting.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentMoneyFundtransfer();
                case 1:
                    return new FragmentMoneyLedger();
                case 2:
                    return new FragmentMoneyLastTransactions();
                case 3:
                    return new Tneb_Transaction_Fragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return int_items;
        }
    }


}
