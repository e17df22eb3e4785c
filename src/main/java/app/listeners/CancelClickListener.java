package app.listeners;

import android.view.View;

import com.dorvevan.gswsattendance.VolunteerActivity;

public final class CancelClickListener implements android.view.View.OnClickListener {
    public final VolunteerActivity activity;

    public CancelClickListener(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The spoofing-apps dialog is cancelled before finish() so it closes together with the screen.
        activity.spoofingAppDialog.cancel();
        activity.finish();
    }
}
