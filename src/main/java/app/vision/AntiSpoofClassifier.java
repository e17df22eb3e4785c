package app.vision;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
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
import org.tensorflow.lite.support.label.Category;

import common.Assertions;
import image.ImageBuffer;
import image.ImageProcessor;
import image.TensorImage;
import imageops.ImageOperatorAdapter;
import imageops.ResizeOp;
import metadata.ModelReader;
import model.Model;
import ops.CastOp;
import ops.NormalizeOp;
import ops.ScaleOp;
import processing.Operator;
import processing.OutputProcessor;
import shape.ShapeUtil;
import tensorbuffer.TensorBuffer;
import util.Preconditions;
import zip.ModelFile;
import zip.ZipEntryStream;
import zip.ZipSource;

/**
 * Loads anti_spoof.tflite and builds its input and output pipelines, plus the label list from
 * labels.txt packed inside the model file.
 */
public final class AntiSpoofClassifier {
    public final Model model;
    public final ImageProcessor imageProcessor;
    public final OutputProcessor outputProcessor;
    public final ArrayList labels;

    public AntiSpoofClassifier(Context context, Model.Options options) throws IOException {
        model = Model.load(context, "anti_spoof.tflite", options);
        MappedByteBuffer modelBuffer = model.buffer;
        ModelReader reader = new ModelReader(0, modelBuffer);
        // Operators run in the order they are added, because classify applies them in list order.
        // Resizing comes first and casting last, so the arithmetic steps run on the resized image.
        ImageProcessor.Builder imageBuilder = new ImageProcessor.Builder();
        imageBuilder.add(new ResizeOp());
        float[] mean = {0.0F};
        float[] stddev = {255.0F};
        NormalizeOp normalizeOp = new NormalizeOp(mean, stddev);
        imageBuilder.add(new ImageOperatorAdapter(normalizeOp));
        ScaleOp scaleOp = new ScaleOp(0.003921569F, 1);
        imageBuilder.add(new ImageOperatorAdapter(scaleOp));
        DataType inputType = DataType.FLOAT32;
        CastOp castOp = new CastOp();
        imageBuilder.add(new ImageOperatorAdapter(castOp));
        imageProcessor = new ImageProcessor(imageBuilder);
        OutputProcessor.Builder outputBuilder = new OutputProcessor.Builder();
        // These output steps run on every getCategories call, in this order, on the raw UINT8
        // output.
        outputBuilder.add(new ScaleOp(0.00390625F, 0));
        float[] outputMean = {0.0F};
        float[] outputStddev = {1.0F};
        outputBuilder.add(new NormalizeOp(outputMean, outputStddev));
        outputProcessor = new OutputProcessor(outputBuilder);

        // labels 로드
        ModelFile modelFile = (ModelFile) reader.zipFile;
        if (modelFile == null) {
            throw new IllegalStateException("This model does not contain associated files, and is not a Zip file.");
        }
        Map<String, List<ModelFile.Entry>> entries = modelFile.entries;
        boolean hasLabels = entries.containsKey("labels.txt");
        // A model archive with no labels.txt fails here with the formatted message.
        Assertions.checkArgument(String.format("The file, %s, does not exist in the zip file.", "labels.txt"), hasLabels);
        // If several entries share the name, only the first is read.
        ModelFile.Entry entry = entries.get("labels.txt").get(0);
        long offset = entry.offset;
        long size = entry.size;
        ZipSource source = modelFile.source;
        ZipEntryStream entryStream = new ZipEntryStream(source, offset, size);
        // Labels are decoded with the platform default charset, so non-ASCII labels depend on it.
        Charset charset = Charset.defaultCharset();
        ArrayList<String> labelList = new ArrayList<>();
        InputStreamReader streamReader = new InputStreamReader(entryStream, charset);
        // Closing the buffered reader also closes the stream reader and the entry stream beneath
        // it.
        try (BufferedReader lineReader = new BufferedReader(streamReader)) {
            while (true) {
                String line = lineReader.readLine();
                if (line == null) {
                    break;
                }
                // Empty and whitespace-only lines are skipped, but kept lines are stored
                // untrimmed. File order becomes score index order in getCategories.
                if (line.trim().length() > 0) {
                    labelList.add(line);
                }
            }
        }
        labels = labelList;
    }

