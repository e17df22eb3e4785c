// Stand-in for the camera device behind CameraX (not served; a camera is a device). Frames come
// from the image files named by the system property "camerax.frames" (paths separated by
// File.pathSeparator, played in a loop) and reach the analyzer in YUV_420_888, laid out as most
// camera HALs do (chroma semi-planar: the V and U planes share one VU buffer, pixel stride 2).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class FrameSource {
    public static final String FRAMES_PROPERTY = "camerax.frames";
    /**
     * A fixed pace of about 30 frames per second; a real camera's frame rate comes from the device
     * and its configuration.
     */
    static final long FRAME_INTERVAL_MS = 33;

    private Handler handler = new Handler(Looper.getMainLooper());
    private final List<UseCase> useCases = new ArrayList<>();
    private final Runnable tick = this::deliver;
    private int nextFile;
    private volatile Bitmap current;

    public void bind(UseCase useCase) {
        if (useCases.isEmpty()) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (!useCases.contains(useCase)) {
            useCases.add(useCase);
        }
        useCase.attach(this);
        schedule(0);
    }

    public void unbind(UseCase useCase) {
        useCases.remove(useCase);
        useCase.detach();
        if (useCases.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }

    public boolean isBound(UseCase useCase) {
        return useCases.contains(useCase);
    }

    Bitmap currentFrame() {
        return current;
    }

    void schedule(long delayMs) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delayMs);
    }

    private void deliver() {
        if (useCases.isEmpty()) {
            return;
        }
        Bitmap frame = readNextFrame();
        if (frame != null) {
            current = frame;
        }
        boolean waiting = false;
        for (UseCase useCase : new ArrayList<>(useCases)) {
            if (frame != null && useCase instanceof Preview) {
                ((Preview) useCase).show(frame);
            } else if (frame != null && useCase instanceof ImageAnalysis) {
                ImageAnalysis analysis = (ImageAnalysis) useCase;
                if (!analysis.frameInFlight) {
                    // CameraX with STRATEGY_KEEP_ONLY_LATEST keeps replacing the waiting frame
                    // while the analyzer is busy; here nothing is kept, and delivery to every use
                    // case, preview included, pauses until this frame is closed.
                    analysis.frameInFlight = analysis.analyze(new FrameProxy(frame, analysis));
                }
                waiting |= analysis.frameInFlight;
            }
        }
        // With an analyzer the next frame comes when it closes this one.
        if (!waiting) {
            schedule(FRAME_INTERVAL_MS);
        }
    }

    /** Decodes the next file of the setting; null when none can be read. */
    private Bitmap readNextFrame() {
        String setting = System.getProperty(FRAMES_PROPERTY, "");
        String[] paths = setting.isEmpty() ? new String[0] : setting.split(File.pathSeparator);
        for (int tries = 0; tries < paths.length; tries++) {
            String path = paths[nextFile++ % paths.length];
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                // YUV 4:2:0 needs even sides.
                int w = bitmap.getWidth() & ~1;
                int h = bitmap.getHeight() & ~1;
                return (w == bitmap.getWidth() && h == bitmap.getHeight()) ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, w, h);
            }
        }
        return null;
    }

    private void frameClosed(ImageAnalysis analysis) {
        handler.post(() -> {
            analysis.frameInFlight = false;
            if (useCases.contains(analysis)) {
                schedule(FRAME_INTERVAL_MS);
            }
        });
    }

    /** One analysis frame; closing it lets the next one come. */
    private final class FrameProxy implements ImageProxy {
        private final int width;
        private final int height;
        private final YuvImage image;
        private final ImageAnalysis analysis;
        private boolean closed;

        FrameProxy(Bitmap frame, ImageAnalysis analysis) {
            this.analysis = analysis;
            width = frame.getWidth();
            height = frame.getHeight();
            image = new YuvImage(frame);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public ImageInfo getImageInfo() {
            // The files are upright, so no rotation is needed.
            return new ImageInfo() {
                @Override
                public int getRotationDegrees() {
                    // Always 0 here; in CameraX this reports the rotation that the sensor
                    // orientation and target rotation call for.
                    return 0;
                }
            };
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public synchronized void close() {
            if (!closed) {
                closed = true;
                frameClosed(analysis);
            }
        }
    }

    /** The frame converted to YUV_420_888 (JFIF full-range BT.601, chroma averaged over 2x2). */
    private static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        YuvImage(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            ByteBuffer y = ByteBuffer.allocateDirect(width * height);
            byte[] vu = new byte[width * height / 2];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int p = argb[row * width + col];
                    int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                    y.put(row * width + col, (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b));
                }
            }
            for (int row = 0; row < height; row += 2) {
                for (int col = 0; col < width; col += 2) {
                    int r = 0, g = 0, b = 0;
                    for (int k = 0; k < 4; k++) {
                        int p = argb[(row + k / 2) * width + col + k % 2];
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                    }
                    r /= 4;
                    g /= 4;
                    b /= 4;
                    int i = (row / 2) * width + col;
                    vu[i] = (byte) clamp(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                    vu[i + 1] = (byte) clamp(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                }
            }
            ByteBuffer chroma = ByteBuffer.allocateDirect(vu.length);
            chroma.put(vu);
            chroma.position(0).limit(vu.length - 1);
            ByteBuffer v = chroma.slice();
            chroma.position(1).limit(vu.length);
            ByteBuffer u = chroma.slice();
            // Row strides equal the width here; a real camera may pad rows, so readers must go by
            // getRowStride.
            planes = new Plane[]{new YuvPlane(y, width, 1), new YuvPlane(u, width, 2), new YuvPlane(v, width, 2)};
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, Math.round(value)));
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // Taken from System.nanoTime when the frame is converted; camera images carry the
            // sensor's capture time.
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        /**
         * Does nothing here; a real Image frees its buffers on close and throws on later use.
         */
        @Override
        public void close() {
        }
    }

    private static final class YuvPlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        YuvPlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }
}
