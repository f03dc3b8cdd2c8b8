#!/bin/bash
# Run by exec-maven-plugin (generate-sources) in the project dir, after maven-dependency-plugin
# copied every AAR to target/aar/.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
pkgs=luo.speedviewgpspro:luo.floatingwindow        # extra packages that get the app's R
res=()
cp libs/*.aar $T/aar/ 2>/dev/null || true      # AARs kept in the repo (jetified AppIntro)
for a in $T/aar/*.aar; do
  d=${a%.aar}
  if [ ! -f "$d.done" ] || [ ! -d $T/classes ] || [ "$a" -nt "$d.done" ]; then   # unzip each AAR once
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
    # aapt 1 rejects a format= on a reused android: attr (constraintlayout 2.x has them)
    [ ! -d "$d"/res ] || sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' "$d"/res/values*/*.xml 2>/dev/null || true
    touch "$d.done"
  fi
  [ ! -d "$d"/res ] || res+=(-S "$d"/res)
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW \
  --extra-packages "$pkgs" -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.apk
