package com.b2b.impm.Fragments;

/**
 * The "2G" tab of PlansFragment: FullTTFragment's list for the 2G plans.
 */
public class _2GFragment extends FullTTFragment {

    @Override
    protected String planName() {
        return "2G";
    }
}
