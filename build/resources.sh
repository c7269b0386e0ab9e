#!/bin/bash
# Unzips the AARs onto the class paths and makes R and the resource apk with aapt2, and the
# server replacement's TLS key store.
# Called by Maven in generate-sources: build/resources.sh <target dir> <key store> <password>
set -e
T="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/flat" "$GEN"

unpack() { # <aar> <classes dir>
    local name d
    name=$(basename "$1" .aar)
    d="$T/aar/$name"
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$1" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        # exit code 11: the jar holds nothing but META-INF
        [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    return 0
}

RES=()
PKGS=()
for a in "$T"/aars/main/*.aar; do
    unpack "$a" "$T/classes"
    d="$T/aar/$(basename "$a" .aar)"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        aapt2 compile --dir "$d/res" -o "$T/flat/$(basename "$d").zip"
        RES+=(-R "$T/flat/$(basename "$d").zip")
    fi
    if [ -s "$d/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for a in "$T"/aars/test/*.aar; do
    [ -f "$a" ] && unpack "$a" "$T/test-classes"
done

aapt2 compile --dir "$BASE/src/main/res" -o "$T/flat/app.zip"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt2 link --auto-add-overlay --no-version-vectors \
    --manifest "$BASE/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK" \
    "${RES[@]}" -R "$T/flat/app.zip" "${ASSETS[@]}" \
    --java "$GEN" --extra-packages "$EXTRA" \
    --stable-ids "$BASE/build/stable-ids.txt" \
    -o "$T/app.ap_"
# the wj module keeps its own hand-written R
rm -rf "$GEN/com/example/wjpreviewimageandroid"

# The server replacement's key and certificate for the https hosts it stands in for (Qiniu's
# zone and upload hosts, the app's own), served on its CONNECT port; the test JVM trusts the same
# store (javax.net.ssl.trustStore in pom.xml). build/start.sh gives the server process the
# options written next to it.
STORE="$2"
if [ ! -f "$STORE" ]; then
    mkdir -p "$(dirname "$STORE")"
    keytool -genkeypair -keystore "$STORE" -storepass "$3" -storetype PKCS12 -alias sp \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sp-server \
        -ext 'san=dns:*.qbox.me,dns:*.qiniup.com,dns:*.qiniu.com,dns:*.qiniudn.com,dns:*.app.example'
fi
printf -- '-Djavax.net.ssl.keyStore=%s\n-Djavax.net.ssl.keyStorePassword=%s\n' "$STORE" "$3" \
    > "$(dirname "$STORE")/server.args"
