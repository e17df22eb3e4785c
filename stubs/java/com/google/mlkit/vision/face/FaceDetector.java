// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection, not served). Faces are
// found as the TensorFlow Lite stand-in's face detector finds them (one per part of the picture
// that differs from its border).
// Each face's probabilities come from its own pixels, against the face's median brightness, a
// pixel being dark below 3/5 of it: an eye is open as far as the darkest pixel of its part of the
// upper face falls below the median (fully at 3/5 below); a face smiles as far as its widest row of
// dark pixels in the lower face spans its width.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import org.tensorflow.lite.InterpreterImpl;

import java.util.ArrayList;
import java.util.List;

public final class FaceDetector implements AutoCloseable {
    private static final int MAX_FACES = 10;

    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        Bitmap bitmap = image.toBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        float[] pixels = new float[argb.length * 3];
        int[] luma = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int r = (argb[i] >> 16) & 0xFF, g = (argb[i] >> 8) & 0xFF, b = argb[i] & 0xFF;
            pixels[i * 3] = (r - 127.5f) / 127.5f;
            pixels[i * 3 + 1] = (g - 127.5f) / 127.5f;
            pixels[i * 3 + 2] = (b - 127.5f) / 127.5f;
            luma[i] = (r * 299 + g * 587 + b * 114) / 1000;
        }
        float[][] found = InterpreterImpl.detectFace(pixels, height, width, MAX_FACES);
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < (int) found[3][0]; i++) {
            float[] box = found[1];
            int top = Math.round(box[i * 4] * height);
            int left = Math.round(box[i * 4 + 1] * width);
            int bottom = Math.round(box[i * 4 + 2] * height);
            int right = Math.round(box[i * 4 + 3] * width);
            faces.add(options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
                    ? classify(luma, width, top, left, bottom, right) : new Face(null, null, null));
        }
        // Returned already complete; the library's detector completes the task later, off the
        // calling thread.
        return Tasks.forResult(faces);
    }

    private static Face classify(int[] luma, int width, int top, int left, int bottom, int right) {
        int[] histogram = new int[256];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                histogram[luma[y * width + x]]++;
            }
        }
        int median = 0;
        for (int seen = 0, half = (bottom - top) * (right - left) / 2; seen + histogram[median] <= half; median++) {
            seen += histogram[median];
        }
        float dark = median * 0.6f;
        int faceWidth = right - left;
        int faceHeight = bottom - top;
        int inLeft = left + faceWidth / 8;
        int inRight = right - faceWidth / 8;
        int middle = left + faceWidth / 2;
        int eyesTop = top + faceHeight / 4;
        int eyesBottom = top + faceHeight / 2;
        float leftEye = eyeOpen(luma, width, eyesTop, eyesBottom, inLeft, middle, median);
        float rightEye = eyeOpen(luma, width, eyesTop, eyesBottom, middle, inRight, median);
        int widest = 0;
        for (int y = eyesBottom; y < bottom - faceHeight / 8; y++) {
            int darkInRow = 0;
            for (int x = inLeft; x < inRight; x++) {
                darkInRow += luma[y * width + x] < dark ? 1 : 0;
            }
            widest = Math.max(widest, darkInRow);
        }
        return new Face(leftEye, rightEye, Math.min(1f, widest / (float) faceWidth));
    }

    private static float eyeOpen(int[] luma, int width, int top, int bottom, int left, int right, int median) {
        int darkest = median;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                darkest = Math.min(darkest, luma[y * width + x]);
            }
        }
        return median == 0 ? 0f : Math.min(1f, (median - darkest) / (median * 0.6f));
    }

    @Override
    public void close() {
        closed = true;
    }
}
