#!/bin/bash
# Unpacks the AARs that Maven lists (support library classes into target/classes, the test AARs'
# into target/test-aar-classes, res for aapt)
# and runs aapt to make R and the resource package that Robolectric loads.
# Needs Debian's aapt, android-framework-res and unzip.
set -e
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/aar" "$target/android" "$target/generated-sources/r"
res_args=()
packages=()
unpack() { # aar, class folder
    local name dir
    name=$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$2"
    fi
}
compile_aars=$(tr ':' '\n' < "$target/aars-compile.txt" | grep '\.aar$' || true)
for aar in $compile_aars; do
    unpack "$aar" "$target/classes"
    dir="$target/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(tr ':' '\n' < "$target/aars-test.txt" | grep '\.aar$' || true); do
    case " $compile_aars " in *" $aar "*) continue;; esac
    unpack "$aar" "$target/test-aar-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/android/resources.ap_"
