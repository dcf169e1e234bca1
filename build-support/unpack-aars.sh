#!/usr/bin/env bash
# Usage: unpack-aars.sh <target> [<aar-files dir of another module whose AARs are skipped>]
# Unpacks every AAR that maven-dependency-plugin copied into <target>/aar-files: each one into
# <target>/aar/<name>/ (classes.jar, libs/, res/, AndroidManifest.xml), then merges every
# classes.jar and libs jar into <target>/classes, which is this module's class folder.
# aapt 10 rejects a few things newer AARs hold; they are rewritten here (see BUILD notes in README).
set -euo pipefail
target=$1
skip=${2:-}
# Skip the work when the same AARs were unpacked before (the stamp lists them).
stamp="$target/classes/.unpacked-aars"
listing=$(ls -l "$target"/aar-files 2>/dev/null | md5sum)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$listing" ]; then exit 0; fi
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
for f in "$target"/aar-files/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    if [ -n "$skip" ] && [ -e "$skip/$name.aar" ]; then rm -f "$f"; continue; fi
    dir="$target/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$f")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$j" ] || continue
        (cd "$target/classes" && jar xf "$j")
    done
    if [ -d "$dir/res" ]; then
        # API 30+ resource folders refer to framework names the API 29 framework-res lacks.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
            -e 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' \
            -e 's| android:lStar="[^"]*"||g' \
            -e '/<attr name="android:lStar"/d'
    fi
done
rm -rf "$target/classes/META-INF/"*.SF "$target/classes/META-INF/"*.RSA "$target/classes/META-INF/"*.DSA
echo "$listing" > "$stamp"
