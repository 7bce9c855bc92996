#!/bin/sh
# Unpacks the AAR libraries onto the class path, and generates R.java for the app and the
# libraries with the resource package that Robolectric loads.
set -e
out=target/generated-sources/r; mkdir -p $out target/classes target/test-classes/com/android/tools
res="-S src/main/res"; pk="com.easemob.easeui"
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -s $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes -x 'META-INF/*' || [ $? = 11 ]
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    res="$res -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -I /usr/share/android-framework-res/framework-res.apk -J $out --extra-packages $pk -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.allaren.main
P
