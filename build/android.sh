#!/usr/bin/env bash
# The Android steps of the Maven build (run by exec-maven-plugin in generate-sources, from the project root):
# unpack the AARs that maven-dependency-plugin copied to target/aar, put their classes into target/classes,
# rewrite their resources into what aapt1 reads, link app + AAR resources into target/resources.ap_ and
# R.java sources (one R per package), and tell Robolectric where those are.
set -euo pipefail
T=$PWD/target
MANIFEST=$PWD/src/main/AndroidManifest.xml

unz() { # archive destination [entries...]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" "${@:3}"; else (cd "$2" && jar xf "$1" "${@:3}"); fi
}

res=() pkgs=()
for aar in $(ls -r "$T"/aar/*.aar); do
  d=${aar%.aar}
  rm -rf "$d"
  unz "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# aapt1 does not read some aapt2-only syntax of the AAR resources: rewrite the unpacked copies.
find "$T"/aar/*/res -name '*.xml' | perl -e '
  my (%src, %macro);
  while (my $f = <STDIN>) { chomp $f; local $/; open my $h, "<", $f or die "$f: $!"; $src{$f} = <$h>; }
  for (values %src) { $macro{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g; }
  for my $f (keys %src) {
    local $_ = $src{$f};
    1 while s/\@macro\/([\w.]+)/$macro{$1} \/\/ die "$f: no macro $1"/ge;
    if ($f =~ m{/values[^/]*/[^/]+$}) {
      s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s{<attr\b[^>]*>}{ my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge;
      s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;
    } else {
      s/"\@id\//"\@+id\//g;
    }
    if ($_ ne $src{$f}) { open my $h, ">", $f or die "$f: $!"; print $h $_; }
  }'

# aapt1 cannot read android-all 15: link against the framework resources of android-all 14.
rm -rf "$T/framework" "$T/framework.zip"
unz "$T/android-all.jar" "$T/framework" resources.arsc AndroidManifest.xml
(cd "$T/framework" && jar cfM "$T/framework.zip" resources.arsc AndroidManifest.xml)

gen=$T/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
app=()
if [ -d src/main/res ]; then app+=(-S src/main/res); fi
if [ -d src/main/assets ]; then app+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$T/framework.zip" \
  "${app[@]}" "${res[@]}" -J "$gen" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
printf '%s\n' "android_resource_apk=$T/resources.ap_" "android_merged_manifest=$MANIFEST" \
  "android_custom_package=com.dalsafen.ssr" > "$T/test-classes/com/android/tools/test_config.properties"
