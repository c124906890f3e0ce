// Stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner (the SearchableSpinner
// library, not served by any registry). Callers only use the plain Spinner API (setAdapter,
// setSelection, getSelectedItem...), so this is a Spinner usable from layout XML.
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
