#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R for
# the app and every AAR package with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

ressourcen=()
pakete=()
auspacken() { # $1 aar, $2 folder that gets its classes
  local name ziel
  name=$(basename "$1" .aar)
  ziel="$T/aar/$name"
  [ -d "$ziel" ] && return 0
  mkdir -p "$ziel"
  unzip -q -o "$1" -d "$ziel"
  for j in "$ziel/classes.jar" "$ziel"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  if [ -d "$ziel/res" ] && [ -n "$(ls -A "$ziel/res")" ]; then
    # aapt v1 (API 29) reads neither <id name=".."/> nor android:lStar
    find "$ziel/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e '/android:lStar/d' {} +
    ressourcen+=(-S "$ziel/res")
  fi
  local paket
  paket=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ziel/AndroidManifest.xml" | head -n 1)
  [ -n "$paket" ] && pakete+=("$paket")
  return 0
}

for a in "$T"/aars/main/*.aar; do auspacken "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do auspacken "$a" "$T/test-classes"; done

extra=$(printf '%s\n' "${pakete[@]}" | sort -u | grep -vx 'com.dravivel.vorsatz' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${ressourcen[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/vorsatz.ap_" \
  --extra-packages "$extra"

cat >"$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/vorsatz.ap_
android_custom_package=com.dravivel.vorsatz
EOF
