#!/usr/bin/env bash
# Android steps Maven has no plugin for: AAR classes on the class path, R and the binary
# resource file made by aapt, and the native library stand-in. Usage: android-build.sh main|test TARGET
set -euo pipefail
mode=$1; T=$2
cd "$(dirname "$0")/.."
if [ "$mode" = main ]; then
  res=(); pkgs=()
  for aar in "$T"/aar/main/*.aar; do
    d="$T/aar/x/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (mkdir -p "$T/classes" && cd "$T/classes" && jar xf "$d/classes.jar"); fi
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  done
  mkdir -p "$T/generated-sources/r"
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets -0 tflite)
  aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
  mkdir -p "$T/native"
  for c in stubs/native/*.c; do
    gcc -shared -fPIC -o "$T/native/lib$(basename "$c" .c).so" "$c"
  done
else
  mkdir -p "$T/test-classes/com/android/tools"
  for aar in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] && continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$aar")
    if [ -f "$d/classes.jar" ]; then (cd "$T/test-classes" && jar xf "$d/classes.jar"); fi
  done
  printf 'android_resource_apk=%s\nandroid_custom_package=com.dorvevan\n' "$T/resources.ap_" \
    > "$T/test-classes/com/android/tools/test_config.properties"
fi
