// Stand-in for ML Kit's InputImage (com.google.mlkit:face-detection, not served): made from a
// camera Image (YUV_420_888) with its rotation.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Unlike the library's InputImage, there are no getters such as getWidth or getRotationDegrees,
 * and no fromBitmap or fromByteBuffer.
 */
public final class InputImage {
    private final Image image;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private InputImage(Image image, int width, int height, int rotationDegrees) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        // The library also takes JPEG camera images; this stub throws for any format but
        // YUV_420_888.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only YUV_420_888 camera images are read by the stand-in");
        }
        return new InputImage(image, image.getWidth(), image.getHeight(), rotationDegrees);
    }

    /** The picture turned upright, a camera image converted from YUV (BT.601 full range). */
    public Bitmap toBitmap() {
        Bitmap upright = fromYuv();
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
