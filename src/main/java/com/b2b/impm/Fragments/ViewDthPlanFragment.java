package com.b2b.impm.Fragments;

/**
 * The "Plans" tab of PlansDthFragment: ViewPlanFragment's list of the DTH plans.
 */
public class ViewDthPlanFragment extends ViewPlanFragment {

    @Override
    protected String reqType() {
        return "dth_plans";
    }
}
