package app.vision;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.d_2;

import metadata.ModelReader;
import model.Delegate;
import model.Model;
import tensorbuffer.TensorBuffer;

/**
 * Runs face_recognition.tflite and returns one FLOAT32 embedding tensor per call.
 */
public final class FaceRecognizer {
    public final Model model;

    public FaceRecognizer(Context context, Model.Options options) throws IOException {
        model = Model.load(context, "face_recognition.tflite", options);
        new ModelReader(0, model.buffer);
    }

    public static FaceRecognizer create(Context context) throws IOException {
        Model.Options.Builder builder = new Model.Options.Builder();
        return new FaceRecognizer(context, new Model.Options(builder));
    }

    /**
     * Releases the interpreter, then the delegate. Each is skipped if it was never created.
     */
    public final void close() {
        Model model = this.model;
        d_2 interpreter = model.interpreter;
        if (interpreter != null) {
            interpreter.close();
        }
        Delegate delegate = model.delegate;
        if (delegate != null) {
            delegate.close();
        }
    }

    /**
     * Allocates a new embedding buffer for each call, so returned outputs stay independent.
     */
    public final EmbeddingOutput recognize(TensorBuffer tensorBuffer) {
        Model model;
        EmbeddingOutput output = new EmbeddingOutput(model = this.model);
        Object[] inputArray = {tensorBuffer.buffer};
        HashMap outputMap = new HashMap<>();
        outputMap.put(0, output.embedding.buffer);
        model.interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        return output;
    }

    public final class EmbeddingOutput {
        public final TensorBuffer embedding;

        public EmbeddingOutput(Model model) {
            embedding = TensorBuffer.createFixedSize(model.getShape(0), DataType.FLOAT32);
        }
    }
}
