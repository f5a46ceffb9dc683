#!/usr/bin/env bash
# Android resource step for a Gradle-free, SDK-free Maven build.
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml).
#
#   android-resources.sh <basedir> <build-dir> <app-package> [<extra packages, ':'-separated>]
#
# Inputs (written earlier in the build by maven-dependency-plugin:build-classpath):
#   <build-dir>/android/aars-main.txt   ':'-separated .aar files, compile scope, Maven classpath order
#   <build-dir>/android/aars-test.txt   ':'-separated .aar files, test-only scope
# Outputs:
#   <build-dir>/android/aars/NN-name/                unpacked AARs
#   <build-dir>/classes/                             classes.jar (+ libs/*.jar) of compile-scope AARs
#   <build-dir>/test-classes/                        classes.jar of test-only AARs (androidx.test:monitor, ...)
#   <build-dir>/generated-sources/aapt/              R.java for the app package and each library package
#   <build-dir>/android/resources.ap_                binary resource package (resources.arsc + compiled res + manifest)
#   <build-dir>/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail

BASEDIR=$(cd "${1:?basedir}" && pwd)
BUILD=${2:?build dir}
APP_PACKAGE=${3:?app package}
APP_EXTRA_PACKAGES=${4:-}
mkdir -p "$BUILD"
BUILD=$(cd "$BUILD" && pwd)

AAPT=${AAPT:-aapt}
JAR=${JAR:-jar}
JAVA=${JAVA:-java}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
OUT=$BUILD/android
AARS=$OUT/aars
R_OUT=$BUILD/generated-sources/aapt
APK=$OUT/resources.ap_
TEST_CONFIG_DIR=$BUILD/generated-test-resources/robolectric/com/android/tools

# Debian's aapt + framework-res.apk are the only non-Maven inputs. On a fresh machine where we
# run as root (CI here), install them; elsewhere just say what is missing.
if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  if [ "${ANDROID_AAPT_AUTO_INSTALL:-true}" = true ] && [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    echo "android-resources: installing Debian packages aapt android-framework-res"
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  fi
fi
command -v "$AAPT" >/dev/null 2>&1 || {
  echo "ERROR: '$AAPT' not found. Install Debian's aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || {
  echo "ERROR: $FRAMEWORK_RES missing. Install it: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AARS" "$R_OUT" "$TEST_CONFIG_DIR" "$OUT/jetified"
mkdir -p "$AARS" "$R_OUT" "$TEST_CONFIG_DIR" "$BUILD/classes" "$BUILD/test-classes"

# Extract a zip/jar into the current directory: unzip if present (fast), else the JDK's jar tool
# (a JVM start per archive, ~0.25 s each: ~15 s for the 28 AARs + classes.jars here).
if command -v unzip >/dev/null 2>&1; then
  extract() { unzip -q -o "$1"; }
else
  extract() { "$JAR" xf "$1"; }
fi

# Read a ':'-separated classpath file into lines (empty file -> nothing).
aar_list() { [ -s "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^$/d' || true; }

res_args=()      # -S <lib>/res, in Maven classpath order (app res goes first, see below)
packages=()      # library packages that get their own R class
n=0

unpack() {       # unpack <aar> <classes-dest> -> sets $dir
  local aar=$1 dest=$2
  n=$((n + 1))
  # An AAR built on the old support library (android.support.*) is rewritten to androidx first.
  if [[ $aar != */androidx/* ]] && unzip -p "$aar" classes.jar > "$OUT/classes.tmp" 2>/dev/null \
     && [ "$(unzip -p "$OUT/classes.tmp" | grep -ac 'android/support/')" != 0 ]; then
    mkdir -p "$OUT/jetified"
    "$JAVA" -cp "$BUILD/jetifier/*" "$BASEDIR/scripts/Jetify.java" "$aar" "$OUT/jetified/$(basename "$aar")" 2>/dev/null
    aar=$OUT/jetified/$(basename "$aar")
  fi
  dir=$AARS/$(printf '%02d' "$n")-$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && extract "$aar")
  # the AAR's Java/Kotlin code: classes.jar and any bundled libs/*.jar
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && extract "$j")
  done
  rm -rf "$dest/META-INF/MANIFEST.MF"
}

while IFS= read -r aar; do
  unpack "$aar" "$BUILD/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 quirk: <attr name="android:alpha" format="float"/> inside a <declare-styleable>
    # (constraintlayout 2.x does this) is read as a re-definition of the framework attr:
    # "Attribute "android:alpha" has already been defined". aapt2 ignores the format there;
    # drop it so aapt v1 only sees a reference.
    # aapt v1 knows ids in values only as <item type="id">, not as the newer <id> tag (lifecycle 2.3).
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    # aapt v1 quirk #2: a forward reference "@id/x" to an id declared later in the same layout
    # is an error ("No resource found"); aapt2 accepts it. material 1.3.0 has such layouts.
    # "@+id/x" means the same thing and is accepted by both.
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    # aapt v1 quirk #3: inline <aapt:attr> resources (material 1.3.0's avd_show/hide_password
    # animated vectors, which no code here uses) can't be compiled: a plain shape takes their place.
    for f in $(grep -rl 'aapt:attr' "$dir/res" || true); do
      echo '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>' > "$f"
    done
    res_args+=(-S "$dir/res")
  fi
  # The library's code reads <its package>.R at run time: give it one if it has symbols.
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && [ "$pkg" != "$APP_PACKAGE" ]; then
    packages+=("$pkg")
  fi
done < <(aar_list "$OUT/aars-main.txt")

while IFS= read -r aar; do
  unpack "$aar" "$BUILD/test-classes"
done < <(aar_list "$OUT/aars-test.txt")

extra=$(printf '%s\n' "${packages[@]}" $(tr ':' '\n' <<< "$APP_EXTRA_PACKAGES") | sed '/^$/d' | sort -u | paste -sd: -)
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")
assets_args=()
[ -d "$ASSETS" ] && assets_args=(-A "$ASSETS")

# One aapt (v1) run: compiles app + library resources together (library res dirs are
# overlays, the first -S wins on conflicts), writes R.java for the app package and,
# via --extra-packages, an identical R for each library package, and packages the
# binary resources (resources.arsc, compiled XML, manifest, assets) into $APK.

"$AAPT" package -f -m \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$APP_RES" -S "$BASEDIR/stubs/res" "${res_args[@]}" \
  "${assets_args[@]}" \
  --auto-add-overlay \
  "${extra_args[@]}" \
  -J "$R_OUT" \
  --output-text-symbols "$OUT" \
  -F "$APK"


# Robolectric (binary resources mode) reads this from the test classpath.
cat > "$TEST_CONFIG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
echo "android-resources: R.java for $APP_PACKAGE + ${#packages[@]} library packages, $(du -h "$APK" | cut -f1) resource apk"
