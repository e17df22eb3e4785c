/*
 * Handles three login-screen buttons, chosen by mode. Mode 0 checks the two text fields and starts
 * a credential login. Mode 1 prepares face authentication: it loads the three stored face vectors
 * into the activity, checks free external storage, creates the photo file and asks for camera
 * permission through Dexter, whose CameraPermissionListener carries the flow on. Any other mode is
 * the low-space dialog's button and opens storage settings. All results go into shared
 * LoginActivity fields that later callbacks read.
 */
package app.listeners;

import Interface.RestAdapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.LoginActivity;
import com.karumi.dexter.Dexter;

import app.core.PreferenceStore;
import app.dialogs.AlertDialogs;
import app.util.FileNameUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * mode 0 = manual login button (validate inputs + performLogin)
 * mode 1 = face-auth capture (check free space, build temp JPEG, request camera permission)
 * other = open storage settings (startActivityForResult)
 */
public final class LoginClickListener implements View.OnClickListener {

    public final LoginActivity activity;
    public final int mode;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // The trimmed values are saved before validation, so they are overwritten even
                // when the check fails.
                activity.username = activity.binding.usernameInput.getText().toString().trim();
                activity.password = activity.binding.passwordInput.getText().toString().trim();
                boolean isValid;
                // Each field must be non-empty once trimmed. The username is tested first, so a
                // blank username sets only its own error; for example, "  " as the username leaves
                // the password unchecked.
                if (activity.binding.usernameInput.getText().toString().length() != 0 &&
                        activity.binding.usernameInput.getText().toString().trim().length() != 0) {
                    if (activity.binding.passwordInput.getText().toString().length() != 0 &&
                            activity.binding.passwordInput.getText().toString().trim().length() != 0) {
                        isValid = true;
                    } else {
                        activity.binding.passwordInput.setError("Please enter Password");
                        isValid = false;
                    }
                } else {
                    activity.binding.usernameInput.setError("Please enter username");
                    isValid = false;
                }
                if (isValid) {
                    // false marks a credential login, unlike the true passed after a face match.
                    activity.performLogin(false);
                }
                break;
            }
            case 1: {
                // The first vector comes from getLoginFirstImage, while the other two are read
                // from the prefs keys RegisteredImage2 and RegisteredImage3 and passed through
                // RestAdapter.decode before parsing.
                activity.faceVectorFive = activity.parseFloats(PreferenceStore.getInstance(activity).getLoginFirstImage());
                activity.faceVectorSix = activity.parseFloats(RestAdapter.decode(PreferenceStore.getInstance(activity).prefs.getString("RegisteredImage2", "")));
                activity.faceVectorSeven = activity.parseFloats(RestAdapter.decode(PreferenceStore.getInstance(activity).prefs.getString("RegisteredImage3", "")));
                activity.cachedText = "";
                // The name is built from the prefix JPEG_, the current time as HHmmss in the US
                // locale, and the suffix _SA.jpg.
                activity.cachedText = FileNameUtil.buildFileName("JPEG_",
                        new SimpleDateFormat("HHmmss", Locale.US).format(new Date()), "_SA.jpg");
                // "mounted" is the value of Environment.MEDIA_MOUNTED; any other state goes to the
                // not-mounted dialog below.
                Boolean isMounted = Environment.getExternalStorageState().equals("mounted");
                if (isMounted) {
                    // free space in MB
                    long availableSize;
                    if (Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().getPath() != null) {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long blockSize = stat.getBlockSizeLong();
                        // Free bytes are turned into whole MB by integer division: 3000 blocks of
                        // 4096 bytes are 12288000 bytes, which gives 11.
                        availableSize = stat.getAvailableBlocksLong() * blockSize / 1048576L;
                    } else {
                        availableSize = 0L;
                    }
                    // At 5 MB or less, including the 0 used when no path exists, a dialog is shown
                    // in place of capture, and its yes button opens storage settings through mode
                    // 2.
                    if (5 >= availableSize) {
                        String message = activity.getString(R.string.not_enogh_space);
                        Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog_new);
                        ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, dialog.findViewById(R.id.yes),
                                R.id.content_alert)).setText(message);
                        dialog.setCancelable(false);
                        if (!activity.isFinishing()) {
                            dialog.show();
                        }
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageView yes = dialog.findViewById(R.id.yes);
                        dialog.findViewById(R.id.no).setVisibility(View.GONE);
                        yes.setOnClickListener(new LoginClickListener(activity, 2));
                    } else {
                        // This DCIM path is replaced whenever createTempFile succeeds; if that
                        // throws, photoFile keeps this path and createNewFile is tried on it.
                        activity.photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), activity.cachedText);
                        File photoDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        try {
                            // createTempFile adds a random part and the suffix "jpg" with no dot
                            // after the cachedText prefix.
                            activity.photoFile = File.createTempFile(activity.cachedText, "jpg", photoDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!activity.photoFile.exists()) {
                            try {
                                activity.photoFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the provider's configured paths, which stops the flow before the
                        // permission request.
                        FileProvider.getUriForFile(activity, "com.dorvevan.provider", activity.photoFile);
                        // Permission is requested last, so photoFile and the face vectors are
                        // already set when CameraPermissionListener runs.
                        Dexter.withActivity(activity).withPermissions(Manifest.permission.CAMERA).withListener(new CameraPermissionListener(activity)).check();
                    }
                } else {
                    // Unmounted storage gets the same low-space message, but here yes only closes
                    // the dialog and does not open settings.
                    String message = activity.getString(R.string.not_enogh_space);
                    Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(32);
                    dialog.setContentView(R.layout.custom_alert_dialog_new);
                    ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, dialog.findViewById(R.id.yes),
                            R.id.content_alert)).setText(message);
                    dialog.setCancelable(false);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ImageView yes = dialog.findViewById(R.id.yes);
                    dialog.findViewById(R.id.no).setVisibility(View.GONE);
                    yes.setOnClickListener(new DialogDismissListener(dialog, 19));
                }
                break;
            }
            default: {
                // Request code 0 returns the result to this activity's onActivityResult once the
                // user leaves settings.
                activity.startActivityForResult(new Intent("android.settings.MEMORY_CARD_SETTINGS"), 0);
                break;
            }
        }
    }
}
