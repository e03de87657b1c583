#!/usr/bin/env bash
# Helper for building an android.support-era app with plain Maven + Robolectric (no Android Gradle plugin).
#
#   android-prepare.sh unpack <aar-files-dir> <aar-dir> <classes-dir>
#       unpacks every <aar-files-dir>/*.aar into <aar-dir>/<name>/ and unzips its classes.jar and
#       libs/*.jar into <classes-dir> (Maven puts no AAR on a class path).
#
#   android-prepare.sh resources <app-basedir> <app-builddir> <package> <aar-dir> [<more-packages>]
#       runs Debian's aapt over <app-basedir>/src/main/res plus the res/ of every unpacked AAR:
#       R.java for <package> and for the package of every AAR that has resources
#       (<app-builddir>/generated-sources/r), R for each of <more-packages> (colon separated), a resource apk for Robolectric's binary resource
#       mode (<app-builddir>/android/resources.ap_), and
#       <app-builddir>/test-classes/com/android/tools/test_config.properties pointing at it.
set -euo pipefail

extract() { # zip dest [exclude-glob]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qq -o "$1" -d "$2" ${3:+-x "$3"} 2>/dev/null || [ $? -eq 11 ] # 11: nothing matched the exclusion
  else
    (cd "$2" && jar xf "$1") && { [ -z "${3:-}" ] || rm -rf "$2/META-INF"; }
  fi
}

unpack() {
  local from=$1 aardir=$2 classes=$3 f n j
  mkdir -p "$aardir" "$classes"
  [ -d "$from" ] || return 0
  for f in "$from"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    if [ ! -d "$aardir/$n" ] || [ "$f" -nt "$aardir/$n" ]; then
      rm -rf "${aardir:?}/$n"; extract "$f" "$aardir/$n"
    fi
    for j in "$aardir/$n/classes.jar" "$aardir/$n"/libs/*.jar; do
      if [ -e "$j" ]; then extract "$j" "$classes" 'META-INF/*'; fi
    done
  done
  echo "android-prepare: $(ls "$aardir" | wc -l) AARs unpacked into $aardir, classes in $classes"
}

resources() {
  local base=$1 build=$2 pkg=$3 aardir=$4 more=${5:-}
  local framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
  local aapt=${AAPT:-aapt}
  command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
  [ -f "$framework_res" ] || { echo "$framework_res missing: apt-get install android-framework-res" >&2; exit 1; }
  local res_args=(-S "$base/src/main/res") extra=() d p
  if [ -n "$more" ]; then IFS=: read -ra extra <<< "$more"; fi
  # with several -S the first match wins: the app first, then the AARs
  for d in "$aardir"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    res_args+=(-S "${d%/}/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$pkg" ]; then extra+=("$p"); fi
  done
  local gen="$build/generated-sources/r" out="$build/android"
  rm -rf "$gen"; mkdir -p "$gen" "$out"
  local extra_joined; extra_joined=$(IFS=:; echo "${extra[*]}")
  local assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
  "$aapt" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework_res" \
    "${res_args[@]}" "${assets[@]}" \
    ${extra_joined:+--extra-packages "$extra_joined"} \
    -J "$gen" -F "$out/resources.ap_"
  cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"
  local cfg="$build/test-classes/com/android/tools"
  mkdir -p "$cfg"
  cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$out/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
  echo "android-prepare: R for $pkg + ${#extra[@]} AAR packages, $out/resources.ap_"
}

cmd=${1:?unpack|resources}; shift
"$cmd" "$@"
