/*
 * Serves two roles keyed by kind: as a Play in-app update listener it may launch an immediate
 * update flow, and as an RxJava consumer it turns a captured face bitmap into an embedding and
 * calls performLogin(true) when that embedding lies close to any of three stored ones. The
 * consumer works directly on LoginActivity state: it reads inputSize, stores the new embedding in
 * faceVectorFour, compares it with faceVectorFive, Six and Seven, which LoginClickListener mode 1
 * fills beforehand, and dismisses progressDialog. A failed match or an error ends in a
 * non-cancelable dialog instead of a login.
 */
package app.listeners;

import android.app.Dialog;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.LoginActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import io.reactivex.rxjava3.functions.Consumer;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

import app.core.EuclideanDistance;
import app.dialogs.AlertDialogs;
import app.vision.FaceRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

/**
 * onSuccess: kind 0 starts the update flow when the status is 3; other kinds also
 * start it when the status is 2 and an immediate update is allowed.
 * accept: kind 1 runs the bitmap through the face model and compares it with the
 * stored vectors; other kinds handle a capture error.
 */
public final class FaceAuthResultHandler implements OnSuccessListener<AppUpdateInfo>, Consumer<Object> {

    /**
     * Chooses the branch in both callbacks: onSuccess tests for 0, accept tests for 1, and every
     * other value takes the default branch.
     */
    public final int kind;
    /**
     * Activity whose update manager, dialogs and face-vector fields both callbacks read and write.
     */
    public final LoginActivity activity;

