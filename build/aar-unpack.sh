#!/usr/bin/env bash
# Unpacks the copied AARs: each classes.jar (and libs/*.jar) into the android-libs module's classes,
# each res/, AndroidManifest.xml and R.txt into <resout>/<aar name>/ for aapt.
# Usage: aar-unpack.sh <dir with .aar files> <classes dir> <res out dir>
set -euo pipefail
aars=$1 classes=$2 resout=$3
stamp=$classes/.aars-unpacked
# Nothing to do when no AAR changed since the last unpacking.
if [ -f "$stamp" ] && [ -z "$(find "$aars" -name '*.aar' -newer "$stamp")" ]; then exit 0; fi
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
mkdir -p "$classes" "$resout"
for f in "$aars"/*.aar; do
  name=$(basename "$f" .aar)
  unzip -q -o "$f" 'classes.jar' 'libs/*.jar' -d "$tmp/$name" 2>/dev/null || true
  for j in "$tmp/$name"/classes.jar "$tmp/$name"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
  done
  rm -rf "$resout/$name"
  mkdir -p "$resout/$name"
  unzip -q -o "$f" 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$resout/$name" 2>/dev/null || true
done
rm -f "$classes"/META-INF/MANIFEST.MF "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA
touch "$stamp"
