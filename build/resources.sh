#!/usr/bin/env bash
# Unpacks each aar (classes into target/classes or target/test-classes, res to aapt) and has
# aapt make R for the app and each aar package, and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aars-test/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$a" -d "$d"; }
  if [ -f "$t/aars/$n.aar" ]; then out=$t/classes; else out=$t/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  if [ -f "$t/aars/$n.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# assets with their folder entries: AssetManager.list under Robolectric names only folders the package holds as entries
jar uMf $t/resources.ap_ -C src/main assets
