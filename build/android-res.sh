#!/bin/bash
# Makes R classes and the resource package for Robolectric: the project's res/ plus the res/ of every AAR dependency.
# Arguments: target dir, manifest, res dir, then the project's other R packages (made from the same resources).
set -euo pipefail
target=$1; manifest=$2; res=$3; shift 3
lib=$target/aar-res; rm -rf "$lib"; mkdir -p "$lib" "$target/generated-sources/r"
args=(); pkgs=("$@")
for aar in "$target"/aar/*.aar; do
  d=$lib/$(basename "$aar" .aar)
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
# the tests' assets (the library ships none) go into the resource package that Robolectric loads
[ -d src/test/assets ] && args+=(-A src/test/assets)
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -M "$manifest" -S "$res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
