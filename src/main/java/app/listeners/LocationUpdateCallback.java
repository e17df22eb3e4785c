package app.listeners;

import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.location.LocationResult;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.location.UpdatesRemovedListener;
import i3.b_2;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Location callback for the volunteer attendance flow. It waits for a precise enough fix, then
 * submits attendance or reports a mock location.
 */
public final class LocationUpdateCallback extends b_2 {

    public final VolunteerActivity activity;

    public LocationUpdateCallback(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(LocationResult locationResult) {
        Location lastLocation = locationResult.getLastLocation();

        VolunteerActivity activity = this.activity;
        activity.currentLocation = lastLocation;
        DateFormat.getTimeInstance().format(new Date());
        try {
            Location location = activity.currentLocation;
            boolean isMock = false;
            // A null fix is ignored, and the dialog is left as it is.
            if (location != null) {
                // Accuracy in meters is rounded before the comparison. For example, 14.6 becomes
                // 15 and passes a threshold of "20", but a rounded value equal to the threshold
                // does not pass.
                int round = Math.round(location.getAccuracy());
                String str = "Please wait accuracy is " + String.valueOf(round) + " meters";
                // Re-shown on every update with the current accuracy, and it cannot be cancelled
                // while waiting.
                activity.progressDialog.setCancelable(false);
                activity.progressDialog.setMessage(str);
                activity.progressDialog.show();
                // Only accept the fix once it is more accurate than the configured threshold
                if (round < Integer.parseInt(activity.accuracyThreshold)) {
                    // accuracyThreshold and the tagged coordinates must parse as numbers.
                    // Otherwise the exception ends in the toast below.
                    activity.progressDialog.dismiss();
                    activity.latitude = String.valueOf(activity.currentLocation.getLatitude());
                    activity.longitude = String.valueOf(activity.currentLocation.getLongitude());
                    String.valueOf(activity.currentLocation.getAccuracy());
                    activity.locationClient.b(activity.locationCallback).m(activity, new UpdatesRemovedListener());
                    VolunteerActivity.computeDistance(Double.parseDouble(activity.latitude), Double.parseDouble(activity.taggedLatitude), Double.parseDouble(activity.longitude), Double.parseDouble(activity.taggedLongitude));
                    try {
                        // isMock stays false if this check throws, so the fix is then treated as
                        // real.
                        isMock = activity.currentLocation.isFromMockProvider();
                    } catch (Exception e2) {
                        Log.i("VolunteerActivity", "" + e2.getMessage());
                    }
                    if (!isMock) {
                        // Uses the fields that AttendanceCallback stored on the activity before
                        // location updates started.
                        activity.submitAttendance(activity.employeeName, activity.attendanceMode, activity.sessionId, activity.remarks);
                    } else {
                        activity.handleMockLocation(new ArrayList<>());
                    }
                }
            }
        } catch (Exception e4) {
            Log.i("VolunteerActivity", "" + e4.getMessage());
            Toast.makeText(activity, "Please check secretariat tagged location, try again.", Toast.LENGTH_LONG).show();
        }
    }
}
