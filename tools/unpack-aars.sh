#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:copy-dependencies has put the AARs in target/aars:
# unpacks each AAR, puts its classes on target/classes, and makes R for the app and every library
# with Debian's aapt, plus target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AARS=target/aars
UNPACKED=target/aar-unpacked
GEN=target/generated-sources/r
mkdir -p "$UNPACKED" target/classes "$GEN"

res_args=(-S src/main/res)
packages=()
for aar in "$AARS"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$UNPACKED/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    "${res_args[@]}" \
    -I "$FRAMEWORK" \
    --extra-packages "$extra" \
    -J "$GEN" \
    -F target/resources.ap_
