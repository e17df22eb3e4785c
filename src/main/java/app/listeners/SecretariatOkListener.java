package app.listeners;

import android.content.DialogInterface;

/**
 * Used by the 300, 500 and 600 alert; it only dismisses.
 */
public final class SecretariatOkListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
