#!/bin/bash
# Puts the AARs' classes on the class paths, builds R and the resource apk with Debian's aapt,
# and tells Robolectric where the manifest and the apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar/res $T/generated-sources/r
mkdir -p $T/aar/res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
resdirs=() packages=()
for aar in $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/test-classes
  [ -f $T/aar/main/$name.aar ] && out=$T/classes
  if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
    unzip -p "$aar" classes.jar > $T/aar/classes.jar
    unzip -o -q $T/aar/classes.jar -d $out -x 'META-INF/*'
  fi
  [ "$out" = $T/classes ] || continue
  if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    unzip -o -q "$aar" 'res/*' -d $T/aar/res/$name
    find $T/aar/res/$name -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    resdirs+=(-S $T/aar/res/$name/res)
    packages+=($(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2))
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# Robolectric instantiates every manifest receiver as the app starts, and LocaleChangedReceiver
# loads its native library (not among these files) as soon as it is made, so the host's copy of
# the manifest leaves that receiver out.
perl -0pe 's#\s*<receiver\s+android:name="[^"]*LocaleChangedReceiver".*?</receiver>##s' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.freestylelibre3.app.nl
PROPS
