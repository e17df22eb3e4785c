/*
 * Location callback of the face registration screen that waits for a usable fix before the capture
 * continues. A mock fix stops the updates and raises a warning whose only visible button leads to
 * ClickActionListener. A real fix updates the progress message; once accuracy is under 100 m it
 * closes the progress dialog, opens the eye-contact dialog and stops the updates. It uses the
 * activity's fusedLocationClient, locationCallback and progressDialog, so the activity must create
 * them before updates start.
 */
package app.listeners;

import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;

import java.text.DateFormat;
import java.util.Date;

import app.dialogs.AlertDialogs;
import app.location.UpdatesRemovedListener;

/**
 * Every fix is stored on the activity before the mock check, so a mock fix is kept as lastLocation
 * too.
 */
public final class FaceRegisterLocationCallback extends LocationCallback {
    public final FaceRegisterActivity activity;

    public FaceRegisterLocationCallback(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        // getLastLocation returns the newest fix of the batch; older fixes in the same result are
        // ignored.
        Location currentLocation = result.getLastLocation();

        activity.lastLocation = currentLocation;

        // isFromMockProvider is read from this fix itself, so each fix is tested separately.
        boolean isMockGps = currentLocation.isFromMockProvider();

        if (isMockGps) {
            // This is the same call made on the accurate-fix path below. Here it runs before the
            // warning dialog is built.
            activity.fusedLocationClient.removeLocationUpdates(activity.locationCallback)
                    .addOnCompleteListener(activity, new UpdatesRemovedListener());

            // The dialog is built only while the activity is alive. Otherwise the updates still
            // stop, but no warning appears.
            if (!activity.isFinishing()) {
                Dialog dialogMockLocation = new Dialog(activity);
                dialogMockLocation.requestWindowFeature(32);
                dialogMockLocation.setContentView(R.layout.custom_alert_dialog_new);

                ImageView yesView = dialogMockLocation.findViewById(R.id.yes);
                ImageView noView = dialogMockLocation.findViewById(R.id.no);
                // This gives the yes button a dismiss listener; the listener set after show()
                // replaces it.
                TextView contentTv = (TextView) AlertDialogs.attachDismissAndFind(dialogMockLocation, 8, yesView, R.id.content_alert);
                contentTv.setText("Mock Location Provider detected. Please don't use Mock GPS providers.");

                dialogMockLocation.setCancelable(false);
                if (!activity.isFinishing()) {
                    dialogMockLocation.show();
                }

                // The non-cancelable setting is repeated after show(), and outside touches are
                // blocked too, so the back key and taps around the warning do not close it.
                dialogMockLocation.setCancelable(false);
                dialogMockLocation.setCanceledOnTouchOutside(false);
                noView.setVisibility(View.GONE);
                // Only the yes button stays visible. It is wired after show() and closes the app
                // through ClickActionListener action 0.
                yesView.setOnClickListener(new ClickActionListener(0, this));
            }
        } else {
            DateFormat dateTimeInstance = DateFormat.getTimeInstance();
            dateTimeInstance.format(new Date());

            // lastLocation was just set from this fix, so this check and the accuracy read below
            // both look at the current fix.
            if (activity.lastLocation != null) {
                float accuracy = currentLocation.getAccuracy();
                // The float is widened first, so 12.3f shows as "12.300000190734863".
                String accText = Double.toString(accuracy);
                // The message updates on every non-mock fix. The dialog closes only under 100 m:
                // 100.0 keeps waiting, 99.9 goes on.
                activity.progressDialog.setMessage(activity.getString(R.string.please_wait_accuracy_is)
                        + " " + accText + activity.getString(R.string.meters));

                // Accurate enough: stop the updates and go on
                if (activity.lastLocation.getAccuracy() < 100.0f) {
                    Dialog dialog = activity.progressDialog;
                    // The progress dialog is dismissed only if it exists, is showing and the
                    // activity is alive. The eye-contact dialog and the stop request run in every
                    // case.
                    if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                        activity.progressDialog.dismiss();
                    }
                    activity.showEyeContactDialog();
                    activity.fusedLocationClient.removeLocationUpdates(activity.locationCallback)
                            .addOnCompleteListener(activity, new UpdatesRemovedListener());
                }
            }
        }
    }
}
