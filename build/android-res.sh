#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources from the project root, after the AARs
# were copied to target/aars. Usage: bash build/android-res.sh JAVA_HOME
#  - unpacks each AAR and extracts its classes.jar into target/classes (on javac's and the tests' classpath)
#  - runs aapt: R classes for the app and each AAR's package into target/generated-sources/r,
#    compiled resources into target/resources.ap_
#  - writes com/android/tools/test_config.properties, where Robolectric finds those resources
set -euo pipefail
jar="$1/bin/jar"
out="$PWD/target"
gen="$out/generated-sources/r"
rm -rf "$out/aars/unpacked" "$gen"
mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aars/unpacked/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && "$jar" xf "$aar")
  if [ -f "$dir/classes.jar" ]; then (cd "$out/classes" && "$jar" xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=kr.dradavan.light
PROPS
