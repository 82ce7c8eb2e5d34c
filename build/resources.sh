#!/usr/bin/env bash
# Unpacks the AARs that the build copied to target/aar, puts their classes into target/classes, makes R for the
# app and for each AAR's package with Debian's aapt (src/main/res first, then every AAR's res), and writes the
# resource package and the test_config.properties by which Robolectric finds them; the classes of AARs that only
# the tests use go to target/test-classes.
set -euo pipefail
target=$1
frameworkres=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for f in "$target"/aar/*.aar; do
    d=${f%.aar}
    rm -rf "$d"
    unzip -qo "$f" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# AARs that only the tests use (Robolectric brings androidx.test) go to the test classes alone.
for f in "$target"/aar-test/*.aar; do
    [ -f "$target/aar/$(basename "$f")" ] && continue
    unzip -qo -p "$f" classes.jar > "$target/test.jar"
    mkdir -p "$target/test-classes"
    unzip -qo "$target/test.jar" -d "$target/test-classes" -x 'META-INF/*'
    rm -f "$target/test.jar"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I "$frameworkres" -J "$target/generated-sources/r" -F "$target/sepya.ap_"
# src/main/java already holds the Manifest class that aapt writes for the C2D_MESSAGE permission.
rm -f "$target/generated-sources/r/com/syderel/sepya/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/sepya.ap_
android_custom_package=com.syderel.sepya
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
