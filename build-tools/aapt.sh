#!/usr/bin/env bash
# Unpacks the AARs (classes onto target/classes), makes R.java for the app and each library package, the resource table (resources.ap_) with Debian's aapt,
# and com.lanleza.android.BuildConfig. Called by pom.xml with the build directory.
set -euo pipefail
target=$1; root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r; mkdir -p "$gen/com/lanleza/android"
mkdir -p "$target/classes"
for a in "$target"/aar-files/*.aar; do
  d=$target/aars/$(basename "$a" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes" -x 'META-INF/*'; done
done
res=(-S "$root/src/main/res"); pkgs=()
for d in "$target"/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$gen/com/lanleza/android/BuildConfig.java" <<JAVA
package com.lanleza.android;

public final class BuildConfig {
  public static final String FLAVOR = "${APP_FLAVOR:-development}";
}
JAVA
