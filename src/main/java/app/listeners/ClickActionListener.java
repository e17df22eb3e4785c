package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.dorvevan.gswsattendance.VolunteerActivity;

/**
 * Click handler picked by action. The target's type must match: action 0 casts it to
 * FaceRegisterLocationCallback, and every other value casts it to VolunteerActivity.
 */
public final class ClickActionListener implements android.view.View.OnClickListener {
    public final int action;
    public final Object target;

    public ClickActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Mock-location dialog: close the progress dialog and leave the app
                FaceRegisterLocationCallback callback = (FaceRegisterLocationCallback) target;
                FaceRegisterActivity activity = callback.activity;
                // The dialog is dismissed before finishAffinity so it is not left on a finishing
                // activity.
                if (activity.progressDialog != null && activity.progressDialog.isShowing() && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                activity.finishAffinity();
                break;

            default:
                // Open the storage settings
                VolunteerActivity volunteerActivity = (VolunteerActivity) target;
                Intent intent = new Intent("android.settings.MEMORY_CARD_SETTINGS");
                volunteerActivity.startActivityForResult(intent, 0);
                break;
        }
    }
}
