// Stand-in for CameraX 1.0 helpers merged into one class under the mangled name
// CaptureFaceActivity uses: j() = CameraXExecutors.directExecutor, e() = Threads.checkMainThread,
// D() = CameraOrientationUtil.surfaceRotationToDegrees, p() = ImageUtil.getRotatedAspectRatio.
package c.b;

import android.os.Looper;
import android.util.Rational;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class a_2 {
    private a_2() {
    }

    public static Executor j() {
        return MoreExecutors.directExecutor();
    }

    public static void e() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    public static int D(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 90;
            case 2:
                return 180;
            case 3:
                return 270;
            default:
                throw new IllegalArgumentException("Unsupported surface rotation: " + rotation);
        }
    }

    /** The aspect ratio seen after turning by the given degrees: inverted for 90 and 270. */
    public static Rational p(int rotationDegrees, Rational aspectRatio) {
        if (aspectRatio == null) {
            return null;
        }
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            return new Rational(aspectRatio.getDenominator(), aspectRatio.getNumerator());
        }
        return new Rational(aspectRatio.getNumerator(), aspectRatio.getDenominator());
    }
}
