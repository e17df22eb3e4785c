/*
 * On submit, checks the volunteer address form field by field and shows one alert for the first
 * problem it finds. Spinner tags hold the selected values, and a tag of "0" means nothing is
 * chosen. Only a complete form with network available becomes a request: session data plus one
 * address entry, sent through the REST service with VolunteerResponseCallback as the callback.
 */
package app.listeners;

import Interface.RestAdapter;

import android.view.View;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.dialogs.AlertDialogs;
import app.model.AttendanceEntry;
import app.model.AttendanceRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/** Validates the volunteer form, checks the network, builds the request and submits it. */
public final class VolunteerSubmitListener implements View.OnClickListener {

    public final VolunteerActivity activity;

    public VolunteerSubmitListener(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        VolunteerActivity act = activity;
        // Checks run in a fixed order, so each click reports only the first failing field.
        if (act.districtSpinner.getTag().toString().equalsIgnoreCase("0")) {
            AlertDialogs.showAlert(act, R.string.selectDistrict, act, act.getResources().getString(R.string.app_name));
        } else if (act.mandalSpinner.getTag().toString().equalsIgnoreCase("0")) {
            AlertDialogs.showAlert(act, R.string.selectMandal, act, act.getResources().getString(R.string.app_name));
        } else if (act.secretariatSpinner.getTag().toString().equalsIgnoreCase("0")) {
            AlertDialogs.showAlert(act, R.string.selectSecritariate, act, act.getResources().getString(R.string.app_name));
        } else if (act.houseNoInput.getText().toString().equalsIgnoreCase("")) {
            AlertDialogs.showAlert(act, R.string.enterHno, act, act.getResources().getString(R.string.app_name));
        } else if (act.streetNameInput.getText().toString().equalsIgnoreCase("")) {
            AlertDialogs.showAlert(act, R.string.enterStreetName, act, act.getResources().getString(R.string.app_name));
        } else if (act.pincodeInput.getText().toString().equalsIgnoreCase("")) {
            AlertDialogs.showAlert(act, R.string.enterPincode, act, act.getResources().getString(R.string.app_name));
        } else if (act.pincodeInput.getText().toString().length() < 6) {
            // Only a minimum length of 6 is enforced here; for example, "12345" fails and
            // "1234567" passes.
            AlertDialogs.showAlert(act, R.string.enterPincodeValid, act, act.getResources().getString(R.string.app_name));
        } else if (!act.declarationCheckBox.isChecked()) {
            AlertDialogs.showAlert(act, R.string.delaration, act, act.getResources().getString(R.string.app_name));
        } else if (act.isNetworkAvailable()) {
            AttendanceRequestBuilder attendanceRequest = new AttendanceRequestBuilder();
            attendanceRequest.setUserId(act.userId);
            attendanceRequest.setToken(act.token);
            // The version string is hashed before it is put in the request.
            attendanceRequest.setAppVersion(act.hashSha256("2.2.1"));
            attendanceRequest.setDeviceId(act.deviceId);
            List<AttendanceEntry> entries = new ArrayList<>();
            AttendanceEntry entry = new AttendanceEntry();
            // The tags sent here are the same values that were checked against "0" above.
            entry.setDistrict(act.districtSpinner.getTag().toString());
            entry.setMandal(act.mandalSpinner.getTag().toString());
            entry.setSecretariat(act.secretariatSpinner.getTag().toString());
            entry.setHouseNo(act.houseNoInput.getText().toString());
            entry.setStreetName(act.streetNameInput.getText().toString());
            entry.setPincode(act.pincodeInput.getText().toString());
            entries.add(entry);
            attendanceRequest.setEntries(entries);
            // prepare runs after every field and the entry list are set, just before the request
            // is sent.
            attendanceRequest.prepare();
            // The progress dialog is shown before enqueue; nothing in this listener closes it.
            act.progressDialog.show();
            RestAdapter.getService().submitAddress(attendanceRequest).enqueue(new VolunteerResponseCallback(act));
        } else {
            // Without network, nothing is built or sent.
            AlertDialogs.showAlert(act, R.string.no_internet, act, act.getResources().getString(R.string.app_name));
        }
    }
}
