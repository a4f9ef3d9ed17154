#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven leaves off the class path, makes
# R with Debian's aapt, and tells Robolectric where the manifest and the resource package are.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
out=target
# Library packages whose classes read their own R (androidx.core's R is src/main/java/androidx/core/R.java).
r_packages="androidx.appcompat androidx.cardview androidx.coordinatorlayout androidx.recyclerview androidx.transition com.google.android.gms.base com.google.android.gms.common com.google.android.material"

rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

unpack() { # an AAR, the folder its classes go to
    local dir="$out/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res=()
main_aars=$(tr ':' '\n' < "$out/aar-classpath.txt")
for aar in $main_aars; do
    unpack "$aar" "$out/classes"
    dir="$out/aar/$(basename "$aar" .aar)"
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
done
for aar in $(tr ':' '\n' < "$out/aar-test-classpath.txt"); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$(tr ' ' ':' <<< "$r_packages")" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_custom_package=com.ixtemex.acms
PROPS
