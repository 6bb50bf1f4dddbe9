#!/bin/sh
# Run by Maven (antrun) in generate-sources: unpacks each AAR that maven-dependency-plugin copied
# to target/aars, puts its classes in target/classes, and has Debian's aapt make R (for the app and
# each AAR's package) and target/resources.ap_, the resource apk that Robolectric reads.
set -e
T=target
mkdir -p "$T/classes" "$T/generated-sources/r"
RES=""
PACKAGES=""
for aar in "$T"/aars/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ]; then
    RES="$RES -S $dir/res"
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  PACKAGES="$PACKAGES${PACKAGES:+:}$package"
done
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PACKAGES" \
  -F "$T/resources.ap_"
