#!/usr/bin/env bash
# Unpacks each AAR in $1, puts its classes into $2 and, given framework-res.apk as $3, runs aapt
# over the app's resources and the AARs' to make the R classes and target/resources.ap_.
set -euo pipefail
aars=$1 classes=$2 framework=${3:-}
target=$(dirname "$aars")
mkdir -p "$classes"
res=() packages=()
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ -n "$framework" ] || exit 0
base=$(dirname "$target")
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
