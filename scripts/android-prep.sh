#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin).
#   main: unzip each compile aar, put its classes.jar into classes/, then one aapt run that makes
#         R (app + every library package) and the resource apk (app res first, then the aars' res).
#   test: unzip the test-only aars (Robolectric's androidx.test) into test-classes/.
# Usage: android-prep.sh main|test <project dir> <build dir> <framework-res.apk>
set -euo pipefail
mode=$1 base=$2 out=$3 framework=$4

unpack() { # <aar> -> $out/aar/<name>, classes.jar unzipped into $2
  local d="$out/aar/$(basename "$1" .aar)"
  mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
}

if [ "$mode" = test ]; then
  for a in "$out"/aars-test/*.aar; do
    [ -e "$out/aars/$(basename "$a")" ] || unpack "$a" "$out/test-classes"
  done
  exit 0
fi

res=(-S "$base/src/main/res")
pkgs=()
for a in "$out"/aars/*.aar; do
  unpack "$a" "$out/classes"
  d="$out/aar/$(basename "$a" .aar)"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # androidx.* res is left out: aapt rejects its duplicate attrs (their R is still made)
  case "$(basename "$a")" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done

mkdir -p "$out/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
