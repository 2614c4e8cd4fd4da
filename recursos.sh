#!/usr/bin/env bash
# Abre las AAR que lista maven-dependency-plugin: sus clases van a target/classes (las que solo usan
# las pruebas, a target/test-classes) y sus recursos pasan, con los de la app, por el aapt de Debian,
# que genera R y target/resources.ap_. Deja también la configuración que Robolectric lee.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
recursos=()
paquetes=()
principales=":$(cat "$t/aar-main.txt"):"
for aar in $(tr ':' ' ' < "$t/aar-test.txt"); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [[ $principales == *":$aar:"* ]]; then destino=$t/classes; else destino=$t/test-classes; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$destino"; fi
  # Los recursos de las AAR que solo usan las pruebas no entran en la app.
  if [ "$destino" = "$t/test-classes" ]; then continue; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then recursos+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${recursos[@]}" \
  --extra-packages "$(IFS=:; echo "${paquetes[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<FIN
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.GS.Codigo
FIN
