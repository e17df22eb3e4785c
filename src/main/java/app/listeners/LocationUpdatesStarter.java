package app.listeners;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.dorvevan.gswsattendance.FaceRegisterActivity;

public final class LocationUpdatesStarter implements o3.e {
    public final FaceRegisterActivity activity;

    public LocationUpdatesStarter(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void a(Object result) {
        FaceRegisterActivity act = this.activity;
        act.permissionHelper.c(
                act.locationRequest,
                act.locationHelper,
                Looper.myLooper()
        );
    }
}
