#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied on the class
# path and makes R and target/resources.ap_ from src/main/res and the AARs' res with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=() pkgs=()
unpack() { # aar, class folder
  local d="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  last="$d"
}
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$last/AndroidManifest.xml" | head -1)")
  [ -d "$last/res" ] || continue
  # What aapt 1 rejects: <id/> in values, a format on an android: attr, a layout's "@id/" ahead of its "@+id/"
  find "$last/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$last/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$last/res")
done
for aar in "$T"/aars/test/*.aar; do # test-scoped ones only
  [ -f "$T/aars/main/${aar##*/}" ] || unpack "$aar" "$T/test-classes"
done
rm -rf "$T/aars"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
