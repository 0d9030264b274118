#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): what Gradle's Android plugin and an installer would do.
# 1. the AARs' classes onto the class path (target/classes);
# 2. res/ and every AAR's res/ through Debian's aapt into a resource APK, with the R classes of the AARs
#    (the app keeps its own src/main/java/com/pridaza/onionwire/R.java, whose ids res/values/public.xml fixes);
# 3. the native core's stand-in (stubs/onionwire_sdk) built for this machine. (The stand-in programs in
#    stubs/programs need no build; the tests and the start install them, as an installer would.)
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/aapt $T/classes $T/aar-res $T/generated-sources/r $T/native $T/test-classes/com/android/tools
if [ ! -f $T/aar-res/.done ]; then
  for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$T/aar-res/$name" && mkdir -p "$T/aar-res/$name"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$T/aar-res/$name" 2>/dev/null || true
    for jar in "$T/aar-res/$name"/classes.jar "$T/aar-res/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    # aapt (1) reads <item type="id"> where aapt2's AARs write <id>; Android 10's framework lacks android:lStar
    find "$T/aar-res/$name" -path '*/res/values*/*.xml' \
      -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/<attr name="android:lStar"/d' {} +
  done
  touch $T/aar-res/.done
fi

# Resources: the app's res/ first, then each AAR's; R for every AAR package that has resources.
args=() packages=()
for dir in $T/aar-res/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
# Android 10's framework-res lacks the API 31+ attributes: aapt gets the manifest without them, Robolectric the whole one.
sed -e 's/android:dataExtractionRules="[^"]*"//' -e 's/android:foregroundServiceType="[^"]*"//' \
  src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M $T/aapt/AndroidManifest.xml -S src/main/res "${args[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
rm -f $T/generated-sources/r/com/pridaza/onionwire/R.java # the app's R is the given one
mkdir -p $T/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.pridaza.onionwire
EOF

# The native core's stand-in, for this machine's architecture.
gcc -shared -fPIC -O1 -o $T/native/libonionwire_sdk.so stubs/onionwire_sdk/*.c -lpthread
