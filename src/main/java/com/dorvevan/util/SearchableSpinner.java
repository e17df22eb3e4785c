/*
 * Forces dialog mode in its constructor, so the title given to setTitle shows as the dialog's
 * prompt.
 */
package com.dorvevan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose choice dialog carries a title (the address form's district, mandal and
 * secretariat lists).
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // Only this two-argument constructor exists, so the spinner cannot be built from a Context
        // alone.
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
    }

    public void setTitle(String title) {
        setPrompt(title);
    }
}
