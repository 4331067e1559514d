#!/bin/bash
# Build step (run by the pom in generate-sources): unpacks the AAR dependencies onto the class path
# and makes R for the app and for every AAR whose code reads its own R, with Debian's aapt.
set -e
base="$1"; target="$2"; framework="$3"
cd "$target"
mkdir -p aar classes test-classes libclasses generated-sources/r
unpack() { # $1 aar file, $2 class folder
  local name; name=$(basename "$1" .aar)
  if [ ! -d "aar/$name" ]; then
    mkdir -p "aar/$name" && (cd "aar/$name" && unzip -qo "$1")
    # aapt v1 rejects <id name="x"/> inside values: write it as an item
    find "aar/$name/res" -name 'values*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  for jar in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    [ "$2" = classes ] && unzip -qo "$jar" -d libclasses -x 'META-INF/*'
  done
  true
}
for f in aar-files/main/*.aar; do unpack "$PWD/$f" classes; done
for f in aar-files/test/*.aar; do [ -f "$f" ] && unpack "$PWD/$f" test-classes; done

res_args=(-S "$base/src/main/res"); packages=()
for f in aar-files/main/*.aar; do
  d="aar/$(basename "$f" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" -J generated-sources/r -F resources.ap_ --extra-packages "$extra"
# src/main/java/androidx/appcompat/R$string.java is appcompat's R$string: drop the generated one
perl -0pi -e 's/\n    public static final class string \{.*?\n    \}\n/\n/s' generated-sources/r/androidx/appcompat/R.java
