#!/usr/bin/env bash
# Build step (run by pom.xml in generate-sources): puts the unpacked AARs' classes into target/classes,
# makes R for the app and for the libraries whose code reads its own R with Debian's aapt, and the resource
# package and test_config.properties that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p $t/aars $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
if [ ! -f $t/aars/.done ]; then
  for file in $t/aar-files/*.aar; do
    aar=$t/aars/$(basename "$file" .aar)/
    unzip -qo "$file" -d "$aar"
    # aapt v1 knows neither <id name="x"/> nor API 31's lStar.
    find "$aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
  done
  touch $t/aars/.done
fi
args=(-S src/main/res)
packages=()
for aar in $t/aars/*/; do
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
  args+=(-S "$aar"res)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I "$framework" "${args[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=rennonix.com.photochecker
PROPS
