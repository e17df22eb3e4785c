#!/usr/bin/env bash
# Rebuilds src/main/assets/*.tflite (see tools/MakeModels.java); anti_spoof.tflite carries
# labels.txt as an associated file (a stored zip appended to the flatbuffer, as TFLite metadata does).
set -euo pipefail
cd "$(dirname "$0")/.."
R=~/.m2/repository
cp="$R/org/tensorflow/tensorflow-lite-metadata/0.4.4/tensorflow-lite-metadata-0.4.4.jar:$R/com/google/flatbuffers/flatbuffers-java/1.12.0/flatbuffers-java-1.12.0.jar"
mkdir -p src/main/assets
java -cp "$cp" tools/MakeModels.java src/main/assets
python3 - <<'PY'
import zipfile
with zipfile.ZipFile("src/main/assets/anti_spoof.tflite", "a", zipfile.ZIP_STORED) as z:
    z.writestr("labels.txt", "real\nspoof\n")
PY
