// Writes the three model files of src/main/assets: TFLite flatbuffers of one custom operator each,
// run by the runtime stand-in (stubs/java/org/tensorflow/lite/InterpreterImpl). Run by
// tools/make-models.sh, which also packs labels.txt into anti_spoof.tflite.
import com.google.flatbuffers.FlatBufferBuilder;

import org.tensorflow.lite.schema.BufferT;
import org.tensorflow.lite.schema.Model;
import org.tensorflow.lite.schema.ModelT;
import org.tensorflow.lite.schema.OperatorCodeT;
import org.tensorflow.lite.schema.OperatorT;
import org.tensorflow.lite.schema.SubGraphT;
import org.tensorflow.lite.schema.TensorT;
import org.tensorflow.lite.schema.TensorType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class MakeModels {
    /**
     * These are byte constants, so inside the Object[] specs they autobox to Byte, which is the
     * type tensor() casts them back to; a plain int literal there would fail that cast.
     */
    static final byte F = TensorType.FLOAT32, U = TensorType.UINT8;

    public static void main(String[] args) throws Exception {
        // args[0] must name the output folder; with no argument this line throws, and Files.write
        // fails if the folder does not exist.
        Path dir = Path.of(args[0]);
        // Each spec is {name, type, shape}. Face detection has one 1x640x640x3 image input and
        // four outputs, for example boxes holding 1x10x4 floats.
        write(dir.resolve("face_detection_model.tflite"), "FaceDetection",
                new Object[]{"image", F, new int[]{1, 640, 640, 3}},
                new Object[]{"scores", F, new int[]{1, 10}}, new Object[]{"boxes", F, new int[]{1, 10, 4}},
                new Object[]{"classes", F, new int[]{1, 10}}, new Object[]{"count", F, new int[]{1}});
        write(dir.resolve("face_recognition.tflite"), "FaceEmbedding",
                new Object[]{"image", F, new int[]{1, 160, 160, 3}},
                new Object[]{"embedding", F, new int[]{1, 192}});
        // Unlike the other two models, this output is UINT8 rather than FLOAT32.
        write(dir.resolve("anti_spoof.tflite"), "LivenessClassifier",
                new Object[]{"image", F, new int[]{1, 300, 300, 3}},
                new Object[]{"probability", U, new int[]{1, 2}});
    }

    /**
     * Tensor 0 is always the input, and outputs take indices 1 to n, so two outputs give outIdx
     * {1, 2}. The model's single custom operator reads tensor 0 and writes every output tensor.
     */
    static void write(Path file, String op, Object[] input, Object[]... outputs) throws Exception {
        TensorT[] tensors = new TensorT[1 + outputs.length];
        int[] outIdx = new int[outputs.length];
        tensors[0] = tensor(input);
        for (int i = 0; i < outputs.length; i++) {
            tensors[i + 1] = tensor(outputs[i]);
            outIdx[i] = i + 1;
        }
        OperatorCodeT code = new OperatorCodeT();
        code.setBuiltinCode(32); // CUSTOM
        // Readers that only know the older byte field also see 32, so both fields hold the same
        // code.
        code.setDeprecatedBuiltinCode((byte) 32);
        // The interpreter finds the operator by this name.
        code.setCustomCode(op);
        code.setVersion(1);
        OperatorT operator = new OperatorT();
        operator.setOpcodeIndex(0);
        operator.setInputs(new int[]{0});
        operator.setOutputs(outIdx);
        SubGraphT graph = new SubGraphT();
        graph.setTensors(tensors);
        graph.setInputs(new int[]{0});
        graph.setOutputs(outIdx);
        graph.setOperators(new OperatorT[]{operator});
        graph.setName("main");
        ModelT model = new ModelT();
        model.setVersion(3);
        model.setOperatorCodes(new OperatorCodeT[]{code});
        model.setSubgraphs(new SubGraphT[]{graph});
        // Buffer 0 is the empty sentinel buffer. Every tensor points at it (see tensor()), so no
        // tensor carries constant data.
        model.setBuffers(new BufferT[]{new BufferT()});
        model.setDescription(op);
        FlatBufferBuilder builder = new FlatBufferBuilder();
        // finishModelBuffer also writes the schema's file identifier, which loaders check before
        // parsing.
        Model.finishModelBuffer(builder, Model.pack(builder, model));
        // The builder fills its buffer from the end, so sizedByteArray copies only the bytes
        // actually used.
        Files.write(file, builder.sizedByteArray());
    }

    static TensorT tensor(Object[] spec) {
        TensorT t = new TensorT();
        t.setName((String) spec[0]);
        t.setType((Byte) spec[1]);
        t.setShape((int[]) spec[2]);
        // Because the shape signature equals the shape, no dimension is marked dynamic.
        t.setShapeSignature((int[]) spec[2]);
        t.setBuffer(0);
        return t;
    }
}
