#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (main: classes into target/classes, test: into
# target/test-classes), compiles the app's res with theirs by aapt into target/resources.ap_ and R
# sources, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/tmp
res=() pkgs=()
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    while IFS= read -r aar; do
        d=$T/aar-unpacked/${aar#$T/aar/}; d=${d%.aar}
        rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi; done
        if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done < <(find $T/aar/$scope -name '*.aar' 2>/dev/null | sort)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalranex.dingdongjejuadmin
PROPS
