#!/usr/bin/env bash
# Build step run by Maven in generate-sources: R.java and resources.ap_ with aapt,
# Robolectric's test_config.properties, androidx.test monitor classes, and the native VAD stand-in.
set -e
BASE="$1"; TARGET="$2"; REPO="$3"
mkdir -p "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools" "$TARGET/native"
aapt package -f -m -J "$TARGET/generated-sources/r" -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" -I /usr/share/android-framework-res/framework-res.apk -F "$TARGET/resources.ap_"
printf 'android_resource_apk=%s\nandroid_custom_package=com.iflytek.pcconnector\n' "$TARGET/resources.ap_" \
  > "$TARGET/test-classes/com/android/tools/test_config.properties"
AAR="$REPO/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
if [ -f "$AAR" ] && [ ! -f "$TARGET/androidx-test-monitor.jar" ]; then
  (cd "$TARGET" && unzip -o -q "$AAR" classes.jar && mv classes.jar androidx-test-monitor.jar)
fi
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$TARGET/native/libvadLib-v4.so" "$BASE/stubs/native/vad.c" -lm
