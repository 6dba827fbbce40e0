#!/usr/bin/env bash
# Run by Maven at process-sources. Unpacks the AARs that copy-dependencies put in target/dependency:
# their classes go to target/classes, and aapt links their resources with the app's into R
# (target/gen) and target/res.apk, which Robolectric reads.
set -eu
cd "$(dirname "$0")"
res=() packages=()
for aar in target/dependency/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ]; then
    # aapt 1 doesn't know the <id> tag
    grep -rl '<id ' "$dir/res" | xargs -r sed -i -e 's/<id /<item type="id" /g' -e 's#</id>#</item>#g'
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p target/gen
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" -J target/gen -F target/res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
