#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs' classes, compiles the
# native stand-ins, and runs aapt for R, the resource table and Robolectric's test config.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes/com/android/tools" "$T/test-classes" "$T/generated-sources/r" "$T/native" "$T/aar/x"
for a in bugly appsflyer monitor; do
  d="$T/classes"; [ $a = monitor ] && d="$T/test-classes"
  (cd "$T/aar/x" && rm -f classes.jar && jar xf "../$a.aar" classes.jar && cd "$d" && jar xf "$T/aar/x/classes.jar")
done
rm -rf "$T/classes/META-INF"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
for c in "$B"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  n=$(basename "$c" .c)
  gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$n.so" "$c"
done
aapt package -f -m -J "$T/generated-sources/r" -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" \
  -A "$B/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$B/src/main/assets" "$T/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
