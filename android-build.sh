#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources (maven-antrun-plugin). It unpacks the AARs
# that copy-dependencies put in target/aars, puts their classes on the class path and compiles the
# resources with Debian's aapt into R.java and target/resources.ap_, which Robolectric loads.
set -euo pipefail
target=$1
res=(-S src/main/res)
extra=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  case $dir in */androidx.test.*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  mkdir -p "$classes"
  for jarfile in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jarfile" ]; then (cd "$classes" && jar xf "$jarfile"); fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
