#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar: its classes go onto the class path
# (target/classes), its res/ to Debian's aapt. aapt makes R for the app, its modules and each
# AAR's own package, and packs the resources into target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
packages=(com.syvolin.base com.syvolin.cloud com.syvolin.babycam com.syvolin.devicefunction
          com.syvolin.yiplayer com.yitechnology.kamihome)
resources=(-S src/main/res)
mkdir -p target/classes target/generated-sources/r
for file in target/aar/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && mkdir -p "$aar"
    (cd "$aar" && jar xf "../$(basename "$file")")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
    done
    [ -d "$aar/res" ] || continue
    resources+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
rm -rf target/classes/META-INF
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$framework" \
    -M src/main/AndroidManifest.xml "${resources[@]}" -A src/main/assets \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
