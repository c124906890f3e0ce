/*
 * Builds an about screen from two parallel string-array resources. onCreate pairs each title with
 * the text at the same index. It keeps the titles in order in ParentList and maps each title to a
 * one-item child list in ParentListItems. Both go to aboutusAdapter for the ExpandableListView,
 * with the first group opened. Last, checkTheme reads ThemePref and, for a recognised theme name,
 * recolours the toolbar and status bar from a colour-array resource.
 */
package com.b2b.impm.Activities;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.b2b.impm.Adapters.aboutusAdapter;
import com.b2b.impm.R;
import com.b2b.impm.prefs.ThemePref;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the about text as an expandable list: each title in R.array.aboutus_titles is a group
 * whose only child is the HTML text at the same index of R.array.aboutus_texts.
 */
public class AboutusActivity extends AppCompatActivity {

    /**
     * Keyed by title. The LinkedHashMap keeps insertion order, so iterating it follows ParentList.
     * A duplicate title replaces the earlier entry here, while ParentList still holds both copies.
     */
    Map<String, List<String>> ParentListItems;
    /**
     * Group titles in the order of R.array.aboutus_titles.
     */
    List<String> ParentList;
    ExpandableListView expandablelistView;
    private Toolbar toolbar;
    private ThemePref themePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("About Us");
        setSupportActionBar(toolbar);
        // Created here because checkTheme, at the end of onCreate, reads it.
        themePref = new ThemePref(getApplicationContext());
        expandablelistView = findViewById(R.id.expandableListView1);

        String[] titles = getResources().getStringArray(R.array.aboutus_titles);
        // The two arrays are paired by index. The loop runs to titles.length, so texts needs at
        // least as many entries or texts[i] throws ArrayIndexOutOfBoundsException; extra texts are
        // ignored.
        String[] texts = getResources().getStringArray(R.array.aboutus_texts);
        ParentList = new ArrayList<>();
        ParentListItems = new LinkedHashMap<String, List<String>>();
        // For titles {"A","B"} and texts {"x","y"}, ParentList becomes [A, B] and ParentListItems
        // {A=[x], B=[y]}.
        for (int i = 0; i < titles.length; i++) {
            List<String> childList = new ArrayList<>();
            childList.add(texts[i]);
            ParentList.add(titles[i]);
            ParentListItems.put(titles[i], childList);
        }
        expandablelistView.setAdapter(new aboutusAdapter(this, ParentList, ParentListItems));
        // Opens the first group so its text is visible on arrival.
        expandablelistView.expandGroup(0);

        checkTheme();
    }

    /**
     * Acts only when the saved flag is exactly "true"; colours the toolbar (index 0) and the
     * status bar (index 2). An unmatched name keeps the layout colours.
     */
    private void checkTheme() {
        // The flag is stored and compared as a string, not a boolean.
        String isChanged = themePref.getIsThemeChanged();
        String theme = themePref.getThemeName();
        if ("true".equals(isChanged)) {
            Resources resources = getResources();
            TypedArray typedArray = null;
            // Matching ignores case, so "Blue" and "BLUE" both pick R.array.blue.
            switch (theme.toLowerCase()) {
                case "blue":
                    typedArray = resources.obtainTypedArray(R.array.blue);
                    break;
                case "red":
                    typedArray = resources.obtainTypedArray(R.array.red);
                    break;
                case "lime":
                    typedArray = resources.obtainTypedArray(R.array.lime);
                    break;
                case "green":
                    typedArray = resources.obtainTypedArray(R.array.green);
                    break;
                case "skyblue":
                    typedArray = resources.obtainTypedArray(R.array.skyblue);
                    break;
                case "purple":
                    typedArray = resources.obtainTypedArray(R.array.purple);
                    break;
                case "orange":
                    typedArray = resources.obtainTypedArray(R.array.orange);
                    break;
                case "pink":
                    typedArray = resources.obtainTypedArray(R.array.pink);
                    break;
                case "brown":
                    typedArray = resources.obtainTypedArray(R.array.brown);
                    break;
                case "grey":
                    typedArray = resources.obtainTypedArray(R.array.grey);
                    break;
                case "light":
                    typedArray = resources.obtainTypedArray(R.array.light);
                    break;
                case "dark":
                    typedArray = resources.obtainTypedArray(R.array.dark);
                    break;
                default:
                    break;
            }
            if (typedArray != null) {
                // Entries must be strings Color.parseColor accepts, such as "#RRGGBB"; anything
                // else makes it throw IllegalArgumentException.
                toolbar.setBackgroundColor(Color.parseColor(typedArray.getString(0)));
                int color = Color.parseColor(typedArray.getString(2));
                Window window = getWindow();
                // The window has to draw system bar backgrounds for setStatusBarColor to show.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                // Returns the TypedArray to the resources, so it must not be read after this call.
                typedArray.recycle();
            }
        }
    }
}
