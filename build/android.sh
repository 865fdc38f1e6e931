#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the support library's aars into target/classes
# (the test-only aars into target/test-classes), run aapt over the project's and the aars' resources (R classes and target/resources.ap_),
# and compile the native stand-ins (stubs/native) for this machine into target/native.
# Argument: the JDK home.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar"

res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
packages="com.akamai.amp_ui_fn:com.akamai.uitv"
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

for aar in "$T"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    if [ ! -f "$T/aars/$name.aar" ] && [ ! -d "$T/aar/$name" ]; then
        mkdir -p "$T/aar/$name" "$T/test-classes"
        unzip -q -o "$aar" classes.jar -d "$T/aar/$name"
        unzip -q -o "$T/aar/$name/classes.jar" -d "$T/test-classes"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/native"
for lib in android_player androidsdk-native; do
    gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" \
        -o "$T/native/lib$lib.so" "stubs/native/${lib//-/_}.c"
done
