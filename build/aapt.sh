#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes into the output folders, res
# beside), then runs Debian's aapt: R.java for the app and each library package with resources,
# and the binary resources (.ap_) that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$target/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes"

unpack() { # aar, folder, classes output
    local dir="$2/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$3"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$3"
    done
    return 0
}

res=()
packages=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/aar" "$target/classes"
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/test-aar/*.aar; do
    unpack "$aar" "$target/test-aar" "$target/test-classes"
done

gen="$target/generated-sources/r"
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
