/*
 * Dialog button handler that finishes SecretariatSelection and then ends the whole process with
 * System.exit(0), so no other screen of the app is left running.
 */
package app.listeners;

import android.content.DialogInterface;

import com.dorvevan.gswsattendance.SecretariatSelection;

public final class ExitAppClickListener implements DialogInterface.OnClickListener {
    public final SecretariatSelection selection;

    public ExitAppClickListener(SecretariatSelection selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selection.finish();
        System.exit(0);
    }
}
