#!/usr/bin/env bash
# Compile app + library (AAR) resources with Debian's aapt (v1), the way the old Ant
# build did for library projects: app res first (wins), each AAR's res as an overlay,
# one R class per library package (--extra-packages), all with the same IDs.
# Output: R.java files under GEN, and the binary resource APK that Robolectric loads.
# usage: aapt.sh MANIFEST APP_RES AARS_DIR FRAMEWORK_RES_APK GEN_DIR OUT_APK [APP_EXTRA_PACKAGES]
# APP_EXTRA_PACKAGES: ':'-separated packages of the app's own code that read its R (e.g. its base library)
set -euo pipefail
MANIFEST=$1 APP_RES=$2 AARS=$3 FRAMEWORK=$4 GEN=$5 APK=$6 APP_PKGS=${7:-}
WORK=$(dirname "$APK")/aapt-res
rm -rf "$WORK" "$GEN"; mkdir -p "$WORK" "$GEN"

# unzip each AAR into AARS/main/<name>/ and AARS/test/<name>/
for kind in main test; do
  rm -rf "${AARS:?}/$kind"; mkdir -p "$AARS/$kind"
  for aar in "$AARS/$kind-aar"/*.aar; do
    [ -e "$aar" ] || continue
    d="$AARS/$kind/$(basename "$aar" .aar)"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$aar" -d "$d"; else (cd "$d" && jar xf "$aar"); fi
  done
done

args=(-S "$APP_RES")
pkgs=()
[ -n "$APP_PKGS" ] && pkgs+=("$APP_PKGS")
for d in "$AARS"/main/*/ "$AARS"/test/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    name=$(basename "$d")
    cp -r "$d/res" "$WORK/$name"
    args+=(-S "$WORK/$name")
    pkgs+=("$pkg")
  fi
done

# aapt v1 only knows the attributes of framework-res.apk (API 29). Library resources that
# name newer android: attributes (e.g. android:lStar, API 31) are patched here.
python3 "$(dirname "$0")/patch-res.py" "$FRAMEWORK" "$WORK"/*

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$APK" \
  --extra-packages "$extra" "${args[@]}"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $APK"
