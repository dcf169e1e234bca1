#!/usr/bin/env bash
# Usage: aapt.sh <app target dir> <project root>
# Runs Debian's aapt over the app's manifest and res/ plus the res/ of every unpacked AAR: it writes
# R.java for the app package and, through --extra-packages, for each library package into
# <target>/app-src, and the resource package Robolectric loads into <target>/resources.ap_.
# test_config.properties tells Robolectric where that package and the manifest are.
set -euo pipefail
target=$1
root=$2
libs="$root/build-support/android-libs/target/aar"
framework=/usr/share/android-framework-res/framework-res.apk
args=()
pkgs=()
for d in "$libs"/*/; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        pkgs+=("$pkg")
    fi
done
mkdir -p "$target/app-src" "$target/classes/com/android/tools" "$target/manifest"
extra=$(IFS=:; echo "${pkgs[*]}")
# Gradle would merge the manifest of Compose's ui-test-manifest into the test build: it declares the
# ComponentActivity that createComposeRule() starts. This does the same for the manifest packed
# into the resource package that Robolectric (tests and the start command) reads.
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
    "$root/src/main/AndroidManifest.xml" > "$target/manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$target/manifest/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${args[@]}" \
    -J "$target/app-src" --extra-packages "$extra" \
    -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$target/manifest/AndroidManifest.xml
android_custom_package=com.github.welbebex.android
PROPS
