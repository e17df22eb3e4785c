/*
 * Handles the reply to the secretariat-list request that starts when a mandal is chosen, and fills
 * the VolunteerActivity's secretariat spinner on success. It follows the mandal callback: it
 * dismisses the progress dialog, rebuilds secretariatNames with a "Select" placeholder, refills
 * the shared secretariatIds name-to-id map and stores the chosen id in the spinner's tag, where
 * "0" means nothing is chosen. A status of 100 shows the message and then sends the user back to
 * the login screen; other codes end in a dialog or a toast.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.gswsattendance.VolunteerActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import app.dialogs.AlertDialogs;
import models.ApiResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SecretariatResponseCallback implements Callback<ApiResponse> {
    public final VolunteerActivity activity;

    public SecretariatResponseCallback(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call<ApiResponse> call, Throwable throwable) {
        // A timeout gets its own alert and any other failure a retry alert; the dialog is
        // dismissed only if the activity is not finishing.
        if (!activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }

        if (throwable instanceof SocketTimeoutException) {
            AlertDialogs.showAlert(activity, R.string.time_out, activity,
                    activity.getResources().getString(R.string.app_name));
        } else {
            AlertDialogs.showAlert(activity, R.string.please_retry, activity,
                    activity.getResources().getString(R.string.app_name));
        }
    }

    @Override
    public final void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        try {
            // Dismissed before branching so that every status closes it; the catch block dismisses
            // it again if reading the body throws.
            activity.progressDialog.dismiss();

            ApiResponse body = response.body();
            if (body != null && body.getStatusCode().equalsIgnoreCase("200")) {
                // Position 0 is the placeholder, so secretariatNames.get(i) matches spinner
                // position i.
                activity.secretariatNames = new ArrayList<>();
                activity.secretariatNames.add("Select");
                // Cleared in place so that ids from the previously chosen mandal do not remain.
                // Duplicate names keep the id of the last entry; for example, X with id 7 followed
                // by X with id 9 maps X to 9.
                HashMap<String, String> secMap = activity.secretariatIds;
                secMap.clear();

                for (int i = 0; i < body.getSecretariatList().size(); i++) {
                    activity.secretariatNames.add(body.getSecretariatList().get(i).getName());
                    secMap.put(body.getSecretariatList().get(i).getName(),
                            body.getSecretariatList().get(i).getId());
                }

                activity.secretariatSpinner.setEnabled(true);

                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.secretariatNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.secretariatSpinner.setAdapter(adapter);
                activity.secretariatSpinner.setTitle("Select Secretariat");

                // A selection only records the chosen id in the tag; no further request is made
                // here.
                activity.secretariatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        VolunteerActivity owner = SecretariatResponseCallback.this.activity;
                        if (i > 0) {
                            String secretariatId = owner.secretariatIds.get(owner.secretariatNames.get(i));
                            owner.secretariatSpinner.setTag(secretariatId);
                        } else {
                            // Choosing the placeholder stores "0" as the tag.
                            owner.secretariatSpinner.setTag("0");
                        }
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> adapterView) { }
                });

            } else if (body != null && body.getStatusCode().equalsIgnoreCase("100")) {
                // Show the message and go back to the login screen
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage(response.body().getMessage());
                // After the dialog is dismissed, the login screen starts with
                // FLAG_ACTIVITY_CLEAR_TOP. If LoginActivity is already in the task, the activities
                // above it, this one included, are finished.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                });
                builder.show();

            } else if (body != null && (body.getStatusCode().equalsIgnoreCase("300") ||
                    body.getStatusCode().equalsIgnoreCase("500") || body.getStatusCode().equalsIgnoreCase("600"))) {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                // Codes 300, 500 and 600 show the server message in a dialog that only its Ok
                // button closes.
                alertDialog.setCancelable(false);
                alertDialog.setMessage(response.body().getMessage());
                alertDialog.setPositiveButton("Ok", new DismissDialogListener());
                alertDialog.show();

            } else {
                // Covers a null body and any status code not listed above.
                Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            // Exceptions while reading the reply, such as a null status code or a null list, end
            // here with a logged message and a generic alert.
            Log.i("VolunteerActivity", "" + exception.getMessage());
            activity.progressDialog.dismiss();
            AlertDialogs.showAlert(activity, R.string.something_went_wrong, activity,
                    activity.getResources().getString(R.string.app_name));
        }
    }
}
