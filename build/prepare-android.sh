#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here (called in generate-sources):
# unpacks the AARs and puts their classes on the class paths, makes R (app and library packages)
# and the resource package with Debian's aapt, writes BuildConfig and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
app=com.seltaria.microvawerecipes
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/aar-x $t/classes $t/test-classes
res=(); pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=$t/aar-x/$(basename "$aar" .aar)
  dest=$t/classes; [[ $aar == $t/aar/test/* ]] && dest=$t/test-classes
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    # aapt 1 reads older resource syntax only
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)" */>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:([^"]*)"|<attr name="android:\1"|g' \
      -e 's|<attr name="android:([^"]*)" format="[^"]*"|<attr name="android:\1"|g' {} +
    [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    touch "$d/.done"
  fi
  if [[ $aar == $t/aar/main/* ]]; then
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

gen=$t/generated-sources/r
rm -rf $gen; mkdir -p $gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -S src/main/res "${res[@]}" \
  -J $gen -F $t/resources.ap_
rjava=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' $rjava
kinds=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' $rjava)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  mkdir -p $gen/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $app.R.$k {}"; done
    echo "}"; } > $gen/${p//.//}/R.java
done
cat > $gen/${app//.//}/BuildConfig.java <<JAVA
package $app;
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$app";
}
JAVA

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$app
PROPS

