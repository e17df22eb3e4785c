/*
 * Handles the face option in the authentication-choice dialog. If consent is ticked and the choice
 * is I, N or O, it sets authMode to FACE, closes the dialog and launches an external face-capture
 * app with a PID options request. The result comes back with request code 5. Without consent it
 * only alerts, and other choices do nothing.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.AlertDialogHelper;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.dorvevan.R;

import java.util.UUID;

public final class FaceCaptureClickListener implements View.OnClickListener {
    public final VolunteerActivity activity;
    public final String choice;
    public final Dialog dialog;

    public FaceCaptureClickListener(VolunteerActivity activity, String choice, Dialog dialog) {
        this.activity = activity;
        this.choice = choice;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!activity.consentCheckBox.isChecked()) {
            AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                    "Please confirm the consent to use your Aadhaar information");
        } else if (choice.equalsIgnoreCase("I") || choice.equalsIgnoreCase("N") || choice.equalsIgnoreCase("O")) {
            activity.authMode = "FACE";
            dialog.dismiss();
            try {
                Intent intent = new Intent();
                intent.setAction("in.gov.uidai.rdservice.face.CAPTURE");
                // Each request gets a fresh random UUID from buildPidOptionsXml, together with the
                // purpose "auth".
                intent.putExtra("request", activity.buildPidOptionsXml(String.valueOf(UUID.randomUUID()), "auth"));
                activity.startActivityForResult(intent, 5);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage("Face RD app not installed, Please install to continue");
                builder.setPositiveButton("Cancel", new DismissDialogListener());
                builder.setNegativeButton("Install", new InstallAppClickListener(activity));
                builder.show();
            }
        }
    }
}
