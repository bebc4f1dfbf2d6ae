#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the AARs, puts their classes into target/classes,
# where javac and the tests find them (Maven puts no AAR on a class path), and runs Debian's aapt over the
# app's and the AARs' resources: it writes the R classes and the resource package that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar

classes=$target/classes
mkdir -p "$classes"
res_args=()
packages=com.S2i.s2i
for a in "$aars"/*.aar; do
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d" && unzip -qo "$a" -d "$d"; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$classes" && unzip -qqo "$j" ); fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        packages=$packages:$pkg
    fi
done
rm -rf "$classes/META-INF"

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$packages"
