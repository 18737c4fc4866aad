#!/usr/bin/env bash
# Prepares one build (run by Maven in generate-sources; usage: prepare.sh BUILD_DIR [EXTRA_LIST[,LIST...]]):
#  1. links the sources brought into the build (build/parts/*.txt, plus EXTRA_LIST) into BUILD_DIR/staged-src;
#  2. unpacks the AARs that Maven copied to BUILD_DIR/aar: their classes go to BUILD_DIR/classes, their res/ to aapt;
#  3. runs Debian's aapt: R for the app, every library package and the extra app namespaces, and the resource APK;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where those are.
#  5. compiles the JNI stand-ins in stubs/native to BUILD_DIR/native.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
B="$1"; EXTRA="${2:-}"
SRC="$ROOT/src/main/java"
APP_PACKAGE=com.jallatro.trafficcarma
APP_NAMESPACES="com.jallatro.trafficcarmalib:com.jallatro.trafficcarma.util:com.jallatro.trafficcarma.kdfw_prod"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

# 1. sources brought in
rm -rf "$B/staged-src"; mkdir -p "$B/staged-src"
lists=("$ROOT"/build/parts/*.txt)
[ -n "$EXTRA" ] && IFS=, read -ra more <<< "$EXTRA" && lists+=("${more[@]}")
shopt -s nullglob globstar
missing=0
for list in "${lists[@]}"; do
  [ -f "$list" ] || continue
  while IFS= read -r line || [ -n "$line" ]; do
    line="${line%%#*}"; line="$(echo "$line" | xargs)"
    [ -z "$line" ] && continue
    matched=0
    for f in "$SRC"/$line; do
      [ -f "$f" ] || continue
      rel="${f#$SRC/}"; matched=1
      mkdir -p "$B/staged-src/$(dirname "$rel")"
      ln -sf "$f" "$B/staged-src/$rel"
    done
    if [ $matched = 0 ]; then echo "prepare.sh: $list: '$line' matches no file" >&2; missing=1; fi
  done < "$list"
done
[ $missing = 0 ] || exit 1
echo "prepare.sh: $(find "$B/staged-src" -type l | wc -l) source files brought in"

# 2. AARs
mkdir -p "$B/classes" "$B/aar-x"
res_args=(); packages=()
for aar in "$B"/aar/*.aar; do
  name="$(basename "$aar" .aar)"; x="$B/aar-x/$name"
  if [ ! -f "$x/.done" ] || [ "$aar" -nt "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"; unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do unzip -q -o "$jar" -d "$B/classes" -x 'META-INF/*'; done
    touch "$x/.done"
  fi
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && packages+=("$pkg")
done

# 3. resources
gen="$B/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
app_res=(); [ -d "$ROOT/src/main/res" ] && app_res=(-S "$ROOT/src/main/res")
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
extra="$APP_NAMESPACES"; for p in "${packages[@]}"; do extra="$extra:$p"; done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$ROOT/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -I "$FRAMEWORK_RES" -F "$B/resources.ap_"

# 4. Robolectric's view of them
mkdir -p "$B/generated-test-resources/com/android/tools"
cat > "$B/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
EOF

# 5. JNI stand-ins: stubs/native/NAME.c -> BUILD_DIR/native/libNAME.so (the tests' java.library.path)
mkdir -p "$B/native"; JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for c in "$ROOT"/stubs/native/*.c; do
  so="$B/native/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c" -lm
done
