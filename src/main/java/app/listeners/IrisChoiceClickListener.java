/*
 * Handles the iris option in the authentication-choice dialog. Without the consent box ticked, it
 * only shows an alert. If consent is ticked and the choice is I, N or O, it sets authMode to IRIS,
 * closes the dialog and starts biometric capture. Any other choice does nothing.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import app.core.AlertDialogHelper;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.dorvevan.R;

public final class IrisChoiceClickListener implements View.OnClickListener {
    public final VolunteerActivity activity;
    public final String choice;
    public final Dialog dialog;

    public IrisChoiceClickListener(VolunteerActivity activity, String choice, Dialog dialog) {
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
            activity.authMode = "IRIS";
            dialog.dismiss();
            activity.captureBiometrics();
        }
    }
}
