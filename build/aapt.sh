#!/bin/bash
# Unpacks the AARs, puts their classes into target/classes, makes R and the resource APK with aapt,
# and tells Robolectric where they are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
out=target; mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res=(-S stubs/res -S src/main/res); pkgs=(com.jalvetro)  # stubs/res first: its values overlay the app's
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}; rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "../$(basename "$aar")")
  [ -f "$dir/classes.jar" ] && (cd $out/classes && unzip -qo "../../$dir/classes.jar" && rm -rf META-INF)
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
for aar in $out/test-aar/*.aar; do  # Robolectric's own AARs (androidx.test): their classes go on the test classpath
  unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  -F $out/resources.ap_ $([ -d src/main/assets ] && echo -A src/main/assets) --extra-packages "$extra"
base=$(pwd)
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalvetro.biscayne
PROPS
