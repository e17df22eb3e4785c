// Stand-in for the TensorFlow Lite runtime (org.tensorflow:tensorflow-lite, whose interpreter is
// Android native code no JVM here loads). tensorflow-lite-api's TensorFlowLite looks this class up
// by name for the application runtime; it hands out InterpreterImpl, which runs the models in Java.
package org.tensorflow.lite;

import org.tensorflow.lite.nnapi.NnApiDelegate;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

class InterpreterFactoryImpl implements InterpreterFactoryApi {

    @Override
    public InterpreterApi create(File modelFile, InterpreterApi.Options options) {
        try (RandomAccessFile file = new RandomAccessFile(modelFile, "r")) {
            return new InterpreterImpl(file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not open " + modelFile, e);
        }
    }

    @Override
    public InterpreterApi create(ByteBuffer byteBuffer, InterpreterApi.Options options) {
        return new InterpreterImpl(byteBuffer);
    }

    @Override
    public String runtimeVersion() {
        return "2.14.0";
    }

    @Override
    public String schemaVersion() {
        return "3";
    }

    @Override
    public NnApiDelegate.PrivateInterface createNnApiDelegateImpl(NnApiDelegate.Options options) {
        // The library builds an NNAPI delegate here; this stub always throws.
        throw new UnsupportedOperationException("NNAPI is not available here.");
    }
}
