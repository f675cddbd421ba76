#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links all resources with aapt.
set -e
T=target; S=""; PK=""
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  case $(basename $d) in *androidx.test.*) out=$T/test-classes;; *) out=$T/classes;; esac
  mkdir -p $out; unzip -qo $d/classes.jar -d $out -x 'META-INF/*'
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -qo $j -d $out -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
mkdir -p $T/generated-sources/r
# Final ids for the app's R (its switch statements need constants); the same ids for every library package.
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${PK#:}:skin.support.actionprocessbutton:skin.support.segmentgroup -F $T/resources.ap_ > $T/aapt.log 2>&1 \
  || { cat $T/aapt.log; exit 1; }
grep -v 'nothing matches overlay' $T/aapt.log || true
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.com.teldadex
P
