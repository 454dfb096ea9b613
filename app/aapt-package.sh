#!/bin/bash
# Debian's aapt (v1) merges the app's res (first, so it wins) with every library's res, making R.java for the app
# package and each library package with one consistent set of ids, and the resource apk that Robolectric reads.
set -euo pipefail
ROOT="$1"; T="$2"; AAR="$3"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
rm -rf "$T/generated-sources/r"/*
args=(); pkgs=()
while read -r pkg dir; do args+=(-S "$dir"); pkgs+=("$pkg"); done < "$AAR/res-packages.txt"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
pkg=$(grep -o 'package="[^"]*"' "$ROOT/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$pkg
PROPS
