package com.b2b.impm.Fragments;

/**
 * The "3G" tab of PlansFragment: FullTTFragment's list for the 3G plans.
 */
public class _3GFragment extends FullTTFragment {

    @Override
    protected String planName() {
        return "3G";
    }
}
