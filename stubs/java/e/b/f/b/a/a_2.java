// Stand-in for ML Kit's InputImage under the mangled name CaptureFaceActivity uses: made from a
// Bitmap or from a camera Image (YUV_420_888) with its rotation; c(...) is ML Kit's usage logging,
// which logs nothing here.
package e.b.f.b.a;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

public final class a_2 {
    private final Bitmap bitmap;
    private final Image image;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    public a_2(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.image = null;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotationDegrees = rotationDegrees;
    }

    public a_2(Image image, int width, int height, int rotationDegrees) {
        this.bitmap = null;
        this.image = image;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    public static void c(int format, int source, long timestampMs, int height, int width, int size, int rotationDegrees) {
    }

    /** The picture turned upright, a camera image converted from YUV (BT.601 full range). */
    public Bitmap toBitmap() {
        Bitmap upright = bitmap != null ? bitmap : fromYuv();
        if (rotationDegrees == 0) {
            return upright;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        return Bitmap.createBitmap(upright, 0, 0, width, height, matrix, true);
    }

    private Bitmap fromYuv() {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int luma = y.get(row * planes[0].getRowStride() + col * planes[0].getPixelStride()) & 0xFF;
                int cb = (u.get(row / 2 * planes[1].getRowStride() + col / 2 * planes[1].getPixelStride()) & 0xFF) - 128;
                int cr = (v.get(row / 2 * planes[2].getRowStride() + col / 2 * planes[2].getPixelStride()) & 0xFF) - 128;
                int r = clamp(luma + 1.402 * cr);
                int g = clamp(luma - 0.344136 * cb - 0.714136 * cr);
                int b = clamp(luma + 1.772 * cb);
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
