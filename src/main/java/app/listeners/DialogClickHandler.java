/*
 * Handles clicks on FaceRegisterActivity's dialogs, with the mode fixing the action. Mode 0 closes
 * the screen. Mode 1 starts a capture when isCaptureEnabled is set: it checks external storage,
 * prepares an image file and requests camera permission. Modes 2, 3 and the rest clear photo slots
 * for a retake. Each retake path clears extraField1, disables submit, sets isCaptureEnabled and
 * calls showEyeContactDialog before cancelling its own dialog, so the next capture starts from
 * that prompt. The slot fields reset here are the same ones CaptureResultHandler fills.
 */
package app.listeners;

import android.app.Dialog;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.karumi.dexter.Dexter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.dialogs.AlertDialogs;
import app.shared.util.outline.Outline;

public final class DialogClickHandler implements View.OnClickListener {
    /**
     * 0 finishes the screen, 1 captures, 2 clears slots two and three, and 3 clears slot two. Any
     * other value, negatives included, clears slot three.
     */
    public final int mode;
    public final FaceRegisterActivity activity;
    public final Dialog dialog;

    public DialogClickHandler(FaceRegisterActivity activity, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            this.dialog.dismiss();
            this.activity.finish();
        } else if (mode != 1) {
            // Clearing slot two also clears slot three, including the firstImageSource and
            // secondImageSource that the third capture sets; slot one's image and bitmap stay.
            if (mode == 2) {
                this.activity.captureImageView2.setImageDrawable(this.activity.getDrawable(R.drawable.user));
                this.activity.cameraLabel2.setText("Retake Image");
                this.activity.secondBitmap = null;
                this.activity.extraField2 = "";
                this.activity.captureImageView3.setImageDrawable(this.activity.getDrawable(R.drawable.user));
                this.activity.cameraLabel3.setText("Retake Image");
                this.activity.thirdBitmap = null;
                this.activity.extraField3 = "";
                this.activity.firstImageSource = "";
                this.activity.secondImageSource = "";
                this.activity.submitButton.setEnabled(false);
                this.activity.submitButton.setBackgroundColor(this.activity.getResources().getColor(R.color.voilet_light));
                this.activity.submitButton.setTextColor(this.activity.getResources().getColor(R.color.light_black));
                this.activity.isCaptureEnabled = true;
                this.activity.extraField1 = "";
                this.activity.showEyeContactDialog();
                this.dialog.cancel();
            } else if (mode != 3) {
                // Reached for mode 4 and above, or below 0: only slot three and the location
                // copies it holds are cleared.
                this.activity.captureImageView3.setImageDrawable(this.activity.getDrawable(R.drawable.user));
                this.activity.cameraLabel3.setText("Retake Image");
                this.activity.thirdBitmap = null;
                this.activity.extraField3 = "";
                this.activity.firstImageSource = "";
                this.activity.secondImageSource = "";
                this.activity.submitButton.setEnabled(false);
                this.activity.submitButton.setBackgroundColor(this.activity.getResources().getColor(R.color.voilet_light));
                this.activity.submitButton.setTextColor(this.activity.getResources().getColor(R.color.light_black));
                this.activity.isCaptureEnabled = true;
                this.activity.extraField1 = "";
                this.activity.showEyeContactDialog();
                this.dialog.cancel();
            } else {
                // Mode 3 clears slot two alone; firstImageSource and secondImageSource from slot
                // three stay set.
                this.activity.captureImageView2.setImageDrawable(this.activity.getDrawable(R.drawable.user));
                this.activity.cameraLabel2.setText("Retake Image");
                this.activity.secondBitmap = null;
                this.activity.extraField2 = "";
                // Submit goes off although slot two is the only one cleared; CaptureResultHandler
                // re-enables it once all three bitmaps exist again.
                this.activity.submitButton.setEnabled(false);
                this.activity.submitButton.setBackgroundColor(this.activity.getResources().getColor(R.color.voilet_light));
                this.activity.submitButton.setTextColor(this.activity.getResources().getColor(R.color.light_black));
                this.activity.isCaptureEnabled = true;
                this.activity.extraField1 = "";
                this.activity.showEyeContactDialog();
                this.dialog.cancel();
            }
        } else if (this.activity.isCaptureEnabled) {
            // Mode 1 with capture disabled falls through to the last branch, which only cancels
            // the dialog.
            activity.statusText = "";
            // Outline.concat receives "JPEG_", the time as HHmmss in US locale (14:05:09 gives
            // 140509), and "_SA.jpg". statusText then serves as the temp file prefix.
            activity.statusText = Outline.concat("JPEG_", new SimpleDateFormat("HHmmss", Locale.US).format(new Date()), "_SA.jpg");
            // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state goes to the
            // not-enough-space dialog below.
            if (Boolean.valueOf(Environment.getExternalStorageState().equals("mounted"))) {
                // free space on external storage in megabytes
                long availableMegabytes;
                // A missing directory or path counts as 0 MB, which the check below treats as too
                // little space.
                if (Environment.getExternalStorageDirectory() != null
                        && Environment.getExternalStorageDirectory().getPath() != null) {
                    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long blockSizeLong = statFs.getBlockSizeLong();
                    // Bytes are divided by 1048576 to get whole megabytes, rounded down: 3000
                    // blocks of 4096 bytes are 12,288,000 bytes, which gives 11.
                    availableMegabytes = statFs.getAvailableBlocksLong() * blockSizeLong / 1048576L;
                } else {
                    availableMegabytes = 0L;
                }
                // Five MB or less, exactly 5 included, blocks the capture.
                if (5L >= availableMegabytes) {
                    String string = activity.getString(R.string.not_enogh_space);
                    Dialog alertDialog = new Dialog(activity);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ((TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8, (ImageView) alertDialog.findViewById(R.id.yes),
                            R.id.content_alert)).setText(string);
                    alertDialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        alertDialog.show();
                    }
                    ImageView yesButton = (ImageView) alertDialog.findViewById(R.id.yes);
                    ImageView noButton = (ImageView) alertDialog.findViewById(R.id.no);
                    yesButton.setVisibility(View.GONE);
                    noButton.setVisibility(View.VISIBLE);
                    noButton.setOnClickListener(new DialogDismissListener(alertDialog, 11));
                } else {
                    // The DCIM path is only a fallback: createTempFile replaces it, and if that
                    // throws, the DCIM path is the one created below.
                    activity.imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            activity.statusText);
                    File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    try {
                        // createTempFile puts a generated number between prefix and suffix and
                        // adds no dot, so the name ends in "jpg" directly.
                        activity.imageFile = File.createTempFile(activity.statusText, "jpg", externalFilesDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // createTempFile already creates its file, so this mainly applies when it
                    // failed and the DCIM path remains.
                    if (!activity.imageFile.exists()) {
                        try {
                            activity.imageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    File file = activity.imageFile;
                    FileProvider.getUriForFile(activity, "com.dorvevan.provider", file);
                    // The camera permission outcome goes to MultiplePermissionsHandler, which gets
                    // the activity whose imageFile was just set.
                    Dexter.withContext(activity).withPermissions("android.permission.CAMERA")
                            .withListener(new MultiplePermissionsHandler(activity)).check();
                }
            } else {
                String string = activity.getString(R.string.not_enogh_space);
                Dialog alertDialog = new Dialog(activity);
                alertDialog.requestWindowFeature(32);
                alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                ((TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8, (ImageView) alertDialog.findViewById(R.id.yes),
                        R.id.content_alert)).setText(string);
                alertDialog.setCancelable(false);
                if (!activity.isFinishing()) {
                    alertDialog.show();
                }
                ImageView yesButton = (ImageView) alertDialog.findViewById(R.id.yes);
                View noButton = (ImageView) alertDialog.findViewById(R.id.no);
                yesButton.setVisibility(View.GONE);
                noButton.setOnClickListener(new DialogDismissListener(alertDialog, 12));
            }
            // The prompt dialog closes whether the capture went ahead or a space warning was
            // shown.
            this.dialog.cancel();
        } else {
            this.dialog.cancel();
        }
    }
}
