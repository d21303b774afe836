#!/usr/bin/env bash
# Makes the Android AARs usable in a Maven build: their classes go into target/classes
# (androidx.test ones into target/test-classes), their res/ goes to aapt, which writes R
# for the app, for every AAR package and for the booking client, and the resource
# package that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
X=$T/aar-unpacked
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$X"
res=(); pkgs=(com.elrilin.android.bookingclient)
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d=$X/$n
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  if [[ $n == androidx.test* ]]; then out=$T/test-classes; else out=$T/classes; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [[ $n == androidx.test* ]] && continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
