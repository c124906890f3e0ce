package com.b2b.impm.Fragments;

/**
 * The "Addon" tab of PlansDthFragment: ViewPlanFragment's list of the DTH add-on packs.
 */
public class ViewAddonFragment extends ViewPlanFragment {

    @Override
    protected String reqType() {
        return "dth_addon";
    }
}
