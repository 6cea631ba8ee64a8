#!/bin/sh
# Unpacks the support library AARs that Maven copied to target/aars: their classes.jar and
# libs/*.jar go into target/android-classes (javac and surefire read that folder), and aapt makes
# R.java and the resource APK that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-unpacked $T/android-classes $T/generated-sources/aapt
mkdir -p $T/aar-unpacked $T/android-classes $T/generated-sources/aapt
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d $T/aar-unpacked/$name
  for jar in $T/aar-unpacked/$name/classes.jar $T/aar-unpacked/$name/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/android-classes
  done
done
rm -rf $T/android-classes/META-INF
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S $T/aar-unpacked/appcompat-v7/res -S $T/aar-unpacked/recyclerview-v7/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/aapt -F $T/resources.ap_
