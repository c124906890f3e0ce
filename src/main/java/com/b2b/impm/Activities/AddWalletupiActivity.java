package com.b2b.impm.Activities;

import androidx.fragment.app.Fragment;

import com.b2b.impm.Fragments.AddWalletUpiTabFragment;

/**
 * Hosts the UPI top-up tabs (AddWalletUpiTabFragment); everything else as AddWalletActivity.
 */
public class AddWalletupiActivity extends AddWalletActivity {

    @Override
    protected String title() {
        return "Add Wallet (UPI)";
    }

    @Override
    protected Fragment tabs() {
        return new AddWalletUpiTabFragment();
    }
}
