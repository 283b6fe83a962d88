#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of each AAR on the class path
# (target/classes, where kotlinc of the tests sees them too), compiles src/main/res with
# Debian's aapt together with the plain values of the AARs, and writes the R classes of the
# libraries plus Robolectric's test_config.properties.
set -euo pipefail
target="$1"; framework="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
packages=()
for aar in "$target"/aar/all/*.aar; do
  name="$(basename "$aar" .aar)"
  out="$target/classes"
  if unzip -qo "$aar" classes.jar -d "$target/aar-tmp" 2>/dev/null; then
    unzip -qo "$target/aar-tmp/classes.jar" -d "$out" || [ $? -eq 11 ]
    rm -f "$target/aar-tmp/classes.jar"
  fi
  [ -f "$target/aar/main/$name.aar" ] || continue
  pkg="$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -1)"
  [ -n "$pkg" ] && [ "$pkg" != androidx.loader ] && packages+=("$pkg")
  values="$(unzip -p "$aar" res/values/values.xml 2>/dev/null || true)"
  [ -n "$values" ] || continue
  mkdir -p "$target/aar-res/$name/res/values"
  # Only plain values: attrs, styles and styleables are left out, nothing reads them here.
  printf '%s' "$values" | python3 -c '
import sys, xml.etree.ElementTree as ET
root = ET.fromstring(sys.stdin.read())
keep = {"string", "dimen", "color", "integer", "bool", "plurals"}
for child in list(root):
    kind = child.get("type") if child.tag == "item" else child.tag
    if kind not in keep | {"id"}:
        root.remove(child)
    elif child.tag == "id":
        child.tag = "item"; child.set("type", "id")
sys.stdout.write(ET.tostring(root, encoding="unicode"))
' > "$target/aar-res/$name/res/values/values.xml"
done
overlays=()
for dir in "$target"/aar-res/*/res; do overlays+=(-S "$dir"); done
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${overlays[@]}" \
  -I "$framework" --min-sdk-version 29 --target-sdk-version 34 -F "$target/app.apk"
python3 "$base/build/arsc_type_swap.py" "$target/app.apk"
# The app's own R is committed in src/main/java; aapt keeps its ids through res/values/public.xml.
rm -f "$target/generated-sources/r/pe/elronex/privatecallgate/R.java"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=pe.elronex.privatecallgate
PROPS
