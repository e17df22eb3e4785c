package app.listeners;

import Interface.RestAdapter;

import android.view.View;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.dialogs.AlertDialogs;
import app.model.AttendanceEntry;
import app.model.AttendanceRequestBuilder;
import api.ApiService;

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
        VolunteerActivity a = activity;
        if (a.districtSpinner.getTag().toString().equalsIgnoreCase("0")) {
            AlertDialogs.showAlert(a, R.string.selectDistrict, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.mandalSpinner.getTag().toString().equalsIgnoreCase("0")) {
            AlertDialogs.showAlert(a, R.string.selectMandal, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.secretariatSpinner.getTag().toString().equalsIgnoreCase("0")) {
            AlertDialogs.showAlert(a, R.string.selectSecritariate, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.houseNoInput.getText().toString().equalsIgnoreCase("")) {
            AlertDialogs.showAlert(a, R.string.enterHno, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.streetNameInput.getText().toString().equalsIgnoreCase("")) {
            AlertDialogs.showAlert(a, R.string.enterStreetName, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.pincodeInput.getText().toString().equalsIgnoreCase("")) {
            AlertDialogs.showAlert(a, R.string.enterPincode, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.pincodeInput.getText().toString().length() < 6) {
            AlertDialogs.showAlert(a, R.string.enterPincodeValid, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (!a.declarationCheckBox.isChecked()) {
            AlertDialogs.showAlert(a, R.string.delaration, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        } else if (a.isNetworkAvailable()) {
            AttendanceRequestBuilder attendanceRequest = new AttendanceRequestBuilder();
            attendanceRequest.setUserId(a.userId);
            attendanceRequest.setToken(a.token);
            attendanceRequest.setAppVersion(a.hashSha256("2.2.1"));
            attendanceRequest.setDeviceId(a.deviceId);
            List<AttendanceEntry> entries = new ArrayList<>();
            AttendanceEntry entriesObj = new AttendanceEntry();
            entriesObj.setDistrict(a.districtSpinner.getTag().toString());
            entriesObj.setMandal(a.mandalSpinner.getTag().toString());
            entriesObj.setSecretariat(a.secretariatSpinner.getTag().toString());
            entriesObj.setHouseNo(a.houseNoInput.getText().toString());
            entriesObj.setStreetName(a.streetNameInput.getText().toString());
            entriesObj.setPincode(a.pincodeInput.getText().toString());
            entries.add(entriesObj);
            attendanceRequest.setEntries(entries);
            attendanceRequest.build();
            a.progressDialog.show();
            ((ApiService) RestAdapter.getService()).submitAttendance(attendanceRequest).enqueue(new VolunteerResponseCallback(a));
        } else {
            AlertDialogs.showAlert(a, R.string.no_internet, a, a.getResources().getString(com.karumi.dexter.R.string.app_name));
        }
    }
}
