package app.listeners;

import app.core.ImageHolder;

import com.dorvevan.gswsattendance.CameraActivityWithAntiSpoofing;

import t7.c_2;
import z7.b_2;

/**
 * Runs the liveness check on the given image, then passes the same ImageHolder on to the emitter.
 * A check that throws becomes an error emit instead.
 */
public final class AntiSpoofingTask implements c_2<ImageHolder> {

    public final CameraActivityWithAntiSpoofing activity;
    public final ImageHolder result;

    public AntiSpoofingTask(CameraActivityWithAntiSpoofing activity, ImageHolder result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void a(b_2.a_2 emitter) throws Throwable {
        if (emitter.a()) return;
        try {
            // Passing here just means not throwing; result is emitted as it came in.
            CameraActivityWithAntiSpoofing.checkLiveness(activity, result);
            if (!emitter.a()) {
                emitter.d(result);
                emitter.b();
            }
        } catch (Exception e) {
            if (!emitter.a()) {
                emitter.c(e);
            }
        }
    }
}
