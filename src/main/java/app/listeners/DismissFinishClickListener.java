/*
 * Dialog button handler for SecretariatSelection. It dismisses the dialog and then finishes the
 * selection activity, so the user leaves that screen.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dorvevan.gswsattendance.SecretariatSelection;

public final class DismissFinishClickListener implements DialogInterface.OnClickListener {
    public final SecretariatSelection selection;

    public DismissFinishClickListener(SecretariatSelection selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        selection.finish();
    }
}
