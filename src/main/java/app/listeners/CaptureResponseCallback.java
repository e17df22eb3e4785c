/*
 * Handles the server reply to the capture upload from CaptureCameraActivity, and always dismisses
 * its progress dialog first. The statusCode string of the StatusResponse picks the outcome. 200
 * opens ButtonSelection with the location and secretariat extras. 401 offers a return to login or
 * a download of the response URL. 300, 500 and 600 show the message and then open ButtonSelection.
 * 100 shows the message and returns to login. Anything else shows a toast, and a thrown exception
 * or a transport failure shows an alert.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorvevan.gswsattendance.ButtonSelection;
import com.dorvevan.gswsattendance.CaptureCameraActivity;
import com.dorvevan.gswsattendance.LoginActivity;
import com.dorvevan.R;

import java.net.SocketTimeoutException;

import app.model.StatusResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CaptureResponseCallback implements Callback<StatusResponse> {
    public final CaptureCameraActivity activity;

    public CaptureResponseCallback(CaptureCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        activity.progressDialog.dismiss();
        // A timeout gets its own message, and every other transport error, such as no
        // connectivity, gets the retry message.
        if (t instanceof SocketTimeoutException) {
            CaptureCameraActivity.showAlert(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(com.dorvevan.R.string.time_out));
        } else {
            CaptureCameraActivity.showAlert(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(com.dorvevan.R.string.please_retry));
        }
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        activity.progressDialog.dismiss();
        try {
            final StatusResponse status = response.body();
            // Codes are compared as strings, ignoring case. A body code of "200" takes this
            // branch. An HTTP error status fails isSuccessful in every branch and reaches the
            // final toast.
            if (response.isSuccessful() && status != null && status.getStatusCode().equalsIgnoreCase("200")) {
                status.setMessage(response.body().getMessage());
                status.setResult(response.body().getResult());
                status.setStatusCode(response.body().getStatusCode());
                status.setUrl(response.body().getUrl());

                // These extras pass the activity's gp and secretariat codes and names, plus the
                // captured latitude and longitude, on to ButtonSelection. The 300/500/600 path
                // sends the same set.
                Intent intent = new Intent(activity, ButtonSelection.class);
                intent.putExtra("gpCode", activity.gpCode);
                intent.putExtra("gpName", activity.gpName);
                intent.putExtra("secretariatCode", activity.secretariatCode);
                intent.putExtra("secretariatName", activity.secretariatName);
                intent.putExtra("captured_latitude", activity.latitude);
                intent.putExtra("captured_longitude", activity.longitude);
                activity.startActivity(intent);

            } else if (response.isSuccessful() && status != null && status.getStatusCode().equalsIgnoreCase("401")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog is not cancelable, so the user has to press one of the two buttons to
                // leave it.
                builder.setCancelable(false);
                builder.setMessage(response.body().getMessage());

                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // With CLEAR_TOP, if a LoginActivity already sits in the task, the
                        // activities above it are closed, so Back does not return to this screen.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                });
                builder.setNegativeButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The download link is the url field of this same response body, read when
                        // the button is pressed.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(status.getUrl()));
                        activity.startActivity(intent);
                    }
                });
                builder.show();
            } else if (response.isSuccessful() && status != null && (status.getStatusCode().equalsIgnoreCase("300") || status.getStatusCode().equalsIgnoreCase("500") || status.getStatusCode().equalsIgnoreCase("600"))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                String alertMessage = status.getMessage();
                builder.setMessage(alertMessage);

                // Unlike the 200 path, ButtonSelection opens only after the user acknowledges the
                // server message.
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(activity, ButtonSelection.class);
                        intent.putExtra("gpCode", activity.gpCode);
                        intent.putExtra("gpName", activity.gpName);
                        intent.putExtra("secretariatCode", activity.secretariatCode);
                        intent.putExtra("secretariatName", activity.secretariatName);
                        intent.putExtra("captured_latitude", activity.latitude);
                        intent.putExtra("captured_longitude", activity.longitude);
                        activity.startActivity(intent);
                    }
                });
                builder.show();
            } else if (response.isSuccessful() && status.getStatusCode().equalsIgnoreCase("100")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                String alertMessage = status.getMessage();
                builder.setMessage(alertMessage);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                });
                builder.show();
            } else {
                Toast.makeText(activity, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception thrown while reading the body or building a dialog is logged and shown
            // as a generic alert, so it does not escape the callback.
            Log.i("CaptureCameraActivity", "" + e.getMessage());
            CaptureCameraActivity.showAlert(activity, "GSWSAttendance", "Something went wrong, please try again");
        }
    }
}
