#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks the AARs that Maven copied (classes onto the class
# paths, res for aapt), makes R and the resource apk with Debian's aapt, and tells Robolectric
# where the manifest and that apk are.
# Args: aar dir, generated R dir, resource apk, classes dir, test classes dir
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4 test_classes=$5
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$gen" "$classes" "$test_classes/com/android/tools"
res=()
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=$classes
  case $aar in "$aars"/test/*) out=$test_classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [[ $aar == "$aars"/main/* && -d $dir/res ]]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" -J "$gen" -F "$apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renvaren.it.salesapp\n' \
  "$root/src/main/AndroidManifest.xml" "$apk" > "$test_classes/com/android/tools/test_config.properties"
