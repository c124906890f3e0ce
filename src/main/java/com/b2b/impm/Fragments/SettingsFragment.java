/*
 * Builds the settings screen. It hides cards by user type, fills a theme spinner, and wires views
 * that open account screens, log out, or write preferences through PrefManager and ThemePref.
 * checkTheme runs before the spinner is filled and records the saved theme in theme_value; the
 * spinner listener compares each selection against it to tell a new choice from the saved one.
 * Picking a new theme or flipping the grid switch saves the choice, finishes the host activity and
 * starts a fresh one.
 */
package com.b2b.impm.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.b2b.impm.Activities.AccountDetails;
import com.b2b.impm.Activities.HomeActivity;
import com.b2b.impm.Activities.HomeScreenActivity;
import com.b2b.impm.Activities.SettingsActivity;
import com.b2b.impm.Activities.SignIn;
import com.b2b.impm.PrefManager;
import com.b2b.impm.R;
import com.b2b.impm.helper.NotificationsSQL;
import com.b2b.impm.helper.SQLiteHandler;
import com.b2b.impm.prefs.ThemePref;

import java.util.ArrayList;

public class SettingsFragment extends Fragment {
    CardView profileCardView, parentCardView, theme_spinner_card;

    /**
     * Compared with "super-distributor" and "distributor" below; any other value leaves every card
     * visible.
     */
    String userType;
    private SQLiteHandler sqLiteHandler;
    TextView notifications;
    NotificationsSQL notificationsSQL;
    TextView logoutTextView;
    SwitchCompat on_off_switch;
    SwitchCompat grid_switch;
    CardView grid_card;
    CardView first, second;
    TextView myProfile, parentDetails, changePassword;
    PrefManager prefManager;
    /**
     * Index of theme_value in color_val_list, recomputed on every selection; it is -1 while
     * theme_value is null or absent from the list.
     */
    int spinner_position;
    String color_val;
    Spinner set_color;
    /**
     * Set by checkTheme only when the change flag is "true" and the stored name matches a known
     * theme; otherwise it stays null.
     */
    String theme_value;
    ArrayList<String> color_val_list;
    ThemePref themePref;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        prefManager = new PrefManager(requireActivity());
        userType = prefManager.getUsertype();

        sqLiteHandler = new SQLiteHandler(requireActivity());
        notifications = (TextView) view.findViewById(R.id.notifyID);
        notificationsSQL = new NotificationsSQL(requireActivity());

        parentCardView = view.findViewById(R.id.parent_card);
        on_off_switch = view.findViewById(R.id.switch1);
        grid_switch = view.findViewById(R.id.grid_switch);
        grid_card = view.findViewById(R.id.grid_card);
        first = view.findViewById(R.id.first_frame);
        logoutTextView = view.findViewById(R.id.logout);
        second = view.findViewById(R.id.changepassword_card);
        theme_spinner_card = view.findViewById(R.id.theme_spinner_card);
        profileCardView = view.findViewById(R.id.myprofile_card);
        parentCardView = view.findViewById(R.id.parent_card);
        myProfile = (TextView) view.findViewById(R.id.myProfile);
        parentDetails = (TextView) view.findViewById(R.id.parents);
        changePassword = (TextView) view.findViewById(R.id.changePassword);
        themePref = new ThemePref(requireActivity().getApplicationContext());

        // Super-distributors lose both the parent and grid cards; distributors lose only the grid
        // card.
        if ("super-distributor".equals(userType)) {
            parentCardView.setVisibility(View.GONE);
            grid_card.setVisibility(View.GONE);
        }

        if ("distributor".equals(userType)) {
            grid_card.setVisibility(View.GONE);
        }
        // Runs before the spinner is filled, so theme_value already holds the saved name when the
        // spinner delivers its first selection.
        checkTheme();
        set_color = view.findViewById(R.id.set_color);
        set_color.setOnItemSelectedListener(new MyonSlelectedlistener());

        color_val_list = new ArrayList<>();
        preparethemevalues();
        // indexOf is case sensitive, so the stored name must match an entry exactly, such as
        // "SkyBlue"; names saved by callspinner always do, since they come from this list. With no
        // match, index is -1.
        int index = color_val_list.indexOf(themePref.getThemeName());
        set_color.setSelection(index);

        // Switch states are set before their listeners are attached below, so restoring them
        // neither restarts the activity nor shows the toast.
        on_off_switch.setChecked(prefManager.getDashboardFront());
        grid_switch.setChecked(prefManager.getGridShow());

