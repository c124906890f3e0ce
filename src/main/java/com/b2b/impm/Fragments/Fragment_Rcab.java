package com.b2b.impm.Fragments;

import androidx.fragment.app.Fragment;

/**
 * Placeholder for the "rcab_recharge" / "Rcab" cases of AccountDetails, which no screen sends.
 * It shows nothing.
 */
public class Fragment_Rcab extends Fragment {

    public Fragment_Rcab() {
        // Required empty public constructor
    }
}
