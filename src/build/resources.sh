#!/usr/bin/env bash
# Makes R and the resource apk: Debian's aapt2 links the app's res/ and assets/ and every AAR's
# res/ against framework-res.apk. Each AAR's classes.jar joins the classes.
# Usage: resources.sh <target dir> <classes dir> <framework-res.apk>
set -e
t=$1; classes=$2; framework=$3
gen=$t/generated-sources/r
rm -rf $t/aars $t/flat $gen
mkdir -p $t/flat $gen $classes
libs=(); pkgs=()
for a in $t/aar/*.aar; do
  d=$t/aars/$(basename $a .aar); mkdir -p $d; (cd $d && jar xf $a)
  [ ! -f $d/classes.jar ] || (cd $classes && jar xf $d/classes.jar)
  [ -d $d/res ] || continue
  aapt2 compile --dir $d/res -o $t/flat/$(basename $d).zip
  libs+=(-R $t/flat/$(basename $d).zip)
  pkgs+=($(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2))
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -I $framework --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R $t/flat/app.zip -A src/main/assets --java $gen \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -o $t/resources.ap_
