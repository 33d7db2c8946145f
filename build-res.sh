#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res and assets to aapt), makes R with
# Debian's aapt from src/main/res and the AARs' res, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); assets=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out=$T/classes; case $n in androidx.test.*) out=$T/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ "$out" = $T/test-classes ] && continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  # androidx.core holds the same resources as support-compat, androidx.coordinatorlayout as its twin
  case $n in
    com.android.support.support-compat-*) compgen -G "$T/aars/androidx.core.core-*.aar" >/dev/null && continue;;
    com.android.support.coordinatorlayout-*) compgen -G "$T/aars/androidx.coordinatorlayout.*.aar" >/dev/null && continue;;
  esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ixlavel
P
