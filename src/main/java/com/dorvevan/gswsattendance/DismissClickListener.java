package com.dorvevan.gswsattendance;

import android.content.DialogInterface;

/**
 * Closes the dialog for any button; the button id is ignored.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