        // All three click handlers open AccountDetails and differ only in the request_type and
        // title extras they pass.
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity().getApplicationContext(), AccountDetails.class);
                intent.putExtra("request_type", "change_password");
                intent.putExtra("title", "Change Password");
                startActivity(intent);
            }
        });

        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity().getApplicationContext(), AccountDetails.class);
                intent.putExtra("request_type", "my_profile");
                intent.putExtra("title", "My Profile");
                startActivity(intent);
            }
        });

        parentDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity().getApplicationContext(), AccountDetails.class);
                intent.putExtra("request_type", "parent_details");
                intent.putExtra("title", "Parent details");
                startActivity(intent);
            }
        });
        logoutTextView.setOnClickListener(v -> doLogout());
        // finish only schedules destruction, so requireActivity and startActivity still work on
        // the following lines. HomeScreenActivity opens when the switch is checked, HomeActivity
        // otherwise.
        grid_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefManager.setGridShow(isChecked);
            requireActivity().finish();
            if (isChecked) {
                startActivity(new Intent(requireActivity().getApplicationContext(), HomeScreenActivity.class));
            } else {
                startActivity(new Intent(requireActivity().getApplicationContext(), HomeActivity.class));
            }
        });

        on_off_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the preference is written; nothing reloads now, which the toast tells the
                // user.
                prefManager.setDashboardFront(isChecked);
                Toast.makeText(requireActivity(), "Changes will be active after restart !!!", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * Clears remember-me, the stored password and both usernames, and the rating flag, then
     * empties the user and notification tables. Only after that does it open SignIn and finish the
     * host activity.
     */
    private void doLogout() {
        ProgressDialog pDialog = new ProgressDialog(requireActivity());
        pDialog.setMessage("Logging out...");
        prefManager.setRememberMe(false);
        prefManager.setSPASSWORD("");
        prefManager.setSUSERNAME("");
        prefManager.setSUSERNAME_NEW("");
        prefManager.setCountForRating(false);
        sqLiteHandler.deleteUsers();
        notificationsSQL.deleteAll();
        startActivity(new Intent(requireActivity(), SignIn.class));
        requireActivity().finish();
    }

    /**
     * Binds color_val_list to the spinner, so the list must be filled first; preparethemevalues
     * calls this as its last step.
     */
    private void setThemeSpinner() {
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item, color_val_list);
        colorAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        set_color.setAdapter(colorAdapter);
    }

    /**
     * Entry 0 is a placeholder that callspinner ignores. The other twelve names, once lowercased,
     * match the twelve cases in checkTheme.
     */
    private void preparethemevalues() {
        color_val_list.add("Choose Theme");
        color_val_list.add("Red");
        color_val_list.add("Pink");
        color_val_list.add("Purple");
        color_val_list.add("Blue");
        color_val_list.add("SkyBlue");
        color_val_list.add("Green");
        color_val_list.add("Lime");
        color_val_list.add("Orange");
        color_val_list.add("Grey");
        color_val_list.add("Brown");
        color_val_list.add("Dark");
        color_val_list.add("Light");
        setThemeSpinner();
    }

    /**
     * Each delivered selection restyles the shown item, child 0 of the spinner. Example: with
     * "Red" saved, theme_value is "Red" and spinner_position is 1, so the initial selection at 1
     * causes no restart, while picking "Blue" at 4 calls callspinner. While theme_value is null,
     * spinner_position is -1 and every selection reaches callspinner.
     */
    private class MyonSlelectedlistener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinner_position = color_val_list.indexOf(theme_value);
            if (position != spinner_position) {
                callspinner();
            }
            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
            ((TextView) parent.getChildAt(0)).setTextSize(20);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * The placeholder is filtered by comparing lowercased text. Any other entry is saved as
     * displayed, e.g. "SkyBlue", and the activity is finished and SettingsActivity started again
     * so the screen rebuilds with the new theme.
     */
    private void callspinner() {
        if (!"choose theme".equals(set_color.getSelectedItem().toString().toLowerCase())) {
            themePref.setThemeName(set_color.getSelectedItem().toString());
            requireActivity().finish();
            startActivity(new Intent(requireActivity().getApplicationContext(), SettingsActivity.class));
        }
    }

    /**
     * Paints nothing here. When the flag is "true" and the lowercased name matches one of twelve
     * cases, it records the name in theme_value in its stored casing, which the spinner listener
     * compares against.
     */
    private void checkTheme() {
        String isThemeChanged = themePref.getIsThemeChanged();
        String themeName = themePref.getThemeName();

        if ("true".equals(isThemeChanged)) {
            TypedArray arr_colorPrimary = null;
            Resources res = requireActivity().getResources();

            switch (themeName.toLowerCase()) {
                case "red":
                    arr_colorPrimary = res.obtainTypedArray(R.array.red);
                    break;
                case "dark":
                    arr_colorPrimary = res.obtainTypedArray(R.array.dark);
                    break;
                case "grey":
                    arr_colorPrimary = res.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    arr_colorPrimary = res.obtainTypedArray(R.array.light);
                    break;
                case "lime":
                    arr_colorPrimary = res.obtainTypedArray(R.array.lime);
                    break;
                case "blue":
                    arr_colorPrimary = res.obtainTypedArray(R.array.blue);
                    break;
                case "green":
                    arr_colorPrimary = res.obtainTypedArray(R.array.green);
                    break;
                case "orange":
                    arr_colorPrimary = res.obtainTypedArray(R.array.orange);
                    break;
                case "purple":
                    arr_colorPrimary = res.obtainTypedArray(R.array.purple);
                    break;
                case "brown":
                    arr_colorPrimary = res.obtainTypedArray(R.array.brown);
                    break;
                case "skyblue":
                    arr_colorPrimary = res.obtainTypedArray(R.array.skyblue);
                    break;
                case "pink":
                    arr_colorPrimary = res.obtainTypedArray(R.array.pink);
                    break;
            }

            if (arr_colorPrimary != null) {
                // Set only inside this branch, so an unmatched name leaves theme_value null.
                theme_value = themeName;
                String colorPrimary = arr_colorPrimary.getString(0);
                int color = Color.parseColor(colorPrimary);
                ColorStateList csl = ColorStateList.valueOf(Color.parseColor(colorPrimary));
                // The TypedArray is returned to the resource system once item 0 has been read.
                arr_colorPrimary.recycle();
            }
        }
    }

}
