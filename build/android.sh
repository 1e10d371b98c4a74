#!/usr/bin/env bash
# Called by the pom in generate-sources with two ':'-separated lists: the main and the test AARs.
# Unpacks each AAR, puts its classes on the class path, and lets Debian's aapt compile the app's
# and the libraries' resources into R sources and target/resources.ap_, which Robolectric reads.
set -eu
main_aars=$1 test_aars=$2
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes/com/android/tools target/generated-sources/r

res_args=() packages=()
unpack() { # aar, class folder
  local dir=target/aar/$(basename "$(dirname "$(dirname "$1")")")-$(basename "$(dirname "$(dirname "$(dirname "$1")")")")
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
  done
  if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
IFS=: read -ra list <<< "$main_aars"
for aar in "${list[@]}"; do unpack "$aar" target/classes; done
IFS=: read -ra list <<< "$test_aars"
for aar in "${list[@]}"; do unpack "$aar" target/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=app.mods.mine.furniture
EOF
