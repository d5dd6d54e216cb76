#!/usr/bin/env bash
# Build helper: unpacks the AARs that Maven resolved (their jars go on the class path) and runs
# Debian's aapt over the app's and the libraries' resources, which makes R and the resource APK
# that Robolectric loads. Argument: the local Maven repository. Run from the project's root.
set -euo pipefail
repo=$1
out=target
res_args=(-S src/main/res)
packages=()
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
unpack() { # $1: list of AAR paths, $2: folder for their classes
  local aar dir
  while IFS= read -r aar || [ -n "$aar" ]; do
    dir=$out/aars/$(dirname "${aar#"$repo"/}" | tr / _)
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
    if [ "$2" = "$out/classes" ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(package_of "$dir/AndroidManifest.xml")")
    fi
  done < <(tr : '\n' < "$out/$1")
}
unpack aars-main.txt "$out/classes"
unpack aars-test.txt "$out/test-classes"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=$(package_of src/main/AndroidManifest.xml)
PROPS
