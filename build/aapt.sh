#!/usr/bin/env bash
# Links the app's resources with those of the AARs (Debian's aapt v1, against framework-res.apk) and
# writes R.java for the app and for every package that imports an R, plus the resource table
# (resources.ap_) that Robolectric loads, and the build's settings (server addresses).
# Usage: aapt.sh <app module dir> <aar res dir> <app target dir> <own packages, colon-separated> <API server URL>
set -euo pipefail
app=$1 aarres=$2 target=$3 own=$4 server=$5
v1=$target/aar-res-v1
rm -rf "$v1" "$target/r"
mkdir -p "$v1" "$target/r"
cp -r "$aarres"/. "$v1"/
# aapt v1 does not take a few forms that newer tools write into AAR resources.
find "$v1" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
find "$v1" \( -path '*/res/layout*' -o -path '*/res/menu*' -o -path '*/res/xml*' \) -name '*.xml' -print0 \
  | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
# The build's settings, as resources: the server addresses the app calls.
settings=$target/settings-res
mkdir -p "$settings/values"
# The connectivity check asks the same server: its address and, below its path, connectivity_check.
host=$(sed -E 's#^([^:/]+://[^/]+).*#\1#' <<<"$server")
path=${server#"$host"}connectivity_check
cat > "$settings/values/settings.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="server_url">$server</string>
    <string name="connectivity_check_url_host">$host</string>
    <string name="connectivity_check_url_path">$path</string>
</resources>
XML
# The library's API settings, as a class: the server whose scheme, host and port replace those of
# every URL the library calls (GeneralConstants.DevelopOptions.applyUrlReplacement).
mkdir -p "$target/r/ru/valvonex/mapi"
cat > "$target/r/ru/valvonex/mapi/BuildConfig.java" <<JAVA
package ru.valvonex.mapi;

/** The library API's build settings, written by build/aapt.sh from api.server.url. */
public final class BuildConfig {
    public static final boolean IS_FOR_UI_TEST = false;
    /** The server that stands for every host of the library's URLs: the stand-in on this machine. */
    public static final String SERVER_URL = "$host";
}
JAVA
args=() pkgs=()
for d in "$v1"/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}"):$own
aapt package -f -m --auto-add-overlay \
  -M "$app/src/main/AndroidManifest.xml" -S "$settings" -S "$app/src/main/res" -A "$app/src/main/assets" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/r" --extra-packages "$extra" -F "$target/resources.ap_"
