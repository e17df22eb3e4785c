/*
 * Handles the submit button of a VolunteerActivity dialog, with the path set by the activity's
 * employeeType. For "volunteer" it builds an AttendanceRequest from stored preferences and the
 * location code, then fetches registered faces asynchronously. RegisteredFacesCallback receives
 * the choice and the dialog. For other types with a choice of I, N or O, it loads three stored
 * face values into the activity as float arrays and starts local face verification. A missing
 * registration or missing stored values produce a toast instead.
 */
package app.listeners;

import Interface.RestAdapter;

import api.ApiService;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import app.core.AlertDialogHelper;
import app.core.PreferenceStore;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.model.AttendanceRequest;
import app.model.FaceImagesResponse;
import retrofit2.Call;

public final class VolunteerSubmitClickListener implements View.OnClickListener {
    public final VolunteerActivity activity;
    public final String locationCode;
    public final String choice;
    public final Dialog dialog;

    public VolunteerSubmitClickListener(VolunteerActivity activity, String locationCode, String choice, Dialog dialog) {
        this.activity = activity;
        this.locationCode = locationCode;
        this.choice = choice;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.employeeType.equalsIgnoreCase("volunteer")) {
            // The request goes out only when registrationStatus is non-null and differs from "Y",
            // ignoring case. A null status or "Y" closes the dialog and shows the register toast.
            boolean alreadyRegistered = this.activity.registrationStatus != null && !this.activity.registrationStatus.equalsIgnoreCase("Y");
            if (alreadyRegistered) {
                // The gp code comes from get(0) of the stored gp details, which needs at least one
                // entry. The stored version is hashed with hashSha256 before it is sent.
                AttendanceRequest request = new AttendanceRequest(PreferenceStore.getInstance(this.activity).getUsername(), this.activity.hashSha256(PreferenceStore.getInstance(this.activity).getVersion()), PreferenceStore.getInstance(this.activity).getGpDetails().get(0).getGpCode(), this.activity.employeeType, this.locationCode, PreferenceStore.getInstance(this.activity).getSession());
                request.prepare();
                if (this.activity.isNetworkAvailable()) {
                    this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.please_wait));
                    this.activity.progressDialog.show();
                    ApiService apiService = RestAdapter.getService();
                    Call<FaceImagesResponse> call = apiService.getRegisteredFaces(request);
                    // The dialog stays open on this path and is handed to RegisteredFacesCallback
                    // along with the choice.
                    call.enqueue(new RegisteredFacesCallback(this.activity, choice, dialog));
                } else {
                    AlertDialogHelper.show(this.activity, this.activity.getResources().getString(R.string.app_name), "No network Available!");
                }
            } else {
                dialog.dismiss();
                Toast.makeText(this.activity, "Please register your face for Face Authentication", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (choice.equalsIgnoreCase("I") || choice.equalsIgnoreCase("N") || choice.equalsIgnoreCase("O")) {
                this.activity.authMode = "FaceAI";
                dialog.dismiss();
                // All three stored values must be non-blank after trimming. The first is read
                // through getRegisteredImage1, while the second and third are read raw from prefs
                // and passed through RestAdapter.decode.
                if (!PreferenceStore.getInstance(this.activity).getRegisteredImage1().trim().equalsIgnoreCase("") && !RestAdapter.decode(PreferenceStore.getInstance(this.activity).prefs.getString("RegisteredImage2", "")).trim().equalsIgnoreCase("") && !RestAdapter.decode(PreferenceStore.getInstance(this.activity).prefs.getString("RegisteredImage3", "")).trim().equalsIgnoreCase("")) {
                    this.activity.referenceEmbeddingA = this.activity.parseFloatCsv(PreferenceStore.getInstance(this.activity).getRegisteredImage1());
                    this.activity.referenceEmbeddingB = this.activity.parseFloatCsv(RestAdapter.decode(PreferenceStore.getInstance(this.activity).prefs.getString("RegisteredImage2", "")));
                    this.activity.referenceEmbeddingC = this.activity.parseFloatCsv(RestAdapter.decode(PreferenceStore.getInstance(this.activity).prefs.getString("RegisteredImage3", "")));
                    // The three reference arrays are assigned before startFaceVerification runs,
                    // so they are in place when verification starts.
                    VolunteerActivity.startFaceVerification(activity);
                } else {
                    Toast.makeText(this.activity, "Please register your face for Face Authentication", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
