/*
 * Echoes the "value" extra as a short toast when it equals one of six fixed labels; no content
 * view is set, so the screen has no layout of its own.
 */
package com.b2b.impm.Activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class NewActivity extends AppCompatActivity {

    Bundle bundle;

    Fragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;

        // fragment is never assigned in this class, so this block runs on every create.
        if (fragment  == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            bundle = getIntent().getExtras();
            Bundle arguments = bundle;
            // When started without extras, or without a "value" string, the activity shows
            // nothing.
            if (arguments != null) {
                String value = arguments.getString("value");
                if (value != null) {
                    // Matching is exact and case-sensitive, so "Fast Tag" or "TNEB" fall through
                    // with no toast, as does any unlisted label.
                    switch (value) {
                        case "fast tag":
                            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
                            break;
                        case "Rcab":
                            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
                            break;
                        case "Money transfer":
                            Toast.makeText(this,value, Toast.LENGTH_SHORT).show();
                            break;
                        case "prepaid":
                            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
                            break;
                        case "tneb":
                            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
                            break;
                        case "others":
                            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }


        }
    }
}
