#!/bin/bash
# Explodes the AARs that maven-dependency-plugin copied: classes into target/classes (META-INF kept, kotlinc needs the
# *.kotlin_module files), res into target/aar/<group>.<artifact>/res with the fixups aapt v1 needs, and the
# test-only AARs into target/test-classes. Writes target/aar/res-packages.txt: "<package> <res dir>" per AAR with res.
set -euo pipefail
T="$1"
rm -rf "$T/aar" "$T/test-classes"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
: > "$T/aar/res-packages.txt"
explode() { # aar-file dest-dir classes-dir keep-meta-inf
  local aar="$1" dir="$2" classes="$3" meta="$4"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  local jars=()
  [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done
  for j in "${jars[@]}"; do
    if [ "$meta" = yes ]; then unzip -qo "$j" -d "$classes" -x 'META-INF/MANIFEST.MF'
    else unzip -qo "$j" -d "$classes" -x 'META-INF/*'; fi
  done
}
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  explode "$aar" "$dir" "$T/classes" yes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 fixups: <id name=..> items, android: attrs redeclared with a format inside declare-styleable,
    # and @id forward references in layouts.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
    find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    echo "$pkg $dir/res" >> "$T/aar/res-packages.txt"
  fi
done
for aar in "$T"/aar-files-all/*.aar; do
  [ -f "$T/aar-files/$(basename "$aar")" ] && continue
  explode "$aar" "$T/aar-test/$(basename "$aar" .aar)" "$T/test-classes" no
done
