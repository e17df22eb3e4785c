/*
 * Click listener for VolunteerActivity's dialogs. It always dismisses the dialog first, then
 * either reloads the attendance summary or opens LoginActivity, depending on the mode.
 */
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
    /**
     * Only 1 and 2 lead to login; 0 and any other value, negatives included, reload.
     */
    public final int mode;
    public final Dialog dialog;
    public final VolunteerActivity activity;

    public VolunteerDialogClickHandler(VolunteerActivity activity, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Context context;
        Intent intent;
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    dialog.dismiss();
                    activity.loadAttendanceSummary();
                } else {
                    dialog.dismiss();
                    // VolunteerActivity is not finished directly; with CLEAR_TOP it closes only if
                    // an existing LoginActivity lies below it in the task.
                    context = activity;
                    intent = new Intent(context, LoginActivity.class);
                    // An existing LoginActivity is reused and activities above it are closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            } else {
                dialog.dismiss();
                context = activity;
                intent = new Intent(context, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else {
            // Mode 0 behaves the same as modes 3 and above.
            dialog.dismiss();
            activity.loadAttendanceSummary();
        }
    }
}
