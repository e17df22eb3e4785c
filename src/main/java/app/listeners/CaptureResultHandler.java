package app.listeners;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.dialogs.AlertDialogs;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Handles the end of one capture for FaceRegisterActivity. Mode 0 treats the argument as the
 * captured Bitmap and files it into the current slot. Any other mode ignores the argument and
 * shows the "don't move" alert.
 */
public final class CaptureResultHandler implements Consumer<Object> {
    public final int mode;
    public final FaceRegisterActivity activity;

    public CaptureResultHandler(FaceRegisterActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        FaceRegisterActivity faceRegisterActivity = this.activity;
        if (mode != 0) {
            // capture failed: close the progress dialog and ask the user to hold still
            // Dismissing is skipped once the activity is finishing, and also when the progress
            // dialog is not showing.
            if (!faceRegisterActivity.isFinishing() && faceRegisterActivity.progressDialog.isShowing()) {
                faceRegisterActivity.progressDialog.dismiss();
            }
            String string = faceRegisterActivity.getString(R.string.dont_move_while_capturing_photo);
            Dialog dialog = new Dialog(faceRegisterActivity);
            dialog.requestWindowFeature(32);
            dialog.setContentView(R.layout.custom_alert_dialog_new);
            ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                    .setText(string);
            dialog.setCancelable(false);
            // The alert is built in every case but shown only while the activity is not finishing.
            if (!faceRegisterActivity.isFinishing()) {
                dialog.show();
            }
            ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
            ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
            // Only the "no" button remains. The dialog is not cancelable, so that button is the
            // only way to close it.
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(new DialogDismissListener(dialog, 10));
        } else {
            Bitmap bitmap = (Bitmap) obj;
            Bitmap drawableBitmap = new BitmapDrawable(faceRegisterActivity.getResources(), bitmap).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting. Flag 0 to Base64 is DEFAULT, which wraps
            // the output with line breaks.
            drawableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            // pendingValue is rewritten on every capture; the stage branches below copy it into
            // the matching extraField.
            faceRegisterActivity.pendingValue = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            if (!faceRegisterActivity.isFinishing()) {
                faceRegisterActivity.progressDialog.dismiss();
            }
            // captureStage picks the slot and is compared ignoring case. For any other stage only
            // pendingValue is stored, but the submit check and processFaceImage still run.
            if (faceRegisterActivity.captureStage.equalsIgnoreCase("first")) {
                faceRegisterActivity.captureImageView1.setBackground(null);
                faceRegisterActivity.captureImageView1.setImageDrawable(new BitmapDrawable(faceRegisterActivity.getResources(), bitmap));
                faceRegisterActivity.firstBitmap = bitmap;
                faceRegisterActivity.extraField1 = faceRegisterActivity.pendingValue;
                // The first stage copies latitude into firstImageId and longitude into
                // secondImageId. The third stage copies them into firstImageSource and
                // secondImageSource, which submit sends.
                faceRegisterActivity.firstImageId = faceRegisterActivity.latitude;
                faceRegisterActivity.secondImageId = faceRegisterActivity.longitude;
                faceRegisterActivity.cameraLabel1.setText("Retake Image");
            } else if (faceRegisterActivity.captureStage.equalsIgnoreCase("second")) {
                faceRegisterActivity.captureImageView2.setBackground(null);
                faceRegisterActivity.captureImageView2.setImageDrawable(new BitmapDrawable(faceRegisterActivity.getResources(), bitmap));
                faceRegisterActivity.secondBitmap = bitmap;
                faceRegisterActivity.extraField2 = faceRegisterActivity.pendingValue;
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                faceRegisterActivity.cameraLabel2.setText("Retake Image");
            } else if (faceRegisterActivity.captureStage.equalsIgnoreCase("third")) {
                faceRegisterActivity.captureImageView3.setBackground(null);
                faceRegisterActivity.captureImageView3.setImageDrawable(new BitmapDrawable(faceRegisterActivity.getResources(), bitmap));
                faceRegisterActivity.thirdBitmap = bitmap;
                faceRegisterActivity.extraField3 = faceRegisterActivity.pendingValue;
                faceRegisterActivity.firstImageSource = faceRegisterActivity.latitude;
                faceRegisterActivity.secondImageSource = faceRegisterActivity.longitude;
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                faceRegisterActivity.cameraLabel3.setText("Retake Image");
            }
            // all three images captured: enable submitting
            if (faceRegisterActivity.firstBitmap != null && faceRegisterActivity.secondBitmap != null && faceRegisterActivity.thirdBitmap != null) {
                // Submit is enabled only when all three bitmaps are set. The retake handlers in
                // DialogClickHandler clear slots and disable it again.
                faceRegisterActivity.submitButton.setEnabled(true);
                faceRegisterActivity.submitButton.setBackgroundColor(faceRegisterActivity.getResources().getColor(R.color.voilet));
                // -1 is the ARGB int 0xFFFFFFFF, opaque white.
                faceRegisterActivity.submitButton.setTextColor(Color.WHITE);
            }
            // processFaceImage runs after the slot is filled. If it throws, the alert appears but
            // the captured image stays stored, and submit may already be enabled.
            try {
                faceRegisterActivity.processFaceImage(bitmap);
            } catch (Exception e) {
                String string = faceRegisterActivity.getString(R.string.dont_move_while_capturing_photo);
                Dialog dialog = new Dialog(faceRegisterActivity);
                dialog.requestWindowFeature(32);
                dialog.setContentView(R.layout.custom_alert_dialog_new);
                ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert))
                        .setText(string);
                dialog.setCancelable(false);
                if (!faceRegisterActivity.isFinishing()) {
                    dialog.show();
                }
                ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
                ImageView noButton = (ImageView) dialog.findViewById(R.id.no);
                yesButton.setVisibility(View.GONE);
                noButton.setVisibility(View.VISIBLE);
                noButton.setOnClickListener(new DialogDismissListener(dialog, 6));
            }
        }
    }
}
