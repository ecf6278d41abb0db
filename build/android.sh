#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: AAR classes onto the class path, R classes and the
# resource table made by aapt, Robolectric's test_config.properties, and the stand-in site's certificate
# and hosts file. Run by Maven (exec-maven-plugin) in generate-sources, after the AARs are copied to target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for f in $t/aar/*.aar; do
  d=${f%.aar}; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra"
javac -nowarn -d $t/classes $(find $t/generated-sources/r -name '*.java')
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.radostbrest
CONF
# The stand-in site answers for the three names of the parish site on this machine, with a certificate made here.
echo "127.0.0.1 church.example church-site.example site.example" > $t/hosts
if [ ! -f $t/site.p12 ]; then
  keytool -genkeypair -keystore $t/site.p12 -storetype PKCS12 -storepass standin -alias site -keyalg RSA \
    -dname CN=church.example -ext SAN=dns:church.example,dns:church-site.example,dns:site.example -validity 3650 -noprompt
  keytool -exportcert -keystore $t/site.p12 -storepass standin -alias site -file $t/site.crt
  keytool -importcert -keystore $t/site-trust.p12 -storetype PKCS12 -storepass standin -alias site -file $t/site.crt -noprompt
fi
