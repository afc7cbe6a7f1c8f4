#!/usr/bin/env bash
# Build step run by pom.xml (initialize phase): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class paths, and has Debian's aapt make R and the resource APK that
# Robolectric loads. Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
T=target
rm -rf "$T/aar-ex"
mkdir -p "$T/aar-ex" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
unpack() { # aar, class folder
  local d="$T/aar-ex/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
  done
  [ "$2" = "$T/classes" ] || return 0
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dormelor.pfdl\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
