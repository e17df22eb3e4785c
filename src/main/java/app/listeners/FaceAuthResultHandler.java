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

    public final int kind;
    public final LoginActivity activity;

    public FaceAuthResultHandler(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(AppUpdateInfo r) {
        LoginActivity a = activity;
        switch (kind) {
            case 0: {
                AppUpdateInfo result = (AppUpdateInfo) r;
                if (result.updateAvailability() == 3) {
                    try {
                        a.apiClient.startUpdateFlowForResult(result, a, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 124);
                        return;
                    } catch (IntentSender.SendIntentException s) {
                        s.printStackTrace();
                        return;
                    }
                }
                return;
            }
            default: {
                AppUpdateInfo result2 = (AppUpdateInfo) r;
                boolean success = result2.updateAvailability() == 2 &&
                        result2.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
                if (success) {
                    try {
                        a.apiClient.startUpdateFlowForResult(result2, a, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 124);
                    } catch (IntentSender.SendIntentException s2) {
                        s2.printStackTrace();
                    }
                } else if (result2.updateAvailability() == 3) {
                    try {
                        a.apiClient.startUpdateFlowForResult(result2, a, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), 124);
                    } catch (IntentSender.SendIntentException s3) {
                        s3.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void accept(Object o) {
        LoginActivity a = activity;
        switch (kind) {
            case 1: {
                boolean isQuantized;
                boolean isQuantized2;
                Bitmap bitmap = (Bitmap) o;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                new BitmapDrawable(a.getResources(), bitmap).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.toByteArray();
                if (!a.isFinishing()) {
                    a.progressDialog.dismiss();
                }
                try {
                    FaceRecognizer tfLite = FaceRecognizer.create(a.getApplicationContext());
                    //process the bitmap and extarct feauture
                    int imageSizeXValue = a.inputSize;
                    int imageSizeYValue = a.inputSize;
                    int dim = 1 * imageSizeXValue * imageSizeYValue * 3;
                    TensorBuffer inputdata = TensorBuffer.createFixedSize(new int[]{1, imageSizeYValue, imageSizeXValue, 3}, DataType.FLOAT32);
                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * dim);
                    byteBuffer.order(ByteOrder.nativeOrder());
                    int[] dataset = new int[(imageSizeXValue * imageSizeYValue)];
                    bitmap.getPixels(dataset, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int pixel = 0;
                    for (int i = 0; i < imageSizeYValue; i++) {
                        for (int j = 0; j < imageSizeXValue; j++) {
                            int px = dataset[pixel];
                            byteBuffer.putFloat(((px >> 16) & 255) * (1.0f / 255.0f));
                            byteBuffer.putFloat(((px >> 8) & 255) * (1.0f / 255.0f));
                            byteBuffer.putFloat((px & 255) * (1.0f / 255.0f));
                            pixel++;
                        }
                    }
                    inputdata.loadBuffer(byteBuffer);
                    TensorBuffer outputFeature0 = tfLite.recognize(inputdata).embedding;
                    float[] outputs = a.faceVectorFour = outputFeature0.getFloatArray();
                    Objects.toString(outputFeature0.getShape());
                    int v = outputs.length;
                    if (!(a.faceVectorFive == null || a.faceVectorSix == null || a.faceVectorSeven == null || a.faceVectorFive.length == 0 || a.faceVectorSix.length == 0 || a.faceVectorSeven.length == 0)) {
                        if (a.progressDialog.isShowing()) {
                            a.progressDialog.dismiss();
                        }
                    }
                    tfLite.close();
                } catch (IOException e) {
                    AlertDialogs.showAlert(a, R.string.something_went_wrong, a, a.getString(R.string.app_name));
                    return;
                }
                try {
                    if (((double) EuclideanDistance.distance(a.faceVectorFive, a.faceVectorFour)) <= 0.75d) {
                        isQuantized = true;
                    } else {
                        isQuantized = false;
                    }
                    if (isQuantized) {
                        a.performLogin(true);
                        return;
                    } else if (((double) EuclideanDistance.distance(a.faceVectorSix, a.faceVectorFour)) <= 0.75d) {
                        isQuantized2 = true;
                    } else {
                        isQuantized2 = false;
                    }
                    if (isQuantized2) {
                        a.performLogin(true);
                        return;
                    } else if (((double) EuclideanDistance.distance(a.faceVectorSeven, a.faceVectorFour)) <= 0.75d) {
                        a.performLogin(true);
                        return;
                    } else {
                        String s2 = a.getString(R.string.face_auth_failed);
                        Dialog dialog = new Dialog(a);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog_new);
                        ((ImageView) dialog.findViewById(R.id.yes)).setOnClickListener(new DismissClickListener(dialog, 8));
                        ((TextView) dialog.findViewById(R.id.content_alert)).setText(s2);
                        dialog.setCancelable(false);
                        if (!a.isFinishing()) {
                            dialog.show();
                        }
                        ImageView yes = (ImageView) dialog.findViewById(R.id.yes);
                        ImageView yes2 = (ImageView) dialog.findViewById(R.id.no);
                        yes.setVisibility(View.GONE);
                        yes2.setVisibility(View.VISIBLE);
                        yes2.setOnClickListener(new DialogDismissListener(dialog, 15));
                        return;
                    }
                } catch (Exception e2) {
                    String s3 = a.getString(R.string.dont_move_while_capturing_photo);
                    Dialog dialog2 = new Dialog(a);
                    dialog2.requestWindowFeature(32);
                    dialog2.setContentView(R.layout.custom_alert_dialog_new);
                    ((TextView) AlertDialogs.attachDismissAndFind(dialog2, 8, (ImageView) dialog2.findViewById(R.id.yes),
                            R.id.content_alert)).setText(s3);
                    dialog2.setCancelable(false);
                    if (!a.isFinishing()) {
                        dialog2.show();
                    }
                    ImageView yes3 = (ImageView) dialog2.findViewById(R.id.yes);
                    ImageView yes22 = (ImageView) dialog2.findViewById(R.id.no);
                    yes3.setVisibility(View.GONE);
                    yes22.setVisibility(View.VISIBLE);
                    yes22.setOnClickListener(new DialogDismissListener(dialog2, 16));
                    return;
                }
            }
            default: {
                Throwable t = (Throwable) o;
                if (!a.isFinishing() && a.progressDialog.isShowing()) {
                    a.progressDialog.dismiss();
                }
                String s4 = a.getString(R.string.dont_move_while_capturing_photo);
                Dialog dialog3 = new Dialog(a);
                dialog3.requestWindowFeature(32);
                dialog3.setContentView(R.layout.custom_alert_dialog_new);
                ((TextView) AlertDialogs.attachDismissAndFind(dialog3, 8, (ImageView) dialog3.findViewById(R.id.yes),
                        R.id.content_alert)).setText(s4);
                dialog3.setCancelable(false);
                if (!a.isFinishing()) {
                    dialog3.show();
                }
                ImageView yes4 = (ImageView) dialog3.findViewById(R.id.yes);
                ImageView yes23 = (ImageView) dialog3.findViewById(R.id.no);
                yes4.setVisibility(View.GONE);
                yes23.setVisibility(View.VISIBLE);
                yes23.setOnClickListener(new DialogDismissListener(dialog3, 14));
                return;
            }
        }
    }
}
