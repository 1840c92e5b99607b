#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml): puts the classes of every AAR
# dependency on the class paths, makes R.java and the resource apk with aapt, and writes the
# test_config.properties that tells Robolectric where the manifest and resources are.
# Usage: prepare-android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

# build-classpath writes one line without a final newline, entries joined by ':'
entries() { tr ':' '\n' < "$1"; echo; }

res_args=()
packages=()
unpack() { # <aar> <classes dir>
    local aar=$1 out=$2 dir
    dir="$target/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    mkdir -p "$out"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

while read -r aar; do
    [ -n "$aar" ] && unpack "$aar" "$target/classes"
done < <(entries "$target/aar-compile.txt")

while read -r aar; do
    [ -n "$aar" ] || continue
    if ! tr ':' '\n' < "$target/aar-compile.txt" | grep -qxF "$aar"; then
        saved_res=("${res_args[@]}"); saved_packages=("${packages[@]}")
        unpack "$aar" "$target/test-classes"
        res_args=("${saved_res[@]}"); packages=("${saved_packages[@]}")
    fi
done < <(entries "$target/aar-test.txt")

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config" "$target/assets"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.nortedor.npca
EOF
