#!/bin/bash
# Called by Maven (pom.xml) before compiling: unpacks the AARs that target/aars holds, puts their
# classes on the class path (target/classes; androidx.test's on the test class path only), lets
# aapt write R for the app and each library, and tells Robolectric where the app's manifest and
# resources are.
set -euo pipefail
FRAMEWORK_RES=$1
cd "$(dirname "$0")"
TARGET=target
mkdir -p $TARGET/classes $TARGET/test-classes/com/android/tools $TARGET/generated-sources/r

res_args=()
packages=com.rallatro.smtadlibrary
for aar in $TARGET/aars/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    classes=$TARGET/classes
    case $(basename "$dir") in androidx.test.*) classes=$TARGET/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $classes -x 'META-INF/*'
    case $(basename "$dir") in androidx.test.*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -f "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages=$packages:$package
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK_RES" -J $TARGET/generated-sources/r -F $TARGET/resources.ap_ --extra-packages $packages

cat > $TARGET/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$TARGET/resources.ap_
android_custom_package=com.tools.filexplorer.greenfile
EOF
