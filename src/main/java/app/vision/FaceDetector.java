/*
 * Wraps a face detection model with four outputs. create builds it with default options, and
 * detect hands the caller's input buffer to the model, which writes into newly allocated output
 * buffers; close frees the model. DetectionOutputs sizes each FLOAT32 buffer from the model's own
 * output tensor shapes, so each buffer matches what the loaded model declares.
 */
package app.vision;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.tensorflow.lite.DataType;

import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class FaceDetector {
    public final Model model;

    public FaceDetector(Context context, Model.Options options) throws IOException {
        model = Model.createModel(context, "face_detection_model.tflite", options);
        new MetadataExtractor(model.getData());
    }

    public static FaceDetector create(Context context) throws IOException {
        Model.Options.Builder builder = new Model.Options.Builder();
        // An empty builder yields the library's default options.
        return new FaceDetector(context, builder.build());
    }

    public final void close() {
        model.close();
    }

    /**
     * Every call allocates new output buffers. Output indices 0 to 3 must match the model's output
     * order of scores, locations, classes and count.
     */
    public final DetectionOutputs detect(TensorBuffer tensorBuffer) {
        DetectionOutputs outputs = new DetectionOutputs(model);
        // Only the backing buffer is passed, so the input's size and type must already match what
        // the model's input expects.
        Object[] inputArray = {tensorBuffer.getBuffer()};
        HashMap outputMap = new HashMap<>();
        outputMap.put(0, outputs.scores.getBuffer());
        outputMap.put(1, outputs.locations.getBuffer());
        outputMap.put(2, outputs.classes.getBuffer());
        outputMap.put(3, outputs.count.getBuffer());
        model.run(inputArray, outputMap);
        return outputs;
    }

    public final class DetectionOutputs {
        public final TensorBuffer locations;
        public final TensorBuffer classes;
        public final TensorBuffer scores;
        public final TensorBuffer count;

        public DetectionOutputs(Model model) {
            // The shape index used for each field must match that field's outputMap key in detect;
            // locations, for example, use shape 1 and key 1.
            int[] locationShape = model.getOutputTensorShape(1);
            DataType dataType = DataType.FLOAT32;
            scores = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), dataType);
            locations = TensorBuffer.createFixedSize(locationShape, dataType);
            classes = TensorBuffer.createFixedSize(model.getOutputTensorShape(2), dataType);
            count = TensorBuffer.createFixedSize(model.getOutputTensorShape(3), dataType);
        }
    }
}
