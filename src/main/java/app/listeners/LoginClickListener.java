package app.listeners;

import Interface.RestAdapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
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
        LoginActivity a = activity;
        switch (mode) {
            case 0: {
                a.username = a.binding.usernameInput.getText().toString().trim();
                a.password = a.binding.passwordInput.getText().toString().trim();
                boolean isValid;
                if (a.binding.usernameInput.getText().toString().length() != 0 &&
                        a.binding.usernameInput.getText().toString().trim().length() != 0) {
                    if (a.binding.passwordInput.getText().toString().length() != 0 &&
                            a.binding.passwordInput.getText().toString().trim().length() != 0) {
                        isValid = true;
                    } else {
                        a.binding.passwordInput.setError("Please enter Password");
                        isValid = false;
                    }
                } else {
                    a.binding.usernameInput.setError("Please enter username");
                    isValid = false;
                }
                if (isValid) {
                    a.performLogin(false);
                }
                break;
            }
            case 1: {
                a.faceVectorFive = a.parseFloats(PreferenceStore.getInstance(a).getLoginFirstImage());
                a.faceVectorSix = a.parseFloats(RestAdapter.decode(PreferenceStore.getInstance(a).prefs.getString("RegisteredImage2", "")));
                a.faceVectorSeven = a.parseFloats(RestAdapter.decode(PreferenceStore.getInstance(a).prefs.getString("RegisteredImage3", "")));
                a.cachedText = "";
                a.cachedText = FileNameUtil.buildFileName("JPEG_",
                        new SimpleDateFormat("HHmmss", Locale.US).format(new Date()), "_SA.jpg");
                Boolean Exist = Environment.getExternalStorageState().equals("mounted");
                if (Exist) {
                    // free space in MB
                    long availableSize;
                    if (Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().getPath() != null) {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        long blockSize = stat.getBlockSizeLong();
                        availableSize = stat.getAvailableBlocksLong() * blockSize / 1048576L;
                    } else {
                        availableSize = 0L;
                    }
                    if (((long) 5) >= availableSize) {
                        String s = a.getString(R.string.not_enogh_space);
                        Dialog dialog = new Dialog(a);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog_new);
                        ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8, (ImageView) dialog.findViewById(R.id.yes),
                                R.id.content_alert)).setText(s);
                        dialog.setCancelable(false);
                        if (!a.isFinishing()) {
                            dialog.show();
                        }
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        ImageView yes = (ImageView) dialog.findViewById(R.id.yes);
                        ((ImageView) dialog.findViewById(R.id.no)).setVisibility(View.GONE);
                        yes.setOnClickListener(new LoginClickListener(a, 2));
                    } else {
                        a.photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), a.cachedText);
                        File photoDir = a.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        try {
                            a.photoFile = File.createTempFile(a.cachedText, "jpg", photoDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!a.photoFile.exists()) {
                            try {
                                a.photoFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        FileProvider.getUriForFile(a, "com.dorvevan.provider", a.photoFile);
                        Dexter.withActivity(a).withPermissions(Manifest.permission.CAMERA).withListener(new CameraPermissionListener(a)).check();
                    }
                } else {
                    String s2 = a.getString(R.string.not_enogh_space);
                    Dialog dialog2 = new Dialog(a);
                    dialog2.requestWindowFeature(32);
                    dialog2.setContentView(R.layout.custom_alert_dialog_new);
                    ((TextView) AlertDialogs.attachDismissAndFind(dialog2, 8, (ImageView) dialog2.findViewById(R.id.yes),
                            R.id.content_alert)).setText(s2);
                    dialog2.setCancelable(false);
                    if (!a.isFinishing()) {
                        dialog2.show();
                    }
                    dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    ImageView yes2 = (ImageView) dialog2.findViewById(R.id.yes);
                    ((ImageView) dialog2.findViewById(R.id.no)).setVisibility(View.GONE);
                    yes2.setOnClickListener(new DialogDismissListener(dialog2, 19));
                }
                break;
            }
            default: {
                a.startActivityForResult(new Intent("android.settings.MEMORY_CARD_SETTINGS"), 0);
                break;
            }
        }
    }
}
