#!/usr/bin/env bash
# Build step that pom.xml runs in generate-sources. Maven puts no AAR on a class path, so this unpacks
# each AAR that dependency:build-classpath listed (classes.jar and libs/*.jar into target/classes, the
# test-only ones into target/test-classes), then makes R.java and the resource APK in one aapt call.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes
res=() pkgs=()
unpack() { # $1: the AAR, $2: the classes folder
  local d=$t/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
}
main=$(tr ':' '\n' < $t/aars-main.txt)
for a in $main; do unpack "$a" $t/classes; done
for a in $(tr ':' '\n' < $t/aars-test.txt); do
  if ! grep -qxF "$a" <<< "$main"; then unpack "$a" $t/test-classes; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/horoscope.ap_
# the project's own Manifest.java names the permission
rm $t/generated-sources/r/com/ralleZa/horoscope/Manifest.java
