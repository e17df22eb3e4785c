package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.gswsattendance.VolunteerActivity;

/**
 * Mode 0 and any mode above 2 reload the attendance summary; modes 1 and 2 return to LoginActivity.
 */
public final class VolunteerDialogClickHandler implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;
    public final VolunteerActivity callback;

    public VolunteerDialogClickHandler(VolunteerActivity volunteerDialogCallback, Dialog dialog, int i) {
        this.mode = i;
        this.callback = volunteerDialogCallback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        Dialog dialog = this.dialog;
        VolunteerActivity volunteerDialogCallback = this.callback;
        Context context;
        Intent intent;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    dialog.dismiss();
                    int i2 = VolunteerActivity.requestCode;
                    volunteerDialogCallback.loadAttendanceSummary();
                } else {
                    dialog.dismiss();
                    context = volunteerDialogCallback;
                    intent = new Intent(context, LoginActivity.class);
                    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing LoginActivity is
                    // reused and activities above it are closed.
                    intent.setFlags(67108864);
                    context.startActivity(intent);
                }
            } else {
                dialog.dismiss();
                context = volunteerDialogCallback;
                intent = new Intent(context, LoginActivity.class);
                intent.setFlags(67108864);
                context.startActivity(intent);
            }
        } else {
            dialog.dismiss();
            int i2 = VolunteerActivity.requestCode;
            volunteerDialogCallback.loadAttendanceSummary();
        }
    }
}
