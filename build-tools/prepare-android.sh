#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aar-files into what this build needs, as the Android
# Gradle plugin would: their classes on the class path, R classes for the app and every library
# with resources (Debian's aapt v1), the resource package and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/android-classes $T/android-test-classes $T/test-classes/com/android/tools $T/generated-sources/r
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  [ "$f" -nt "$d/.done" ] || continue
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  # aapt v1 knows no <id> tag in values files: write those ids as <item type="id">.
  if [ -d "$d/res/values" ]; then sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml; fi
  out=$T/android-classes; [ "$n" = monitor ] && out=$T/android-test-classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  touch "$d/.done"
done
args=(-S src/main/res); pkgs=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f $T/resources.ap_
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2>&1 | grep -v "nothing matches overlay" || true
[ -f $T/resources.ap_ ] && [ -f $T/generated-sources/r/com/talreRix/R.java ] || { echo "aapt failed"; exit 1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.talreRix
PROPS
