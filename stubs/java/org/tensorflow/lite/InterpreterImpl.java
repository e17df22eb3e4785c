// Stand-in for the TensorFlow Lite runtime's interpreter (native code in
// org.tensorflow:tensorflow-lite). It reads the model's graph (tensors and operators) from the
// flatbuffer and runs it in Java. The graphs here are one custom operator each; the kernels of the
// three custom operators the app's models use are below, each computing its outputs from the input.
package org.tensorflow.lite;

import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.SubGraph;
import org.tensorflow.lite.schema.TensorType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

public final class InterpreterImpl implements InterpreterApi {
    private final TensorImpl[] inputs;
    private final TensorImpl[] outputs;
    private final String operator;
    private boolean closed;

    InterpreterImpl(ByteBuffer modelBuffer) {
        Model model = Model.getRootAsModel(modelBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN));
        // The library runs graphs of any number of built-in operators; this runtime refuses every
        // graph but one with a single operator.
        if (model.subgraphsLength() == 0 || model.subgraphs(0).operatorsLength() != 1) {
            throw new IllegalArgumentException("Only single-operator graphs are supported by this runtime.");
        }
        SubGraph graph = model.subgraphs(0);
        inputs = new TensorImpl[graph.inputsLength()];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = new TensorImpl(graph.tensors(graph.inputs(i)), i);
        }
        outputs = new TensorImpl[graph.outputsLength()];
        for (int i = 0; i < outputs.length; i++) {
            outputs[i] = new TensorImpl(graph.tensors(graph.outputs(i)), i);
        }
        operator = model.operatorCodes((int) graph.operators(0).opcodeIndex()).customCode();
        // Only these three custom codes are accepted, so a model built on built-in operators,
        // which the library would run, fails here.
        if (!"FaceDetection".equals(operator) && !"FaceEmbedding".equals(operator) && !"LivenessClassifier".equals(operator)) {
            throw new IllegalArgumentException("Encountered unresolved custom op: " + operator + ".");
        }
    }

    @Override
    public void run(Object input, Object output) {
        runForMultipleInputsOutputs(new Object[]{input}, java.util.Collections.singletonMap(0, output));
    }

    @Override
    public void runForMultipleInputsOutputs(Object[] inputValues, Map<Integer, Object> outputValues) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        if (inputValues.length != inputs.length) {
            throw new IllegalArgumentException("Expected " + inputs.length + " inputs, got " + inputValues.length + ".");
        }
        // Only the first input is read, however many the model declares; the library feeds every
        // input to the graph.
        float[] in = inputs[0].read(inputValues[0]);
        int[] shape = inputs[0].shape;
        float[][] out;
        switch (operator) {
            case "FaceDetection":
                out = detectFace(in, shape[1], shape[2], outputs[0].numElements());
                break;
            case "FaceEmbedding":
                out = new float[][]{blockMeans(in, shape[1], shape[2], outputs[0].numElements())};
                break;
            default:
                out = new float[][]{liveness(in)};
                break;
        }
        for (Map.Entry<Integer, Object> entry : outputValues.entrySet()) {
            outputs[entry.getKey()].write(out[entry.getKey()], entry.getValue());
        }
    }

    /**
     * One face box around each part of the picture that differs from its border, parts being split
     * by columns of background. Input pixels in [-1, 1]; outputs: scores [1,n], boxes [1,n,4] (top,
     * left, bottom, right as fractions), classes [1,n], count [1]. The ML Kit face detector
     * stand-in (com.google.mlkit.vision.face.FaceDetector) finds faces with it too.
     */
    public static float[][] detectFace(float[] px, int height, int width, int n) {
        float[] border = new float[3];
        int borderCount = 0;
        int edge = Math.max(1, Math.min(height, width) / 50);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y < edge || x < edge || y >= height - edge || x >= width - edge) {
                    for (int c = 0; c < 3; c++) {
                        border[c] += px[(y * width + x) * 3 + c];
                    }
                    borderCount++;
                }
            }
        }
        boolean[] differs = new boolean[height * width];
        int[] column = new int[width + 1]; // differing pixels per column; the spare zero ends the last run
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float diff = 0;
                for (int c = 0; c < 3; c++) {
                    diff = Math.max(diff, Math.abs(px[(y * width + x) * 3 + c] - border[c] / borderCount));
                }
                differs[y * width + x] = diff > 0.2f;
                column[x] += diff > 0.2f ? 1 : 0;
            }
        }
        float[] scores = new float[n];
        float[] boxes = new float[n * 4];
        float[] count = {0};
        for (int left = 0, right = 0; left < width && count[0] < n; left = ++right) {
            while (column[right] > 0) {
                right++;
            }
            int top = height, bottom = -1, differing = 0;
            for (int y = 0; y < height; y++) {
                for (int x = left; x < right; x++) {
                    if (differs[y * width + x]) {
                        differing++;
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (differing >= width * height / 200) {
                int i = (int) count[0]++;
                float coverage = differing / (float) ((bottom - top + 1) * (right - left));
                scores[i] = Math.min(1f, 0.5f + coverage);
                boxes[i * 4] = top / (float) height;
                boxes[i * 4 + 1] = left / (float) width;
                boxes[i * 4 + 2] = (bottom + 1) / (float) height;
                boxes[i * 4 + 3] = right / (float) width;
            }
        }
        return new float[][]{scores, boxes, new float[n], count};
    }

    /** Embedding: mean of each channel over a g x g grid of blocks, with 3*g*g = size. */
    private static float[] blockMeans(float[] px, int height, int width, int size) {
        int grid = (int) Math.round(Math.sqrt(size / 3.0));
        if (3 * grid * grid != size) {
            throw new IllegalArgumentException("Embedding size " + size + " is not 3 x a square.");
        }
        float[] sums = new float[size];
        int[] counts = new int[grid * grid];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int block = (y * grid / height) * grid + x * grid / width;
                counts[block]++;
                for (int c = 0; c < 3; c++) {
                    sums[block * 3 + c] += px[(y * width + x) * 3 + c];
                }
            }
        }
        for (int i = 0; i < size; i++) {
            sums[i] /= Math.max(1, counts[i / 3]);
        }
        return sums;
    }

    /**
     * Two classes: [live, print]. A live face shows colour; a printed photo held to the camera is
     * taken as grey. Input pixels in [0, 255].
     */
    private static float[] liveness(float[] px) {
        double chroma = 0;
        for (int i = 0; i < px.length; i += 3) {
            float max = Math.max(px[i], Math.max(px[i + 1], px[i + 2]));
            float min = Math.min(px[i], Math.min(px[i + 1], px[i + 2]));
            chroma += (max - min) / 255.0;
        }
        chroma /= Math.max(1, px.length / 3);
        float live = (float) (1 / (1 + Math.exp(-(chroma - 0.05) * 60)));
        return new float[]{live, 1 - live};
    }

    /**
     * Does nothing; the library allocates the tensors' memory here.
     */
    @Override
    public void allocateTensors() {
    }

    @Override
    public void resizeInput(int index, int[] dims) {
        resizeInput(index, dims, false);
    }

    @Override
    public void resizeInput(int index, int[] dims, boolean strict) {
        // The library reshapes the input to the new dimensions; this runtime accepts only the
        // shape the model already declares.
        if (!java.util.Arrays.equals(dims, inputs[index].shape)) {
            throw new IllegalArgumentException("This runtime does not resize inputs.");
        }
    }

    @Override
    public int getInputTensorCount() {
        return inputs.length;
    }

    @Override
    public int getInputIndex(String name) {
        return indexOf(inputs, name);
    }

    @Override
    public Tensor getInputTensor(int index) {
        return inputs[index];
    }

    @Override
    public int getOutputTensorCount() {
        return outputs.length;
    }

    @Override
    public int getOutputIndex(String name) {
        return indexOf(outputs, name);
    }

    @Override
    public Tensor getOutputTensor(int index) {
        return outputs[index];
    }

    private static int indexOf(TensorImpl[] tensors, String name) {
        for (TensorImpl tensor : tensors) {
            if (tensor.name.equals(name)) {
                return tensor.index;
            }
        }
        throw new IllegalArgumentException("Input error: '" + name + "' is not a valid name for any tensor.");
    }

    @Override
    public Long getLastNativeInferenceDurationNanoseconds() {
        // Always null here; the library reports the last run's native time once a run has
        // happened.
        return null;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** A tensor as the model declares it; values travel in the caller's ByteBuffers. */
    private static final class TensorImpl implements Tensor {
        final int[] shape;
        final DataType dataType;
        final String name;
        final int index;

        TensorImpl(org.tensorflow.lite.schema.Tensor tensor, int index) {
            shape = new int[tensor.shapeLength()];
            for (int i = 0; i < shape.length; i++) {
                shape[i] = tensor.shape(i);
            }
            // Tensor types such as INT8, INT32 or INT64, which the library supports, are refused
            // here.
            switch (tensor.type()) {
                case TensorType.FLOAT32:
                    dataType = DataType.FLOAT32;
                    break;
                case TensorType.UINT8:
                    dataType = DataType.UINT8;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported tensor type " + tensor.type());
            }
            name = tensor.name() == null ? "" : tensor.name();
            this.index = index;
        }

        float[] read(Object value) {
            ByteBuffer buffer = byteBuffer(value);
            float[] values = new float[numElements()];
            for (int i = 0; i < values.length; i++) {
                values[i] = dataType == DataType.FLOAT32 ? buffer.getFloat(i * 4) : buffer.get(i) & 0xFF;
            }
            return values;
        }

        void write(float[] values, Object target) {
            ByteBuffer buffer = byteBuffer(target);
            for (int i = 0; i < values.length; i++) {
                if (dataType == DataType.FLOAT32) {
                    buffer.putFloat(i * 4, values[i]);
                } else {
                    // UINT8 outputs are quantized with scale 1/256 and zero point 0.
                    buffer.put(i, (byte) Math.max(0, Math.min(255, Math.round(values[i] * 256))));
                }
            }
        }

        private ByteBuffer byteBuffer(Object value) {
            // The library also takes Java arrays of the tensor's shape; this runtime takes only
            // ByteBuffers.
            if (!(value instanceof ByteBuffer)) {
                throw new IllegalArgumentException("This runtime takes tensors as ByteBuffers.");
            }
            ByteBuffer buffer = ((ByteBuffer) value).duplicate().order(ByteOrder.nativeOrder());
            buffer.rewind();
            if (buffer.limit() < numBytes()) {
                throw new IllegalArgumentException("Cannot copy between a TensorFlowLite tensor with " + numBytes()
                        + " bytes and a ByteBuffer with " + buffer.limit() + " bytes.");
            }
            return buffer;
        }

        @Override
        public DataType dataType() {
            return dataType;
        }

        @Override
        public int numDimensions() {
            return shape.length;
        }

        @Override
        public int numBytes() {
            return numElements() * (dataType == DataType.FLOAT32 ? 4 : 1);
        }

        @Override
        public int numElements() {
            int n = 1;
            for (int d : shape) {
                n *= d;
            }
            return n;
        }

        @Override
        public int[] shape() {
            return shape.clone();
        }

        @Override
        public int[] shapeSignature() {
            // The library gives -1 for dynamic dimensions; here the signature is always the fixed
            // shape.
            return shape.clone();
        }

        @Override
        public int index() {
            return index;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public QuantizationParams quantizationParams() {
            // Fixed values: the library reads the scale and zero point from the model's own
            // tensor.
            return dataType == DataType.UINT8 ? new QuantizationParams(1 / 256f, 0) : new QuantizationParams(0, 0);
        }

        @Override
        public ByteBuffer asReadOnlyBuffer() {
            // The library returns a read-only view of the tensor's memory; here it always throws.
            throw new UnsupportedOperationException("Tensor values live in the caller's buffers.");
        }
    }
}
