/*
 * Loads a face recognition model and runs it to produce one FLOAT32 output tensor per input, sized
 * from the shape of the model's output 0. create uses default options, recognize fills a new
 * EmbeddingOutput on each call, and close frees the model.
 */
package app.vision;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class FaceRecognizer {
    public final Model model;

    public FaceRecognizer(Context context, Model.Options options) throws IOException {
        model = Model.createModel(context, "face_recognition.tflite", options);
        new MetadataExtractor(model.getData());
    }

    public static FaceRecognizer create(Context context) throws IOException {
        Model.Options.Builder builder = new Model.Options.Builder();
        return new FaceRecognizer(context, builder.build());
    }

    public final void close() {
        model.close();
    }

    public final EmbeddingOutput recognize(TensorBuffer tensorBuffer) {
        EmbeddingOutput output = new EmbeddingOutput(model);
        // Only the backing buffer is passed, so its size and type must already match the model's
        // input.
        Object[] inputArray = {tensorBuffer.getBuffer()};
        HashMap outputMap = new HashMap<>();
        // model.run writes output 0 straight into this buffer, so the returned EmbeddingOutput
        // holds the result once run returns.
        outputMap.put(0, output.embedding.getBuffer());
        model.run(inputArray, outputMap);
        return output;
    }

    public final class EmbeddingOutput {
        public final TensorBuffer embedding;

        public EmbeddingOutput(Model model) {
            embedding = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.FLOAT32);
        }
    }
}
