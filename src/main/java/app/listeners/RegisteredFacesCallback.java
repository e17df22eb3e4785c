/*
 * A Retrofit callback for the request that fetches a volunteer's registered face images. Both
 * outcomes first close the activity's progress dialog, and a transport failure or any non-200
 * status ends in an alert. On success it sets the activity's authMode and closes the choice
 * dialog. It then turns the three Base64 images into bitmaps and stores one embedding per image in
 * the activity's reference fields. Face verification starts only after all three references are in
 * place.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import app.core.AlertDialogHelper;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.dorvevan.R;

import app.model.FaceImagesResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the registered-face response for volunteers. On status 200 with choice I, N or O, it
 * decodes the three images and starts face verification.
 */
public final class RegisteredFacesCallback implements Callback<FaceImagesResponse> {
    /**
     * The screen whose progress dialog, authMode, reference embeddings and verification start this
     * callback drives.
     */
    public final VolunteerActivity activity;
    /**
     * The attendance choice: only I, N or O, in any letter case, leads on to verification.
     */
    public final String choice;
    /**
     * The choice dialog, closed only when the status is 200 and the choice is I, N or O.
     */
    public final Dialog dialog;

    public RegisteredFacesCallback(VolunteerActivity activity, String choice, Dialog dialog) {
        this.activity = activity;
        this.choice = choice;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call<FaceImagesResponse> call, Throwable t) {
        // Reached when the call produced no HTTP response at all, so the user gets a fixed message
        // with no server text.
        activity.progressDialog.dismiss();
        AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                "Something went wrong, please try after sometime");
    }

    @Override
    public void onResponse(Call<FaceImagesResponse> call, Response<FaceImagesResponse> response) {
        try {
            activity.progressDialog.dismiss();
            // A null body gets its own alert. The progress dialog is already closed at this point.
            if (response.body() == null) {
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Failed to Connect server");
                return;
            }
            // A null status, a null choice or a null image field throws inside this try, and the
            // catch below turns it into the generic alert.
            try {
                // Status is compared exactly with "200", not ignoring case. Any other status shows
                // the server's message.
                if (response.body().getStatus().equals("200")) {
                    // A choice other than I, N or O does nothing: the dialog stays open and no
                    // alert appears.
                    if (choice.equalsIgnoreCase("I") || choice.equalsIgnoreCase("N") || choice.equalsIgnoreCase("O")) {

                        // authMode is set before the images are checked, so it stays FaceAI even
                        // when an image is empty and only the toast shows.
                        activity.authMode = "FaceAI";
                        // The choice dialog closes before the image check, so it is already gone
                        // on the toast path and the decode-error path.
                        dialog.dismiss();

                        // Each image must be non-empty Base64 text. If any is empty, the
                        // register-your-face toast is shown instead.
                        if (!response.body().getImage1().equalsIgnoreCase("") && !response.body().getImage2().equalsIgnoreCase("") && !response.body().getImage3().equalsIgnoreCase("")) {

                            // Malformed Base64 makes Base64.decode throw, which ends in the inner
                            // catch's generic alert.
                            byte[] decodedBytes1 = Base64.decode(response.body().getImage1(), Base64.DEFAULT);
                            byte[] decodedBytes2 = Base64.decode(response.body().getImage2(), Base64.DEFAULT);
                            byte[] decodedBytes3 = Base64.decode(response.body().getImage3(), Base64.DEFAULT);


                            // decodeByteArray returns null for bytes that are not an image, and
                            // extractFaceEmbedding receives that null as it is.
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(decodedBytes1, 0, decodedBytes1.length);
                            Bitmap bitmap2 = BitmapFactory.decodeByteArray(decodedBytes2, 0, decodedBytes2.length);
                            Bitmap bitmap3 = BitmapFactory.decodeByteArray(decodedBytes3, 0, decodedBytes3.length);

                            // Embeddings A, B and C come from image1, image2 and image3 in that
                            // order, each through the activity's extractFaceEmbedding.
                            activity.referenceEmbeddingA = activity.extractFaceEmbedding(bitmap1);
                            activity.referenceEmbeddingB = activity.extractFaceEmbedding(bitmap2);
                            activity.referenceEmbeddingC = activity.extractFaceEmbedding(bitmap3);

                            // If any decode or extraction above throws, this call is skipped and
                            // some reference fields may already hold new values.
                            VolunteerActivity.startFaceVerification(activity);
                        } else {
                            // Nothing follows the toast, and the reference embeddings keep
                            // whatever they held before this response.
                            Toast.makeText(activity, "Please register your face for Face Authentication", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // The "" + concatenation turns a null message into the text "null" instead of
                    // throwing.
                    AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "" + response.body().getMessage());
                }
            } catch (Exception e) {
                // A null exception message is logged as the text "null".
                Log.i("VolunteerActivity", "" + e.getMessage());
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(com.dorvevan.R.string.something_went_wrong));
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the inner try, including in the inner
            // catch's own alert. It dismisses the progress dialog again.
            Log.i("VolunteerActivity", "" + e.getMessage());
            activity.progressDialog.dismiss();
            AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Something went wrong, please try again");
        }
    }
}
