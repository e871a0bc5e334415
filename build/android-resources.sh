#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# <build dir>/aar-files(-test) (the build dir is $2, target by default): unpacks them, puts their classes in target/(test-)classes, runs aapt,
# writes the R classes and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "${1:-.}"
T=${2:-target}
mkdir -p "$T"; T=$(cd "$T" && pwd)
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest_package() { sed -n -E 's/(^|.*[[:space:]])package="([^"]*)".*/\2/p' "$1" | head -n 1; }

unpack() { # $1: folder of .aar files  $2: folder to unpack them into  $3: where their classes go
  rm -rf "$2"; mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local dir="$2/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
}
unpack "$T/aar-files" "$T/aar" "$T/classes"
# two rewrites for aapt 1: <id name="x"/> -> <item type="id" name="x"/>, and no format="" on an
# android: attribute reused in a declare-styleable ('Attribute "android:alpha" has already been defined')
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
unpack "$T/aar-files-test" "$T/aar-test" "$T/test-classes"

# aapt 1 knows no res/navigation: graphs go to res/xml, @navigation/ -> @xml/, R.navigation added below
rm -rf "$T/app-res"; cp -rL src/main/res "$T/app-res"
nav_graphs=()
for nav in "$T"/app-res/navigation*; do
  [ -d "$nav" ] || continue
  xml="$T/app-res/xml${nav##*/navigation}"; mkdir -p "$xml"
  for f in "$nav"/*.xml; do nav_graphs+=("$(basename "$f" .xml)"); mv "$f" "$xml/"; done
  rmdir "$nav"
done
if [ ${#nav_graphs[@]} -gt 0 ]; then
  { grep -rlF '@navigation/' "$T/app-res" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
fi

# aapt 1 resolves @id/x only after x was declared (aapt2 in any order): declare every @+id up front
mkdir -p "$T/aapt-ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T/app-res" "$T"/aar/*/res 2>/dev/null | sort -u \
    | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aapt-ids/res/values/ids.xml"

res_args=(-S "$T/aapt-ids/res")
for dir in "$T"/aar/*/; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
asset_args=(); if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi

# the app's R.java (all resources, final ids) and R.txt (every id given)
rm -rf "$T/generated-sources/r" "$T/aapt"; mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  -S "$T/app-res" "${res_args[@]}" "${asset_args[@]}" \
  -J "$T/generated-sources/r" \
  --output-text-symbols "$T/aapt" \
  -F "$T/resources.ap_"

# R.navigation.<graph> = R.xml.<graph>
if [ ${#nav_graphs[@]} -gt 0 ]; then
  app_r="$T/generated-sources/r/$(manifest_package src/main/AndroidManifest.xml | tr . /)/R.java"
  { sed '$d' "$app_r"   # all but the class's closing brace
    echo "    public static final class navigation {"
    for g in "${nav_graphs[@]}"; do
      awk -v g="$g" '$2 == "xml" && $3 == g { print "        public static final int " g " = " $4 ";" }' "$T/aapt/R.txt"
    done
    echo "    }"
    echo "}"; } > "$app_r.new"
  mv "$app_r.new" "$app_r"
fi

# an R class per library package, as Gradle makes it: the names in its R.txt with the ids aapt gave
# (--extra-packages would write the app's whole R for each of ~40 packages: +15 s of javac)
declare -A rtxt=()
for dir in "$T"/aar/*/; do
  if [ -s "$dir/R.txt" ]; then
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    rtxt[$pkg]="${rtxt[$pkg]:-} $dir/R.txt"
  fi
done
for pkg in "${!rtxt[@]}"; do
  out="$T/generated-sources/r/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); value[$2 " " $3] = v; kind[$2 " " $3] = $1; next }
    ($2 " " $3) in value && !seen[$2 " " $3]++ {
      k = $2 " " $3; if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " kind[k] " " $3 " = " value[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$T/aapt/R.txt" ${rtxt[$pkg]} > "$out"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(manifest_package src/main/AndroidManifest.xml)
PROPS
