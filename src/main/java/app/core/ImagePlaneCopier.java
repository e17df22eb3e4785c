/*
 * Copies the bytes of one android.media.Image plane into a byte array. It reads by the plane's row
 * and pixel strides and writes every pixelStride bytes from offset.
 */
package app.core;

import android.media.Image;

import java.nio.ByteBuffer;

public final class ImagePlaneCopier {

    public static void copyPlane(final Image.Plane plane, final int width, final int height, final byte[] data, int offset, final int pixelStride) {

        ByteBuffer buffer = plane.getBuffer();
        buffer.rewind();
        int length = buffer.limit();
        // Ceiling of buffer length over row stride. For example, length 1000 and row stride 320
        // give (320+999)/320 = 4 rows.
        int rowCount = (plane.getRowStride() + length - 1) / plane.getRowStride();

        // A zero row count, which comes from an empty buffer, copies nothing.
        if (rowCount == 0) return;

        // For example, width 640, height 480 and 240 rows give 640/(480/240) = 320 columns.
        int columnCount = width / (height / rowCount);
        int rowOffset = 0;
        int columnOffset;

        for (int row = 0; row < rowCount; row++) {

            columnOffset = rowOffset;
            for (int column = 0; column < columnCount; column++) {

                // The absolute get leaves the buffer position unchanged.
                data[offset] = buffer.get(columnOffset);
                offset += pixelStride;
                columnOffset += plane.getPixelStride();
            }
            rowOffset += plane.getRowStride();
        }
    }
}
