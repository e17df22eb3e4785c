/*
 * Handles a button in a VolunteerActivity dialog, chosen by mode. Mode 0 builds an ApiRequest from
 * the stored username and session plus a hashed version string. It sends the request
 * asynchronously through the service's logout call, and VolunteerResponseCallback handles the
 * reply. A missing network, or a throw before sending, shows an alert. Any other mode opens the
 * system date settings for a result with request code 20.
 */
package app.listeners;

import Interface.RestAdapter;

import api.ApiService;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.core.PreferenceStore;
import app.core.AlertDialogHelper;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import models.ApiRequest;
import models.MessageResponse;
import retrofit2.Call;

public final class VolunteerOptionClickListener implements View.OnClickListener {
    public final int mode;
    public final VolunteerActivity activity;
    public final Dialog dialog;

    public VolunteerOptionClickListener(VolunteerActivity activity, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 sends the request; every other mode opens the date settings
        switch (mode) {
            case 0:
                // The dialog is closed first, so it is gone even when the network check fails.
                dialog.dismiss();
                if (activity.isNetworkAvailable()) {
                    try {
                        activity.progressDialog.show();
                        ApiRequest request = new ApiRequest();
                        request.setUsername(PreferenceStore.getInstance(activity).getUsername());
                        request.setSession(PreferenceStore.getInstance(activity).getSession());
                        request.setVersion(activity.hashSha256("2.2.1"));
                        // prepare() is called after all the setters, so it sees the filled-in
                        // username, session and version.
                        request.prepare();
                        new com.google.gson.Gson().toJson(request);
                        ApiService apiService = RestAdapter.getService();
                        Call<MessageResponse> call = apiService.logout(request);
                        // The reply is handled later in VolunteerResponseCallback, and the progress
                        // dialog shown above stays up until then.
                        call.enqueue(new VolunteerResponseCallback(activity));
                    } catch (Exception e) {
                        Log.i("VolunteerActivity", "" + e.getMessage());
                        // The progress dialog is already showing, so a throw before the call is
                        // queued must dismiss it here, or it would stay up.
                        activity.progressDialog.dismiss();
                        AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.something_went_wrong));
                    }
                } else {
                    AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.no_internet));
                }
                break;
            case 1:
                dialog.dismiss();
                Intent intent = new Intent("android.settings.DATE_SETTINGS");
                // Request code 20 lets VolunteerActivity tell, in its result handling, that the
                // user has come back from the date settings.
                activity.startActivityForResult(intent, 20);
                break;
            default:
                dialog.dismiss();
                Intent settingsIntent = new Intent("android.settings.DATE_SETTINGS");
                activity.startActivityForResult(settingsIntent, 20);
                break;
        }
    }
}