    public FaceAuthResultHandler(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {
        switch (kind) {
            case 0: {
                // Kind 0 only resumes an update that is already in progress and never starts a new
                // one.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        // The outcome of the update flow comes back to the activity under request
                        // code 124.
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 124);
                        return;
                    } catch (IntentSender.SendIntentException e) {
                        // A failed launch is only printed; no retry or message follows.
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            default: {
                // A new update must be both available and allowed as immediate, or the code falls
                // back to resuming one already in progress, as kind 0 does.
                boolean immediateUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
                if (immediateUpdateAvailable) {
                    try {
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 124);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        activity.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 124);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 1: {
                boolean firstVectorMatches;
                boolean secondVectorMatches;
                // The cast expects a Bitmap; any other item throws ClassCastException here, before
                // either try block.
                Bitmap bitmap = (Bitmap) o;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                new BitmapDrawable(activity.getResources(), bitmap).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.toByteArray();
                // The progress dialog is dismissed only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                try {
                    // A new model instance is created for each capture and closed after inference;
                    // an IOException shows the generic error and ends the call with no login.
                    FaceRecognizer tfLite = FaceRecognizer.create(activity.getApplicationContext());
                    //process the bitmap and extarct feauture
                    int imageSizeXValue = activity.inputSize;
                    int imageSizeYValue = activity.inputSize;
                    // dim counts the floats in one RGB input: for an inputSize of 112 it is
                    // 1*112*112*3 = 37632, so the buffer gets 4*37632 = 150528 bytes.
                    int dim = 1 * imageSizeXValue * imageSizeYValue * 3;
                    // Shape is batch 1, height, width, 3 channels, matching the row-major RGB
                    // order the loop writes.
                    TensorBuffer inputdata = TensorBuffer.createFixedSize(new int[]{1, imageSizeYValue, imageSizeXValue, 3}, DataType.FLOAT32);
                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * dim);
                    // Native order matches the way loadBuffer reads the floats back.
                    byteBuffer.order(ByteOrder.nativeOrder());
                    int[] dataset = new int[(imageSizeXValue * imageSizeYValue)];
                    // The bitmap's own width is used as the stride, so the bitmap is expected to
                    // be exactly inputSize square; a larger one makes getPixels throw, and that
                    // exception is not an IOException.
                    bitmap.getPixels(dataset, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int pixel = 0;
                    for (int i = 0; i < imageSizeYValue; i++) {
                        for (int j = 0; j < imageSizeXValue; j++) {
                            int px = dataset[pixel];
                            // Each ARGB int is split into R, G and B, alpha is dropped, and each
                            // channel is scaled to 0..1; for example 0xFF8040C0 gives
                            // 128/255≈0.502, 64/255≈0.251 and 192/255≈0.753.
                            byteBuffer.putFloat(((px >> 16) & 255) * (1.0f / 255.0f));
                            byteBuffer.putFloat(((px >> 8) & 255) * (1.0f / 255.0f));
                            byteBuffer.putFloat((px & 255) * (1.0f / 255.0f));
                            pixel++;
                        }
                    }
                    inputdata.loadBuffer(byteBuffer);
                    TensorBuffer embedding = tfLite.recognize(inputdata).embedding;
                    // The new embedding is kept in faceVectorFour, which every distance check
                    // below uses.
                    activity.faceVectorFour = embedding.getFloatArray();
                    Objects.toString(embedding.getShape());
                    // The progress dialog is closed here only when all three stored vectors are
                    // present and non-empty.
                    if (!(activity.faceVectorFive == null || activity.faceVectorSix == null || activity.faceVectorSeven == null || activity.faceVectorFive.length == 0 || activity.faceVectorSix.length == 0 || activity.faceVectorSeven.length == 0)) {
                        if (activity.progressDialog.isShowing()) {
                            activity.progressDialog.dismiss();
                        }
                    }
                    tfLite.close();
                } catch (IOException e) {
                    AlertDialogs.showAlert(activity, R.string.something_went_wrong, activity, activity.getString(R.string.app_name));
                    return;
                }
                try {
                    // Stored vectors are tried in the order five, six, seven, and the first within
                    // distance 0.75 logs in and skips the rest; for example, distances of 0.8, 0.9
                    // and 0.7 succeed only on the third check.
                    if (EuclideanDistance.distance(activity.faceVectorFive, activity.faceVectorFour) <= 0.75d) {
                        firstVectorMatches = true;
                    } else {
                        firstVectorMatches = false;
                    }
                    if (firstVectorMatches) {
                        activity.performLogin(true);
                        return;
                    } else if (EuclideanDistance.distance(activity.faceVectorSix, activity.faceVectorFour) <= 0.75d) {
                        secondVectorMatches = true;
                    } else {
                        secondVectorMatches = false;
                    }
                    if (secondVectorMatches) {
                        activity.performLogin(true);
                        return;
                    } else if (EuclideanDistance.distance(activity.faceVectorSeven, activity.faceVectorFour) <= 0.75d) {
                        activity.performLogin(true);
                        return;
                    } else {
                        // No stored vector is within 0.75, so a failure dialog replaces the login.
                        String message = activity.getString(R.string.face_auth_failed);
                        Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog_new);
                        ((ImageView) dialog.findViewById(R.id.yes)).setOnClickListener(new DismissClickListener(dialog, 8));
                        ((TextView) dialog.findViewById(R.id.content_alert)).setText(message);
                        dialog.setCancelable(false);
                        // show is skipped for a finishing activity, but the button setup below
                        // still runs on the dialog.
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                        ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
                        ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
                        // Only the no button stays visible, and its listener is the one the user
                        // can press.
                        yesButton.setVisibility(View.GONE);
                        noButton.setVisibility(View.VISIBLE);
                        noButton.setOnClickListener(new DialogDismissListener(dialog, 15));
                        return;
                    }
                } catch (Exception e) {
                    // Any exception from the distance checks or performLogin lands here and shows
                    // the hold-still message instead of the face-auth failure message.
                    String message = activity.getString(R.string.dont_move_while_capturing_photo);
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(32);
                    dialog.setContentView(R.layout.custom_alert_dialog_new);
                    ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes),
                            R.id.content_alert)).setText(message);
                    dialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
                    ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
                    yesButton.setVisibility(View.GONE);
                    noButton.setVisibility(View.VISIBLE);
                    noButton.setOnClickListener(new DialogDismissListener(dialog, 16));
                    return;
                }
            }
            default: {
                // Every kind other than 1 ignores the item: it closes the progress dialog if the
                // activity is alive and the dialog is showing, then shows the hold-still message.
                if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                String message = activity.getString(R.string.dont_move_while_capturing_photo);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog_new);
                ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes),
                        R.id.content_alert)).setText(message);
                dialog.setCancelable(false);
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
                ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
                yesButton.setVisibility(View.GONE);
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(new DialogDismissListener(dialog, 14));
                return;
            }
        }
    }
}
