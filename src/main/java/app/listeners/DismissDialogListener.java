/*
 * Dialog button listener that closes whichever dialog was clicked, ignoring the button id.
 */
package app.listeners;

import android.content.DialogInterface;

/**
 * Closes the dialog for any button; nothing else runs.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
