#!/bin/sh
# Compiles the libraries' and the app's resources with aapt2 into target/resources.ap_, writes the R classes
# (com.drarara.kit, com.drarara.base, com.drarara.record and each library's package share one id table),
# and tells Robolectric where the resources and the manifest are.
set -e
aars=../android/target/aars; out=target; main=../src/main
rm -rf $out/flat $out/generated-sources/r; mkdir -p $out/flat $out/generated-sources/r
links=""; pkgs="com.drarara.base:com.drarara.record"
for d in $aars/*/; do
  [ -d $d/res ] || continue
  n=$(basename $d); mkdir -p $out/libres/$n; rm -rf $out/libres/$n/res; cp -r $d/res $out/libres/$n/
  find $out/libres/$n/res -maxdepth 1 -type d -regex '.*-v3[1-9].*' -exec rm -rf {} +
  aapt2 compile --dir $out/libres/$n/res -o $out/flat/$n.zip
  links="$links -R $out/flat/$n.zip"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt2 compile --dir $main/res -o $out/flat/app.zip
assets=""; [ -d $main/assets ] && assets="-A $main/assets"
aapt2 link -o $out/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest $main/AndroidManifest.xml \
  $links -R $out/flat/app.zip $assets --auto-add-overlay --java $out/generated-sources/r --extra-packages "$pkgs"
mkdir -p $out/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(pwd)/$out/resources.ap_" "$(cd $main && pwd)/AndroidManifest.xml" > $out/test-classes/com/android/tools/test_config.properties
