#!/usr/bin/env bash
# Android build step for a plain Maven (jar) build, run by maven-antrun-plugin in generate-sources:
#  1. explode the AARs that maven-dependency-plugin copied to target/aars/{main,test}
#     and unzip their classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes),
#     so kotlinc, javac and surefire all see them;
#  2. aapt (v1, Debian) compiles app res + every AAR's res against the API-29 framework-res.apk into
#     target/aapt/resources.ap_ and generates R.java with one id space for the app package, the extra
#     app packages and every library package whose classes reference its R;
#  3. library R classes are compiled here into target/classes; app-package R.java go to
#     target/generated-sources/aapt (added as a source root, so Kotlin and Java code can use them);
#  4. writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
# Skips all of it when its inputs are unchanged (stamp), so warm builds stay fast.
# Env (from the pom): BASEDIR BUILD_DIR APP_PACKAGE EXTRA_PACKAGES (colon separated) JAVA_HOME
#   NO_RES_AARS: space separated AAR name prefixes whose res is left out of aapt
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_PACKAGE:?}"
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
NO_RES_AARS=${NO_RES_AARS:-}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

AARS=$BUILD_DIR/aars
EXPLODED=$BUILD_DIR/aars-exploded
GEN=$BUILD_DIR/generated-sources/aapt
OUT=$BUILD_DIR/aapt
CLASSES=$BUILD_DIR/classes
TEST_CLASSES=$BUILD_DIR/test-classes
TEST_CFG=$TEST_CLASSES/com/android/tools/test_config.properties

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- up-to-date check ------------------------------------------------------------------------
# AARs are re-copied every build (fresh mtimes) and immutable per version: name+size is enough for them
stamp_now=$( { echo "$APP_PACKAGE $EXTRA_PACKAGES $FRAMEWORK_RES"
               find "$AARS" -type f -printf '%p %s\n' 2>/dev/null | sort || true
               find "$0" "$BASEDIR/pom.xml" "$MANIFEST" "$APP_RES" "$APP_ASSETS" -type f \
                    -printf '%p %s %T@\n' 2>/dev/null | sort || true; } | md5sum | cut -d' ' -f1)
if [ -f "$OUT/stamp" ] && [ "$(cat "$OUT/stamp")" = "$stamp_now" ] && [ -f "$OUT/resources.ap_" ] \
   && [ -f "$CLASSES/.aar-classes" ] && [ -f "$TEST_CFG" ]; then
  echo "android-res: up to date"; exit 0
fi

# unzip exits 11 when an -x pattern matched nothing: that is fine, and keep it quiet
unz() { local rc=0 log; log=$(unzip -qq -o "$@" 2>&1) || rc=$?
        if [ $rc -ne 0 ] && [ $rc -ne 11 ]; then echo "$log" >&2; return $rc; fi; }

# drop the classes an earlier run unzipped (an AAR may have changed version or gone away)
LIST=$BUILD_DIR/aar-classes.lst
if [ -f "$LIST" ]; then (cd "$BUILD_DIR" && xargs -r -d '\n' rm -f < "$LIST"); rm -f "$LIST"; fi
rm -rf "$EXPLODED" "$GEN" "$OUT"
mkdir -p "$EXPLODED" "$GEN" "$OUT/assets" "$OUT/r" "$CLASSES" "$TEST_CLASSES" "$(dirname "$TEST_CFG")"

res_args=()
app_pkgs=("$APP_PACKAGE")
[ -n "$EXTRA_PACKAGES" ] && { IFS=: read -r -a extra <<<"$EXTRA_PACKAGES"; app_pkgs+=("${extra[@]}"); }
lib_pkgs=()
[ -d "$APP_RES" ] && res_args+=(-S "$APP_RES")          # first -S wins on duplicates: app overrides libraries
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$OUT/assets/"

# ---- 1. explode AARs, put their classes on the class paths ------------------------------------
for scope in main test; do
  [ -d "$AARS/$scope" ] || continue
  if [ $scope = main ]; then dest=$CLASSES; else dest=$TEST_CLASSES; fi
  for aar in "$AARS/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$EXPLODED/$(basename "$aar" .aar)
    unz "$aar" -d "$dir" -x 'jni/*' 'prefab/*' '*.so'          # native libs are useless on the JVM
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unz "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*'
      unzip -Z1 "$jar" | grep -v '/$' | sed "s#^#$(basename "$dest")/#" >> "$LIST"
    done
    skip_res=
    for p in $NO_RES_AARS; do case $(basename "$aar") in "$p"*) skip_res=1;; esac; done
    [ -n "$skip_res" ] && continue
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
      # aapt v1 does not know the <id name="x"/> shorthand (lifecycle, savedstate use it)
      { grep -lsr --include='*.xml' '<id ' "$dir/res" || true; } |
        xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$OUT/assets/"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && lib_pkgs+=("$pkg")
  done
done
touch "$CLASSES/.aar-classes"

# library packages whose R is referenced by some AAR class (others need no R class)
referenced=$(for j in "$EXPLODED"/*/classes.jar; do unzip -p "$j" '*.class' 2>/dev/null; done |
             LC_ALL=C grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sed -E 's#/R\$.*##; s#/#.#g' | sort -u)
r_lib_pkgs=$(comm -12 <(printf '%s\n' "${lib_pkgs[@]}" | sort -u) <(echo "$referenced") |
             grep -vxF -f <(printf '%s\n' "${app_pkgs[@]}") || true)

# ---- 2. aapt -------------------------------------------------------------------------------
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
extra_pkgs=$( { printf '%s\n' "${app_pkgs[@]:1}"; echo "$r_lib_pkgs"; } | grep . | sort -u | paste -sd: -)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -A "$OUT/assets" \
  -J "$OUT/r" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra_pkgs" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

# ---- 3. app R -> source root; library R -> compiled now -------------------------------------
for p in "${app_pkgs[@]}"; do
  d=${p//.//}; mkdir -p "$GEN/$d"; mv "$OUT/r/$d/R.java" "$GEN/$d/R.java"
done
lib_r=$(find "$OUT/r" -name R.java)
if [ -n "$lib_r" ]; then
  # shellcheck disable=SC2086
  "$JAVAC" -nowarn -encoding UTF-8 --release 17 -implicit:none -d "$CLASSES" $lib_r
fi

# ---- 4. Robolectric config (binary resources) ------------------------------------------------
cat > "$TEST_CFG" <<CFG
android_merged_manifest=$OUT/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
CFG
echo "$stamp_now" > "$OUT/stamp"
