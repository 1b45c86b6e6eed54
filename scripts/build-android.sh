#!/bin/bash
# Build step run by Maven before compiling: puts the classes of each unpacked AAR on the
# class path, makes R.java and the resources apk with Debian's aapt, tells Robolectric where
# they are, and builds the native stand-ins (stubs/native).
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v gcc >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update >/dev/null && apt-get install -y aapt android-framework-res gcc >/dev/null
fi
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/native"

res_args=(-S "$root/src/main/res")
packages="com.ralnevio.common"
for file in "$target"/aar/*.aar; do
    name="$(basename "$file" .aar)"
    aar="$target/aar/$name"
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
    if [ -d "$aar/res" ]; then
        rm -rf "$target/aar-res/$name" && mkdir -p "$target/aar-res" && cp -r "$aar/res" "$target/aar-res/$name"
        find "$target/aar-res/$name" -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
        res_args+=(-S "$target/aar-res/$name")
    fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
rm -rf "$target/classes/META-INF"

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.ralnevio.documentreader.api
PROPS

java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
for c in "$root"/stubs/native/*.c; do
    [ -f "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        "$c" -o "$target/native/lib$(basename "$c" .c).so"
done
