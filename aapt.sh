#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs copied to target/aar (their classes into
# target/classes), then links the app's resources with theirs by Debian's aapt into R sources
# (target/generated-sources/r) and the resources APK Robolectric reads (target/resources.ap_).
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=""
pkgs=""
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $t/classes
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt2 writes <id name=...>, which aapt v1 knows only as <item type="id" name=...>
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $d/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
