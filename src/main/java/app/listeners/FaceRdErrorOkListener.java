/*
 * OK handler that first dismisses its own dialog and then passes the stored error info and code to
 * the activity's saveDeviceError, in that order. Both strings are fixed when the listener is
 * built, so each error dialog gets its own instance.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.dorvevan.gswsattendance.VolunteerActivity;

/**
 * OK on the face RD error dialog: closes it and reports the device error to the server.
 */
public final class FaceRdErrorOkListener implements View.OnClickListener {
    public final VolunteerActivity activity;
    public final Dialog dialog;
    public final String errorInfo;
    public final String errorCode;

    public FaceRdErrorOkListener(VolunteerActivity activity, Dialog dialog, String errorInfo, String errorCode) {
        this.activity = activity;
        this.dialog = dialog;
        this.errorInfo = errorInfo;
        this.errorCode = errorCode;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.saveDeviceError(errorInfo, errorCode);
    }
}
