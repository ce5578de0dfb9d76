#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. stages src/main/java and stubs/ into target/staged-src, less the files that the pom's
#     build.excludes names (so neither javac nor kotlinc sees them);
#  2. unpacks every AAR that Maven copied into target/aar: its classes into target/classes,
#     its res/ for aapt;
#  3. runs Debian's aapt to make R for the app and each AAR package, and the resource package
#     that Robolectric reads, whose place it writes into test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/staged-src $t/aar-x $t/generated-sources/r
mkdir -p $t/staged-src $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
cp -r src/main/java/. $t/staged-src/
cp -r stubs/. $t/staged-src/
rm -rf $t/staged-src/server   # the stand-in server runs on its own (README), not in the app
for f in $1; do rm -f "$t/staged-src/$f"; done

res=(); pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}:com.amazon.alexa.voicechrome:com.zentalia.lpvr")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorvivik.shanlingcontroller
EOF
