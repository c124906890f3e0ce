/*
 * Hosts a two-page ViewPager with tabs, one page for bill entry and one for bill transactions,
 * whose fragments come from the child fragment manager. The tab layout and pager sit in static
 * fields, set in onCreateView and cleared in onDestroyView only when they still belong to this
 * instance. A page listener toggles a floating action button owned by the activity, and checkTheme
 * recolours the tab bar when a saved theme change is flagged.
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

public class EBTabFragment extends Fragment {

    /**
     * Static, so these references outlive the fragment instance that set them.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Page count returned by getCount; getItem and getPageTitle handle only positions 0 and 1, so
     * a larger value yields null pages.
     */
    public static int int_items = 2;
    private ThemePref themePref;
    FloatingActionButton floatingActionButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View mTab = inflater.inflate(R.layout.home_tablayout, null);
        themePref = new ThemePref(requireActivity().getApplicationContext());
        tabLayout = (TabLayout) mTab.findViewById(R.id.tabs);
        viewPager = (ViewPager) mTab.findViewById(R.id.viewpager);
        // Keeps one neighbouring page alive; with two pages, both stay created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Tabs are linked after the layout pass is posted; the null check covers onDestroyView
        // having cleared the static field before the runnable runs.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });

        // The fab is found in the activity layout, so the activity must contain ebtransactionFab.
        floatingActionButton = requireActivity().findViewById(R.id.ebtransactionFab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * Shows the fab only while the transaction page (position 1) is being scrolled
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position != 1){
                    floatingActionButton.hide();
                }
                else {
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
        return mTab;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The identity check stops the destruction of an older instance from wiping a newer
        // instance's views already stored in the static fields.
        if (view != null && tabLayout == view.findViewById(R.id.tabs)) {
            tabLayout = null;
            viewPager = null;
        }
        super.onDestroyView();
    }

    private void checkTheme() {
        // The flag is compared as the string "true"; any other value keeps the layout's own
        // colours.
        String isThemeChanged = themePref.getIsThemeChanged();
        String savedTheme = themePref.getThemeName();
        if ("true".equals(isThemeChanged)) {
            Resources resources = getResources();
            TypedArray resource = null;
            // An unlisted theme name leaves resource null, and nothing is recoloured.
            switch (savedTheme.toLowerCase()) {
                case "light":
                    resource = resources.obtainTypedArray(R.array.light);
                    break;
                case "grey":
                    resource = resources.obtainTypedArray(R.array.grey);
                    break;
                case "blue":
                    resource = resources.obtainTypedArray(R.array.blue);
                    break;
                case "dark":
                    resource = resources.obtainTypedArray(R.array.dark);
                    break;
                case "green":
                    resource = resources.obtainTypedArray(R.array.green);
                    break;
                case "red":
                    resource = resources.obtainTypedArray(R.array.red);
                    break;
                case "pink":
                    resource = resources.obtainTypedArray(R.array.pink);
                    break;
                case "purple":
                    resource = resources.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    resource = resources.obtainTypedArray(R.array.brown);
                    break;
                case "orange":
                    resource = resources.obtainTypedArray(R.array.orange);
                    break;
                case "lime":
                    resource = resources.obtainTypedArray(R.array.lime);
                    break;
            }
            if (resource != null) {
                // Entry 0 of the theme array is a colour string read by Color.parseColor, in a
                // form such as "#RRGGBB".
                String themeColor = resource.getString(0);
                int fromColor = Color.parseColor(themeColor);
                ColorStateList themeColorStateList = ColorStateList.valueOf(Color.parseColor(themeColor));
                tabLayout.setBackgroundColor(fromColor);

                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},
                };
                int[] colors = new int[]{
                        Color.parseColor("#cccccc"),
                        Color.parseColor(themeColor),
                };
                ColorStateList tabLayoutTabBackground = new ColorStateList(states, colors);
                // The TypedArray is recycled once its first entry has been read.
                resource.recycle();
            }
        }
    }

    /**
     * Supplies the two page fragments; FragmentPagerAdapter calls getItem only when a page's
     * fragment is not already held by the child fragment manager.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Fragment_EB();
                case 1:
                    return new Tneb_Transaction_Fragment();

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
                    return "TNEB Bill";
                case 1:
                    return "TNEB Transaction";
            }
            return null;
        }
    }

}
