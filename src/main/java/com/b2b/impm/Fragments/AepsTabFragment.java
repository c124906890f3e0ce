/*
 * Hosts a two-page AEPS screen whose first page depends on a request_type string taken from the
 * host activity's intent extras, with a report page second. onCreateView publishes the tab strip
 * and pager in static fields for the static tab_move and reads request_type before returning. Only
 * after that does the posted tab setup ask the adapter for titles. The adapter picks the first
 * page's fragment and title from request_type and passes it to the report fragment, and the tab
 * strip is tinted from the saved theme.
 */
package com.b2b.impm.Fragments;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class AepsTabFragment extends Fragment {

    /**
     * Shared with the static tab_move; overwritten by each onCreateView and cleared in
     * onDestroyView while they still belong to this instance's view.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    public static int int_items = 2;

    private ThemePref themePref;

    FloatingActionButton floatingActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View x =  inflater.inflate(R.layout.home_tablayout,null);
        tabLayout = (TabLayout) x.findViewById(R.id.tabs);
        viewPager = (ViewPager) x.findViewById(R.id.viewpager);

        themePref = new ThemePref(requireActivity().getApplicationContext());

        // Two pages with a limit of one means both page fragments stay alive.
        viewPager.setOffscreenPageLimit(1);
        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // Attach the tabs to the pager once the tab layout has been laid out.
        tabLayout.post(() -> {
            // The task runs after onCreateView returns, by which time onDestroyView may have set
            // the static field to null; this check skips setup in that case.
            if (tabLayout != null) {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        floatingActionButton = requireActivity().findViewById(R.id.transactionFab);

        // Only the activity's intent is consulted; with no extras, request_type keeps its initial
        // empty string, while a bundle lacking the key makes getString return null, and both fall
        // through to the default page and title.
        Bundle bundle = null;
        if (getActivity() != null) {
            bundle = getActivity().getIntent().getExtras();
        }
        if(bundle!=null) {
            request_type = bundle.getString("request_type");
            Log.d(TAG, "onCreateView: request_type : " + request_type);
        }

        // Run after tabLayout is assigned, since it sets the tab strip's background.
        checkTheme();

        return x;

    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Clears the statics only while they still point at this view's tab strip, so a newer
        // instance's references survive.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private void checkTheme() {
        String checkTheme = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        // Theming applies only when the preference is exactly "true"; theme names are matched
        // lower-cased, and an unknown name leaves array null so no color is set.
        if ("true".equals(checkTheme)) {
            Resources resources = getResources();
            TypedArray array = null;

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
                // The first array entry is the color string for the tab background; the array is
                // recycled right after it is read.
                String backgroundColer = array.getString(0);
                int backgroundColorInt = Color.parseColor(backgroundColer);

                ColorStateList primaryColorStateList = ColorStateList.valueOf(Color.parseColor(backgroundColer));
                tabLayout.setBackgroundColor(backgroundColorInt);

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

    /**
     * Set from the intent in onCreateView and read by the adapter; the empty-string default
     * selects the first page's fallback fragment.
     */
    String request_type = "";
    String TAG = "AepsTabFragment";

    /**
     * Selects the AEPS Report tab through the static field, so it acts on whichever instance last
     * created its view, and tab 1 exists only after setupWithViewPager has run.
     */
    public static void tab_move()
    {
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
         * For request_type "aeps_payout" the first tab reads AEPS Payout; every other value,
         * including "" and null, keeps AEPS Payment.
         */
        public CharSequence getPageTitle(int position) {

            if (position == 0) {

                String title = "AEPS Payment";

                if ("aeps_payout".equals(request_type)) {
                    title = "AEPS Payout";
                }

                return title;
            } else if (position == 1) {
                return "AEPS Report";
            }
            return null;
        }


        @Override
        public Fragment getItem(int position) {

            // For example, "aeps_tab" gives the Eko page, "aeps_payout" the payout page, and
            // anything else, including a missing type, the default Cyr page; equals is called on
            // the literal, so a null request_type does not throw.
            if (position == 0){

                if ("aeps_tab".equals(request_type)) {
                    FragmentAepsEko fragmentAepsEko = new FragmentAepsEko();
                    return fragmentAepsEko;

                } else if ("aeps_payout".equals(request_type)){
                    FragmentAepsPayoutCyr fragmentAepsPayoutCyr = new FragmentAepsPayoutCyr();
                    return fragmentAepsPayoutCyr;
                } else {
                    FragmentAepsCyr fragmentAepsCyr = new FragmentAepsCyr();
                    return fragmentAepsCyr;
                }
            }else if (position == 1) {
                // The report page receives the same request_type, which is null when the extras
                // lack the key.
                FragmentAepsReport fragmentAepsReport = new FragmentAepsReport(request_type);
                return fragmentAepsReport;
            }
            return null;
        }


        @Override
        public int getCount() {
            // Two pages; any position beyond 1 would get null from getItem and getPageTitle.
            return int_items;
        }
    }

}
