package app.vision;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.tensorflow.lite.DataType;

import metadata.ModelReader;
import model.Model;
import tensorbuffer.TensorBuffer;

/**
 * Runs face_detection_model.tflite, which fills four output tensors per call.
 */
public final class FaceDetector {
    public final Model model;

    public FaceDetector(Context context, Model.Options options) throws IOException {
        model = Model.load(context, "face_detection_model.tflite", options);
        new ModelReader(0, model.buffer);
    }

    /**
     * Builds default options from an empty builder.
     */
    public static FaceDetector create(Context context) throws IOException {
        Model.Options.Builder builder = new Model.Options.Builder();
        return new FaceDetector(context, new Model.Options(builder));
    }

    /**
     * Every call allocates new output buffers. Output indices 0 to 3 must match the model's output
     * order of locations, classes, scores and count.
     */
    public final DetectionOutputs detect(TensorBuffer tensorBuffer) {
        Model model;
        DetectionOutputs outputs = new DetectionOutputs(model = this.model);
        Object[] inputArray = {tensorBuffer.buffer};
        HashMap outputMap = new HashMap<>();
        outputMap.put(0, outputs.locations.buffer);
        outputMap.put(1, outputs.classes.buffer);
        outputMap.put(2, outputs.scores.buffer);
        outputMap.put(3, outputs.count.buffer);
        model.interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        return outputs;
    }

    public final class DetectionOutputs {
        public final TensorBuffer locations;
        public final TensorBuffer classes;
        public final TensorBuffer scores;
        public final TensorBuffer count;

        /**
         * All four outputs, count included, are sized from the model's shapes and typed FLOAT32.
         */
        public DetectionOutputs(Model model) {
            int[] locationShape = model.getShape(0);
            DataType dataType = DataType.FLOAT32;
            locations = TensorBuffer.createFixedSize(locationShape, dataType);
            classes = TensorBuffer.createFixedSize(model.getShape(1), dataType);
            scores = TensorBuffer.createFixedSize(model.getShape(2), dataType);
            count = TensorBuffer.createFixedSize(model.getShape(3), dataType);
        }
    }
}
