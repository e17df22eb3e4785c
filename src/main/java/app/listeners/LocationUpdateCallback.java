/*
 * Receives fused location fixes for VolunteerActivity and waits for one accurate enough to use.
 * Each fix is stored as the activity's currentLocation, and its rounded accuracy is shown in the
 * loading dialog. Once accuracy falls below the configured threshold, the activity's coordinates
 * are replaced with the fix, updates are stopped and the fix is checked for a mock provider. A
 * real fix leads to an employee status request built from fields the activity already holds; a
 * mocked one opens the spoofing dialog instead.
 */
package app.listeners;

import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.attendance.model.StatusRequest;
import app.core.PreferenceStore;
import app.location.UpdatesRemovedListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class LocationUpdateCallback extends LocationCallback {

    public final VolunteerActivity activity;

    public LocationUpdateCallback(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        Location lastLocation = locationResult.getLastLocation();

        activity.currentLocation = lastLocation;
        DateFormat.getTimeInstance().format(new Date());
        try {
            // A null fix skips all work, leaving the loading dialog as it was.
            Location location = activity.currentLocation;
            boolean isMock = false;
            if (location != null) {
                // Rounding applies to both the message and the check. For example, an accuracy of
                // 12.6 shows as 13 meters, and with a threshold of "13" it still waits, because 13
                // < 13 is false.
                int roundedAccuracy = Math.round(location.getAccuracy());
                String accuracyMessage = "Please wait accuracy is " + String.valueOf(roundedAccuracy) + " meters";
                activity.loadingDialog.setCancelable(false);
                activity.loadingDialog.setMessage(accuracyMessage);
                // The dialog cannot be cancelled and is shown again for every fix, so it stays up
                // until a fix passes the threshold.
                activity.loadingDialog.show();
                // Only accept the fix once it is more accurate than the configured threshold
                if (roundedAccuracy < Integer.parseInt(activity.accuracyPreference)) {
                    // accuracyPreference and the tagged coordinates must parse as numbers.
                    // Otherwise the exception ends in the toast below.
                    activity.loadingDialog.dismiss();
                    // latitude and longitude still hold the secretariat's tagged position here.
                    VolunteerActivity.distance(activity.currentLocation.getLatitude(), Double.parseDouble(activity.latitude), activity.currentLocation.getLongitude(), Double.parseDouble(activity.longitude), 0.0, 0.0);
                    // From here the activity's latitude and longitude hold the accepted fix rather
                    // than the tagged position.
                    activity.latitude = String.valueOf(activity.currentLocation.getLatitude());
                    activity.longitude = String.valueOf(activity.currentLocation.getLongitude());
                    String.valueOf(activity.currentLocation.getAccuracy());
                    activity.fusedLocationClient.removeLocationUpdates(activity.locationCallback).addOnCompleteListener(activity, new UpdatesRemovedListener());
                    try {
                        // If this check throws, isMock stays false and the fix is treated as real.
                        isMock = activity.currentLocation.isFromMockProvider();
                    } catch (Exception e) {
                        Log.i("VolunteerActivity", "" + e.getMessage());
                    }
                    if (!isMock) {
                        // Asks the server which slot is due for the employee EmployeeAdapter stored
                        // on the activity.
                        StatusRequest request = new StatusRequest();
                        request.setUserId(activity.userId);
                        request.setSessionId(activity.sessionId);
                        // Unlike the OTP listeners, which hash a literal, this hashes the version
                        // kept in PreferenceStore.
                        request.setVersion(activity.hashSha256(PreferenceStore.getInstance(activity).getVersion()));
                        request.setSecretariatCode(activity.secretariatCode);
                        request.setEmployeeId(activity.selectedEmployeeId);
                        request.setAttendanceType(activity.selectedAttendanceStatus);
                        request.setSource("Android");
                        VolunteerActivity.submitEmployeeStatus(activity, request, activity.selectedEmployeeName,
                                activity.selectedAttendanceStatus, activity.selectedLocationCode, activity.selectedDesignation);
                    } else {
                        activity.showSpoofingAppsDialog(new ArrayList<>());
                    }
                }
            }
        } catch (Exception e) {
            Log.i("VolunteerActivity", "" + e.getMessage());
            // A threshold that fails to parse throws before the dismiss above, so the loading
            // dialog stays open behind this toast.
            Toast.makeText(activity, "Please check secretariat tagged location, try again.", Toast.LENGTH_LONG).show();
        }
    }
}
