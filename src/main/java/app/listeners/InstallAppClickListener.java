/*
 * Handles a click on the missing Face RD app dialog. It closes the dialog, then starts an
 * ACTION_VIEW intent for the app's store page from the volunteer activity, whichever button was
 * pressed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorvevan.gswsattendance.VolunteerActivity;

/**
 * "Install" on the missing Face RD app dialog: opens the app's store page.
 */
public final class InstallAppClickListener implements DialogInterface.OnClickListener {
    public final VolunteerActivity activity;

    public InstallAppClickListener(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.gov.uidai.facerd")));
    }
}