    /**
     * Preprocesses the image, runs the interpreter, and returns a fresh Result whose output holds
     * the raw model output. Throws IllegalStateException if the image has no container.
     */
    public final Result classify(TensorImage tensorImage) {
        Object processed = tensorImage;
        // Both lookups fail when no image has been loaded; their values are unused.
        ImageBuffer container = tensorImage.container;
        if (container == null) {
            throw new IllegalStateException("No image has been loaded yet.");
        }
        container.getWidth();
        ImageBuffer sameContainer = tensorImage.container;
        if (sameContainer == null) {
            throw new IllegalStateException("No image has been loaded yet.");
        }
        sameContainer.getHeight();
        // Each operator receives the previous one's output.
        for (Operator operator : (ArrayList<Operator>) imageProcessor.operators) {
            processed = operator.apply(processed);
        }
        TensorImage processedImage = (TensorImage) processed;
        Model model;
        // Each call gets its own Result, so earlier results are not overwritten by later runs.
        Result result = new Result(model = this.model);
        Object[] inputArray = new Object[1];
        ImageBuffer processedContainer = processedImage.container;
        if (processedContainer == null) {
            throw new IllegalStateException("No image has been loaded yet.");
        }
        inputArray[0] = processedContainer.getTensorBuffer(processedImage.dataType).buffer;
        HashMap outputMap = new HashMap<>();
        // The interpreter writes output 0 straight into this Result's buffer.
        outputMap.put(0, result.output.buffer);
        model.interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
        return result;
    }

    public final class Result {
        public final TensorBuffer output;

        public Result(Model model) {
            output = TensorBuffer.createFixedSize(model.getShape(0), DataType.UINT8);
        }

        /**
         * Pairs label i with score i after applying the output steps. Throws if the label count
         * differs from the labeled axis size, or if that axis is not the last.
         */
        public final ArrayList getCategories() {
            AntiSpoofClassifier classifier = AntiSpoofClassifier.this;
            ArrayList labelList = classifier.labels;
            Iterator iterator = classifier.outputProcessor.operators.iterator();
            Object processed = output;
            while (iterator.hasNext()) {
                processed = ((Operator) iterator.next()).apply(processed);
            }
            TensorBuffer probabilities = (TensorBuffer) processed;
            int labelAxis = ShapeUtil.findLabelAxis(probabilities);
            LinkedHashMap axisLabels = new LinkedHashMap<>();
            // Only one axis is ever labeled, so the check loop below sees a single entry.
            axisLabels.put(labelAxis, labelList);
            int[] shape = probabilities.getShape();
            Iterator entryIterator = axisLabels.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                int axis = (Integer) entry.getKey();
                boolean validAxis = axis >= 0 && axis < shape.length;
                Preconditions.checkArgument("Invalid axis id: " + axis, validAxis);
                Preconditions.checkNotNull((List) entry.getValue(), "Label list is null on axis " + axis);
                boolean sizeMatches = shape[axis] == ((List) entry.getValue()).size();
                Preconditions.checkArgument("Label number " + ((List) entry.getValue()).size() + " mismatch the shape on axis " + axis,
                        sizeMatches);
            }
            int lastAxis = ShapeUtil.findLabelAxis(probabilities);
            if (lastAxis != shape.length - 1) {
                throw new IllegalStateException("get a Category list is only valid when the only labeled axis is the last one.");
            }
            List categoryLabels = (List) axisLabels.get(lastAxis);
            float[] scores = probabilities.getFloatArray();
            // The total score count must also equal the label count. For example, shape [1, 2]
            // with 2 labels passes, while [2, 2] passes the axis checks but fails here with 4
            // scores.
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
}
