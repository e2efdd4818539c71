#!/bin/bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars/<scope>/: takes the
# classes out of each AAR and, with Debian's aapt, makes R.java for the app and for every library
# package plus the resources apk and the config that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# Nothing changed since the last run: keep what it made.
if [[ -f $T/resources.ap_ && -d $T/classes/android/support && -d $T/test-classes/androidx
      && -z $(find pom.xml android-resources.sh src/main/AndroidManifest.xml src/main/res \
              -newer "$T/resources.ap_" -print -quit) ]]; then
  exit 0
fi

rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
resources=(-S src/main/res)
packages=()
for scope in compile test; do
  [[ $scope == compile ]] && out=$T/classes || out=$T/test-classes
  for aar in "$T/aars/$scope"/*.aar; do
    [[ -e $aar ]] || continue
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for classes in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [[ -f $classes ]] && (cd "$out" && jar xf "$classes")
    done
    if [[ $scope == compile ]]; then
      [[ -d $dir/res ]] && resources+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${resources[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF
