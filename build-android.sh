#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar-main
# and target/aar-test (and deletes them, so no stale version stays), puts their classes on the class
# path, and makes R and target/resources.ap_ with Debian's aapt from src/main/res and each AAR's resources.
set -e
T=target
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
res=()
pkgs=""
for kind in main test; do
    dest="$T/classes"
    [ "$kind" = test ] && dest="$T/test-classes"
    for f in "$T/aar-$kind"/*.aar; do
        [ -f "$f" ] || continue
        d="$T/aar/$(basename "$f" .aar)"
        unzip -q -o "$f" -d "$d"
        rm "$f"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
        done
        if [ "$kind" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "${pkgs#:}" \
    -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
# The project's own Manifest.java is the only one.
rm -f "$T/generated-sources/aapt/com/belmeza/carsclient/Manifest.java"
