/*
 * Shows the DTH recharge screen by inflating its layout without attaching it to the container, and
 * adds no other behaviour.
 */
package com.b2b.impm.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.b2b.impm.R;

public class DTHRechargeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dth,container,false);
        return view;
    }
}
