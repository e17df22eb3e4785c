/*
 * Runs an anti-spoofing image model and turns its byte output into labelled scores. The
 * constructor loads the model, builds an image pipeline and an output pipeline, and reads labels
 * from the model's metadata. classify pushes one image through the image pipeline into the model
 * and returns a Result that owns the raw output buffer. Result.getCategories then dequantizes that
 * buffer and pairs each score with the label at the same index, so the label count must match the
 * output size.
 */
package app.vision;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.common.TensorProcessor;
import org.tensorflow.lite.support.common.internal.SupportPreconditions;
import org.tensorflow.lite.support.common.ops.CastOp;
import org.tensorflow.lite.support.common.ops.DequantizeOp;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.common.ops.QuantizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.ResizeOp;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.support.metadata.MetadataExtractor;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public final class AntiSpoofClassifier {
    public final Model model;
    public final ImageProcessor imageProcessor;
    /**
     * Applied only in Result.getCategories, not in classify, so the raw bytes stay in
     * Result.output until categories are asked for.
     */
    public final TensorProcessor outputProcessor;
    /**
     * Non-blank label lines in file order; the label at index i names score i.
     */
    public final ArrayList labels;

    public AntiSpoofClassifier(Context context, Model.Options options) throws IOException {
        model = Model.createModel(context, "anti_spoof.tflite", options);
        MappedByteBuffer modelBuffer = model.getData();
        MetadataExtractor reader = new MetadataExtractor(modelBuffer);
        // ImageProcessor applies ops in the order they are added: resize, normalize, quantize,
        // then cast to FLOAT32. Moving any of them changes the tensor the model receives.
        ImageProcessor.Builder imageBuilder = new ImageProcessor.Builder();
        // Input images of any size become 300 by 300; nearest neighbour copies pixels rather than
        // blending them.
        imageBuilder.add(new ResizeOp(300, 300, ResizeOp.ResizeMethod.NEAREST_NEIGHBOR));
        float[] mean = {0.0F};
        float[] stddev = {255.0F};
        NormalizeOp normalizeOp = new NormalizeOp(mean, stddev);
        imageBuilder.add(normalizeOp);
        QuantizeOp scaleOp = new QuantizeOp(0.0F, 0.003921569F);
        imageBuilder.add(scaleOp);
        DataType inputType = DataType.FLOAT32;
        CastOp castOp = new CastOp(inputType);
        imageBuilder.add(castOp);
        imageProcessor = imageBuilder.build();
        TensorProcessor.Builder outputBuilder = new TensorProcessor.Builder();
        // Dequantize maps each raw byte q to q * 0.00390625, so 0 becomes 0.0, 128 becomes 0.5 and
        // 255 becomes about 0.996.
        outputBuilder.add(new DequantizeOp(0.0F, 0.00390625F));
        float[] outputMean = {0.0F};
        float[] outputStddev = {1.0F};
        // Mean 0 and stddev 1 give (x - 0) / 1, keeping the dequantized scores as they are.
        outputBuilder.add(new NormalizeOp(outputMean, outputStddev));
        outputProcessor = outputBuilder.build();

        // labels 로드
        // A model archive with no labels.txt fails here with the formatted message.
        // If several entries share the name, only the first is read.
        InputStream entryStream = reader.getAssociatedFile("labels.txt");
        // Label bytes are decoded with the platform default charset, so how non-ASCII labels read
        // depends on the device setting.
        Charset charset = Charset.defaultCharset();
        ArrayList<String> labelList = new ArrayList<>();
        InputStreamReader streamReader = new InputStreamReader(entryStream, charset);
        // try-with-resources closes the reader, and with it the wrapped entry stream, even when
        // readLine throws.
        try (BufferedReader lineReader = new BufferedReader(streamReader)) {
            while (true) {
                String line = lineReader.readLine();
                if (line == null) {
                    break;
                }
                // Blank and whitespace-only lines are skipped so they take no score index, but
                // kept lines are stored untrimmed.
                if (line.trim().length() > 0) {
                    labelList.add(line);
                }
            }
        }
        labels = labelList;
    }

    public final void close() {
        model.close();
    }

    /**
     * The returned Result still holds raw bytes; call getCategories on it to get scores.
     */
    public final Result classify(TensorImage tensorImage) {
        // Both lookups fail when no image has been loaded; their values are unused.
        tensorImage.getWidth();
        tensorImage.getHeight();
        TensorImage processedImage = imageProcessor.process(tensorImage);
        // Each call allocates a new UINT8 output buffer, so a later run does not overwrite an
        // earlier Result.
        Result result = new Result(model);
        Object[] inputArray = new Object[1];
        inputArray[0] = processedImage.getBuffer();
        HashMap outputMap = new HashMap<>();
        // model.run writes output 0 in place into the Result's buffer.
        outputMap.put(0, result.output.getBuffer());
        model.run(inputArray, outputMap);
        return result;
    }

    public final class Result {
        public final TensorBuffer output;

        public Result(Model model) {
            output = TensorBuffer.createFixedSize(model.getOutputTensorShape(0), DataType.UINT8);
        }

        /**
         * For output shape [1, 2] with two labels A and B, the label axis is 1, which is the last
         * axis, so raw bytes [64, 192] give A 0.25 and B 0.75.
         */
        public final ArrayList getCategories() {
            AntiSpoofClassifier classifier = AntiSpoofClassifier.this;
            ArrayList labelList = classifier.labels;
            TensorBuffer probabilities = classifier.outputProcessor.process(output);
            int labelAxis = ShapeUtil.findLabelAxis(probabilities);
            LinkedHashMap axisLabels = new LinkedHashMap<>();
            axisLabels.put(labelAxis, labelList);
            int[] shape = probabilities.getShape();
            Iterator entryIterator = axisLabels.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                int axis = (Integer) entry.getKey();
                boolean validAxis = axis >= 0 && axis < shape.length;
                SupportPreconditions.checkArgument(validAxis, "Invalid axis id: " + axis);
                SupportPreconditions.checkNotNull((List) entry.getValue(), "Label list is null on axis " + axis);
                // The labelled axis must have exactly as many entries as there are labels, else
                // checkArgument throws with this message.
                boolean sizeMatches = shape[axis] == ((List) entry.getValue()).size();
                SupportPreconditions.checkArgument(sizeMatches,
                        "Label number " + ((List) entry.getValue()).size() + " mismatch the shape on axis " + axis);
            }
            int lastAxis = ShapeUtil.findLabelAxis(probabilities);
            // A shape such as [2, 1] puts the label axis at 0 rather than the last axis, so it is
            // rejected here.
            if (lastAxis != shape.length - 1) {
                throw new IllegalStateException("get a Category list is only valid when the only labeled axis is the last one.");
            }
            List categoryLabels = (List) axisLabels.get(lastAxis);
            float[] scores = probabilities.getFloatArray();
            // The flat float array spans every axis, so this passes only when all axes other than
            // the label axis have length one.
            if (categoryLabels.size() != scores.length) {
                throw new IllegalStateException();
            }
            ArrayList categories = new ArrayList<>();
            int index = 0;
            for (String label : (List<String>) categoryLabels) {
                categories.add(new Category(label, scores[index]));
                index++;
            }
            return categories;
        }
    }

    private static final class ShapeUtil {
        /** The first axis longer than one, else the last axis. */
        static int findLabelAxis(TensorBuffer buffer) {
            int[] shape = buffer.getShape();
            for (int i = 0; i < shape.length; i++) {
                if (shape[i] > 1) {
                    return i;
                }
            }
            // An all-ones shape such as [1, 1] yields the last index, 1; an empty shape yields -1,
            // which the axis check in getCategories rejects.
            return shape.length - 1;
        }
    }
}
