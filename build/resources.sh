#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class paths,
# and runs Debian's aapt over the app's and the libraries' resources: it writes R.java for the
# app and for every library, and the resources apk that Robolectric reads.
# Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # $1 folder of AARs, $2 class folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"
      unzip -q -o "$aar" -d "$dir"
      # aapt v1 does not know the aapt2 shorthand <id name="..."/>
      find "$dir" -path '*/res/values*' -name '*.xml' |
        xargs -r sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g'
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

# Library resources in class-path order, after the app's own.
args=(-S "$root/src/main/res")
packages=()
for aar in $(tr ':' '\n' < "$target/aar/main.order"); do
  dir="$target/aar/main/$(basename "${aar%.aar}")"
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

mkdir -p "$target/generated-sources/r" "$target/assets/tessdata"
# The text reader's English data, from Debian's tesseract-ocr-eng, as an app asset.
tessdata=${TESSDATA_PREFIX:-/usr/share/tesseract-ocr/5/tessdata}
if [ -f "$tessdata/eng.traineddata" ]; then cp -u "$tessdata/eng.traineddata" "$target/assets/tessdata/"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${args[@]}" \
  -J "$target/generated-sources/r" -A "$target/assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"

