package app.listeners;

import android.content.DialogInterface;

/**
 * Closes the dialog for any button; nothing else runs.
 */
public final class DismissClickListener2 implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
