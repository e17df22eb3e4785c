// Stand-in for the platform's native NV21 JPEG encoder (YuvImage.compressToJpeg), which Robolectric
// lacks: a Robolectric shadow that converts the frame to RGB in Java (JFIF YCbCr) and hands the
// picture to Bitmap's JPEG encoder. Registered for every run in src/test/resources/robolectric.properties.
package stub.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int w = real.getWidth();
        int h = real.getHeight();
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = w * h + (y / 2) * w + (x / 2) * 2;
                float l = yuv[y * w + x] & 0xFF, v = (yuv[c] & 0xFF) - 128, u = (yuv[c + 1] & 0xFF) - 128;
                argb[y * w + x] = Color.rgb(clamp(l + 1.402f * v), clamp(l - 0.344136f * u - 0.714136f * v), clamp(l + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        bitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
